/*
 * Holds one shared Context and provides file and bitmap helpers for the app's external files
 * directory. getFilePath and buildPath turn a name into a path under that directory, falling back
 * to the cache directory, then to "/". Copying, unzipping, deleting and directory creation are
 * built on those paths. Other methods save images to MediaStore, append logs on a fixed thread
 * pool, and compose dial preview bitmaps. setContext must run before methods that use context
 * directly; only getFilePath falls back to SdkClient.mApplication when it is null.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.Util.LogWriter;
import com.norsavo.blewatch.base.sdk.SdkClient;

import common.TopExceptionHandler;
import ota.OtaDataVm;
import transfer.AppSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {
    /**
     * Null until setContext is called.
     */
    public Context context;
    /**
     * Created lazily by getInstance, which checks the field again inside the lock so concurrent
     * first calls create a single instance.
     */
    public static FileUtil instance;

    public static FileUtil getInstance() {
        if (instance == null) {
            synchronized (FileUtil.class) {
                if (instance == null) {
                    instance = new FileUtil();
                }
            }
        }
        return instance;
    }
    /**
     * Thread count equals the number of available processors when the class loads; writeLog runs
     * its writes here.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    public static ExecutorService getExecutor() {
        return executor;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inserts a JPEG image row into external MediaStore images and writes data to it. On Android Q
     * and later the file goes under DCIM through RELATIVE_PATH. A failed open or write is reported
     * to TopExceptionHandler instead of being thrown.
     */
    public void writeFileSdcardFile(String fileName, byte[] data) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // MediaStore date columns hold seconds, hence the division of the millisecond clock.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Dt.d("FileUtil writeFileSdcardFile >=VERSION_CODES.Q");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        }

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        LogWriter.getInstance().queueEvent("ACME******", "路径 = " + uri);

        try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            outputStream.write(data);
        } catch (Exception e) {
            TopExceptionHandler.getInstance(context).reportCrash(e,"FileUtil writeFileSdcardFile fileName=" + fileName);

        }

    }


    /**
     * Copies the content behind uri into the fixed file named "camera" under the files directory,
     * replacing its contents, in 1 KB chunks. On any exception both streams are closed quietly and
     * nothing is reported.
     */
    public void copyUriToFile(Uri uri) {
        InputStream is = null;
        OutputStream os = null;


        try {
            is = context.getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();
            os = new FileOutputStream(getFilePath("camera"));

            byte[] data = new byte[1024];
            int len = is.read(data);

            while (len > 0) {
                os.write(data, 0, len);
                len = is.read(data);
            }
            is.close();
            os.close();
        } catch (Exception e) {
            if (is != null)
                try {
                    is.close();
                } catch (IOException ex) {
                }
            if (os != null)
                try {
                    os.close();
                } catch (IOException ex) {
                }
        }


    }

    /**
     * Appends datas to logPath on the pool, so the call returns before the write. With several
     * threads, two calls may finish in either order.
     */
    public void writeLog(String logPath,byte[] datas){
        executor.execute(()-> {

            FileOutputStream os = null;
            try {
                File file = new File(logPath);
                os = new FileOutputStream(file,true);
                os.write(datas);
                os.flush();
                os.close();
            } catch (Exception e) {
                if (os != null)
                    try {
                        os.close();
                    } catch (IOException ex) {
                        TopExceptionHandler.getInstance(context).reportCrash(e,"writeLog IOException--> logPath="+logPath);
                    }
            }
        });
    }

    /**
     * A null or empty path returns false without touching the file system.
     */
    public boolean isFileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        } else {
            return false;
        }
    }

    /**
     * Copies src to the given name in the files directory, replacing what is there. Returns
     * false when it can't be copied.
     */
    public boolean copyFile(File src, String fileName) {
        // The whole source is read into memory by readStream, which also closes it, and then
        // written over the target in one call.
        try (InputStream in = new java.io.FileInputStream(src);
             OutputStream out = new FileOutputStream(getFilePath(fileName))) {
            out.write(readStream(in));
            return true;
        } catch (IOException e) {
            Dt.d("FileUtil copyFile e=" + e.getMessage());
            return false;
        }
    }

    /**
     * The path of a directory under the files directory, created if it is missing.
     */
    public String getDir(String name) {
        // The returned path is the same whether the directory was just created or already existed.
        File dir = new File(getFilePath(name));
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Uses the given context's directories when set, otherwise the application held by SdkClient.
     */
    public String getFilePath(String fileName) {
        if(context!=null){
            return buildPath(context.getExternalFilesDir(null),fileName, context.getExternalCacheDir());
        }else {
            return buildPath(SdkClient.mApplication.getExternalFilesDir(null),fileName, SdkClient.mApplication.getExternalCacheDir());

        }
    }
    /**
     * For example, dir "/x/files" and fileName "a.bin" give "/x/files/a.bin". With dir null,
     * cacheDir "/x/cache" gives "/x/cache/a.bin". With both null the result is "/" whatever the
     * name.
     */
    public final String buildPath(File dir, String fileName, File cacheDir) {
        String path;
        if (dir != null) {
            path = dir.getPath() + "/" + fileName;
        } else if (cacheDir != null) {
            path = cacheDir.getPath() + "/" + fileName;
        } else {
            path = "/";
        }
        return path;
    }

    /**
     * Passing an empty name yields the files directory with a trailing slash, such as "/x/files/".
     */
    public String getFilePath() {
       return getFilePath("");
    }


    /**
     * Returns null if either bitmap is null or recycled. The new ARGB_8888 bitmap takes
     * frontBitmap's width and height, is filled with bgColor, and has backBitmap drawn at its own
     * size from the top-left corner.
     */
    public Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {

        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null
                || frontBitmap.isRecycled()) {
            Dt.d( "backBitmap=" + backBitmap + ";frontBitmap="
                    + frontBitmap);
            return null;
        }

        int width = frontBitmap.getWidth();
        int height = frontBitmap.getHeight();
        Dt.d( "mergeBitmap frontBitmap width=" + width
                + ", height = " + height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(context.getResources().getColor(R.color.bgColor));
        canvas.drawBitmap(
                backBitmap,
                new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight()),
                new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight()),
                null);

        return bitmap;

    }


    /**
     * Reads until end of stream through a 2 KB buffer and closes in before returning, so the
     * caller must not reuse it.
     */
    public byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        in.close();
        bos.close();
        return data;
    }

    /**
     * Deletes only the plain files directly in the files directory; subdirectories and their
     * contents stay. Any exception while looping is ignored.
     */
    public void deleteFiles() {
        File file;
        File[] files;

        String path = getFilePath();
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
            if (file.exists() && file.isDirectory()) {
                files = file.listFiles();
                Dt.d(
                        "deleteFiles hasOtaFinish ota = "
                                + OtaDataVm.INSTANCE.hasOtaUnFinish(context));
                try {

                    for (File f : files) {
                        // Keeps the OTA files while an unfinished OTA still needs them
                        if (OtaDataVm.INSTANCE.hasOtaUnFinish(context)) {
                            if (f.isFile()) {
                                if (!f.getName().equals(OtaDataVm.getOtaFileName()) && !f.getName().equals(OtaDataVm.getFirmwareFileName())) {
                                    f.delete();
                                }
                            }
                        } else {
                            if (f.isFile()) {
                                f.delete();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Returns null if either bitmap is null or recycled. Otherwise builds a preview of the dial
     * size: the background is scaled to fill it and the front image is drawn over it.
     */
    public Bitmap mergeDialBitmap(Bitmap backBitmap, Bitmap frontBitmap) {

        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null
                || frontBitmap.isRecycled()) {
            Dt.d( "backBitmap=" + backBitmap + ",frontBitmap="
                    + frontBitmap);
            return null;
        }

        // A front image wider than 192 pixels selects the large resolution, otherwise the small
        // one. The setting has the form width*height and is split on the literal asterisk.
        String[] strings = (frontBitmap.getWidth() > 192 ? AppSettings.INSTANCE.getResolutionLarge()
                : AppSettings.INSTANCE.getResolutionSmall()).split("\\*");

        // For example, "240*280" gives dialWidth 240 and dialHeight 280.
        int dialWidth = Integer.parseInt(strings[0]);
        int dialHeight = Integer.parseInt(strings[1]);

        Dt.d( "mergeBitmap backBitmap width=" + backBitmap.getWidth()
                + ", height = " + backBitmap.getHeight()
                +", preview with="+dialWidth+", height="+dialHeight
                +", dialBitmap.with="+frontBitmap.getWidth()
                +",dialBitmap.height="+frontBitmap.getHeight());

        Bitmap bitmap = Bitmap.createScaledBitmap(backBitmap,dialWidth,dialHeight,true);
        Canvas canvas = new Canvas(bitmap);

        Bitmap dialBitmap;
        int left = 0;
        int top = 0;
        // A front at least as wide as the dial is scaled to the dial width, keeping its aspect
        // ratio. For example, with a 240x280 dial, a 480x400 front gives scaleHeight 240*400/480 =
        // 200 and top 80. A narrower front keeps its size, and its spare width and height become
        // left and top.
        if (frontBitmap.getWidth()>=dialWidth) {
            int scaleHeight = dialWidth*frontBitmap.getHeight()/frontBitmap.getWidth();
            dialBitmap = Bitmap.createScaledBitmap(frontBitmap,dialWidth,scaleHeight,true);
            top = dialHeight-scaleHeight;
        }else{
            dialBitmap = frontBitmap;
            left = dialWidth - dialBitmap.getWidth();
            top = dialHeight - dialBitmap.getHeight();

        }

        Dt.d( "mergeBitmap left="+left+",top="+top
                +", bitmap.w="+bitmap.getWidth()+", bitmap.h="+bitmap.getHeight());


        Rect rect = new Rect(0,0,dialWidth,dialHeight);
        // Halving the spare space centres the image. In the example above the front is drawn 40
        // pixels down with no horizontal shift. Source and destination rectangles are the same
        // size, so there is no further scaling.
        rect.offset(left/2,top/2);

        canvas.drawBitmap(
                dialBitmap,
                new Rect(0, 0, dialWidth, dialHeight),
                rect,
                null);

        return bitmap;

    }

    /**
     * Missing or empty paths are ignored.
     */
    public void deleteFile(String path) {
        if (isFileExists(path)){
            new File(path).delete();
        }
    }

    /**
     * Unpacks zipSource unless the des path under the files directory already exists. Every path
     * returns 0, including after an IOException. Each file entry is copied in 1 KB chunks to the
     * des path.
     */
    public int unzip(File zipSource, String des) {

        File target = new File(getFilePath(des));
        if (target.exists()){
            return 0;
        }

        try (ZipFile zipFile = new ZipFile(zipSource)) {
            Enumeration entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    // Directory names are re-decoded as GB2312
                    File dir = new File(new String(getFilePath(entry.getName()).getBytes("8859_1"), "GB2312"));
                    // Only directories whose canonical path stays within the files directory are
                    // created. For example, an entry "../x/" resolves outside it and is skipped.
                    if (isInsideFolder(new File(getFilePath()), dir)) {
                        dir.mkdir();
                    }
                    continue;
                }

                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(getFilePath(des)));
                     BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
                    int count;
                    byte data[] = new byte[1024];
                    while ((count = bis.read(data, 0, 1024)) != -1) {
                        os.write(data, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Compares canonical paths, and the base with a trailing separator added as a prefix. For
     * example, "/a/files2" is not inside "/a/files", while "/a/files/sub" and "/a/files" itself
     * are.
     */
    private boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
