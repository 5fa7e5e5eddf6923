package util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Screenshots of a whole scrolling page, to share.
 */
public class ScreenshotUtil {

    /**
     * Draws the text, or the current date and time when it is null, in the page's bottom corner.
     */
    public static void drawWatermark(ScrollView view, String text) {
        final String mark = text != null ? text : DateFormat.getDateTimeInstance().format(new Date());
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextSize(36);
        Drawable watermark = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawText(mark, 24, getBounds().bottom - 24, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(android.graphics.ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        int height = view.getChildCount() > 0 ? view.getChildAt(0).getHeight() : view.getHeight();
        watermark.setBounds(0, 0, view.getWidth(), height);
        view.getOverlay().add(watermark);
    }

    /**
     * Renders the page's whole content to a JPEG and gives it as a content Uri of the app's
     * FileProvider; null when it can't be written.
     */
    public static Uri saveToUri(Activity activity, ScrollView view) {
        int height = view.getChildCount() > 0 ? view.getChildAt(0).getHeight() : view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(FileUtil.getInstance().getFilePath("screenshot.jpeg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
