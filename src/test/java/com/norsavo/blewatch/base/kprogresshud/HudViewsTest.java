/*
 * Lays out a progress ring and bar inside the rounded panel, draws both into a canvas that records
 * arc and round-rect calls instead of painting, and compares the recorded calls and the panel's
 * background with what each set value should give. Sizes come from dp values scaled by the display
 * density, so the expected numbers are built from the same density.
 */
package com.norsavo.blewatch.base.kprogresshud;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The progress HUD's ring and bar draw their progress; the panel takes its colour and radius. */
@RunWith(RobolectricTestRunner.class)
public class HudViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ringAndBarDrawTheirProgress() {
        AnnularView ring = new AnnularView(app);
        BarView bar = new BarView(app);
        BackgroundLayout panel = new BackgroundLayout(app);
        panel.addView(ring);
        panel.addView(bar);
        // MeasureSpec.UNSPECIFIED is mode 0 with size 0, so passing it as the whole spec lets each
        // child take its own preferred size.
        panel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals((int) (40 * density), ring.getWidth());
        assertEquals((int) (100 * density), bar.getWidth());
        ring.setProgress(25);
        bar.setProgress(50);
        List<String> drawn = new ArrayList<>();
        // Only drawArc and drawRoundRect are overridden, so the list holds just those calls, in
        // the order the views make them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(@NonNull RectF oval, float start, float sweep, boolean useCenter, @NonNull Paint paint) {
                drawn.add("arc " + (int) start + " " + (int) sweep + " " + Integer.toHexString(paint.getColor()));
            }

            @Override
            public void drawRoundRect(@NonNull RectF rect, float rx, float ry, @NonNull Paint paint) {
                drawn.add(paint.getStyle() + " " + rect.left + ".." + rect.right);
            }
        };
        ring.draw(canvas);
        bar.draw(canvas);
        float pad = (int) (5 * density);
        // At 25% the ring's white arc starts at 270 and sweeps 90, and the grey remainder starts
        // at 360 and sweeps 270; at density 1 the bar's outline spans 2.0..98.0 and its fill
        // 5.0..47.5, since (100 - 5) * 50 / 100 = 47.5.
        assertEquals(List.of("arc 270 90 ffffffff", "arc 360 270 ff757575",
                "STROKE " + (int) (2 * density) + ".0.." + (bar.getWidth() - (int) (2 * density)) + ".0",
                "FILL " + pad + ".." + (bar.getWidth() - pad) * 50 / 100), drawn);
        panel.setColor(Color.BLUE);
        panel.setCornerRadius(10);
        assertEquals(Color.BLUE, ((android.graphics.drawable.GradientDrawable) panel.getBackground()).getColor().getDefaultColor());
        assertEquals(DensityUtils.dpToPx(10, app), ((android.graphics.drawable.GradientDrawable) panel.getBackground()).getCornerRadius(), 0.01);
    }
}
