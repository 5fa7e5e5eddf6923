// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.bmp_convert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Converts a picture into the watch's raw bitmap format, off the caller's thread, telling the listener on the main
 * looper. Type 1 is RGB565: "JLB" 1, width and height (16 bit each, big-endian), then each pixel little-endian.
 */
public class BmpConvert {
    public static final int TYPE_RGB565 = 1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void bitmapConvert(int type, String inPath, String outPath, OnConvertListener listener) {
        MAIN.post(() -> listener.onStart(inPath));
        new Thread(() -> {
            boolean ok = convert(type, inPath, outPath);
            MAIN.post(() -> listener.onStop(ok, outPath));
        }, "bmp-convert").start();
    }

    private static boolean convert(int type, String inPath, String outPath) {
        if (type != TYPE_RGB565 || inPath == null || outPath == null) return false;
        Bitmap bitmap = BitmapFactory.decodeFile(inPath);
        if (bitmap == null) return false;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (w > 0xFFFF || h > 0xFFFF) return false;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        File out = new File(outPath);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            os.write(new byte[]{'J', 'L', 'B', (byte) type, (byte) (w >> 8), (byte) w, (byte) (h >> 8), (byte) h});
            for (int p : pixels) {
                int v = ((p >> 8) & 0xF800) | ((p >> 5) & 0x07E0) | ((p >> 3) & 0x001F);
                os.write(v);
                os.write(v >> 8);
            }
            return true;
        } catch (IOException e) {
            out.delete();
            return false;
        }
    }
}
