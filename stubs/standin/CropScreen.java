/*
 * Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), with the user accepting its frame. That
 * screen is built on the old support library, which the build leaves out, so it cannot be shown here. Given the
 * request the app built (UCrop: input and output Uri, aspect ratio, maximum size, format and quality), it does what
 * the screen does when the user accepts the frame as it first shows it, the largest of the request's aspect ratio in
 * the middle of the picture: it cuts that with uCrop's own BitmapCropTask into the output and gives back the result
 * Intent that UCrop.getOutput reads.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.CropParameters;
import com.yalantis.ucrop.model.ExifInfo;
import com.yalantis.ucrop.model.ImageState;
import com.yalantis.ucrop.task.BitmapCropTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropScreen {
    /** The screen's defaults when the request sets none. */
    static final int QUALITY = 90;

    /** The user accepts the frame of the crop screen that page opened for request: the result Intent. */
    public static Intent accept(Activity page, UCrop request) {
        Bundle options = options(request);
        Uri in = options.getParcelable(UCrop.EXTRA_INPUT_URI), out = options.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = options.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0), ratioY = options.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxX = options.getInt(UCrop.EXTRA_MAX_SIZE_X, 0), maxY = options.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0);
        String format = options.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name());
        int quality = options.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, QUALITY);
        say("shows " + in + " with a frame of " + ratioX + ":" + ratioY + "; the user accepts it");
        try {
            // the screen works on a copy of the picture, as uCrop's loader makes one
            File copy = File.createTempFile("ucrop", ".img", page.getCacheDir());
            InputStream is = page.getContentResolver().openInputStream(in);
            try (OutputStream os = new FileOutputStream(copy)) {
                is.transferTo(os);
            } finally {
                try {
                    is.close();
                } catch (RuntimeException e) {
                    // Robolectric closes a file descriptor through java.io's internals, which this JVM keeps closed
                }
            }
            Bitmap picture = BitmapFactory.decodeFile(copy.getPath());
            float w = picture.getWidth(), h = picture.getHeight();
            float ratio = ratioX > 0 && ratioY > 0 ? ratioX / ratioY : w / h;
            float frameW = Math.min(w, h * ratio), frameH = frameW / ratio;
            RectF frame = new RectF((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
            // the system's content resolver writes the output file (Robolectric's would go through a file
            // descriptor that it cannot close on this JVM)
            File target = new File(out.getPath());
            Robo.call(Robo.shadow(page.getContentResolver()), "registerOutputStreamSupplier", Uri.fromFile(target),
                    (java.util.function.Supplier<OutputStream>) () -> {
                        try {
                            return new FileOutputStream(target);
                        } catch (java.io.FileNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    });
            int[] size = new int[2];
            Throwable failed = new BitmapCropTask(page, picture, new ImageState(frame, new RectF(0, 0, w, h), 1f, 0f),
                    new CropParameters(maxX, maxY, Bitmap.CompressFormat.valueOf(format), quality, copy.getPath(),
                            out.getPath(), new ExifInfo(0, 0, 0)), null) {
                @Override
                protected void onPostExecute(Throwable t) {
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            copy.delete();
            if (failed != null) {
                throw failed;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(out.getPath(), bounds);
            size[0] = bounds.outWidth;
            size[1] = bounds.outHeight;
            say("wrote " + size[0] + "x" + size[1] + " to " + out);
            return new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out)
                    .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, frameW / frameH)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, size[0])
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, size[1]);
        } catch (Throwable t) {
            say("fails: " + t);
            return new Intent().putExtra(UCrop.EXTRA_ERROR, t);
        }
    }

    /** What the request hands the screen: the extras UCrop puts on the screen's Intent. */
    static Bundle options(UCrop request) {
        try {
            java.lang.reflect.Field field = UCrop.class.getDeclaredField("mCropOptionsBundle");
            field.setAccessible(true);
            return (Bundle) field.get(request);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void say(String s) {
        System.out.println("[crop screen] " + s);
    }
}
