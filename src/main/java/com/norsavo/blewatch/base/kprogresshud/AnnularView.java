/*
 * Ring-shaped progress indicator. It draws the completed part as a white arc starting at the top
 * and going clockwise, and draws the rest of the circle in the grey track color. The view is
 * always 40dp square, and the ring is inset 4dp from each edge. setProgress triggers a redraw;
 * setMax only takes effect on the next draw.
 */
package com.norsavo.blewatch.base.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norsavo.blewatch.base.R;

class AnnularView extends View implements ProgressIndicator {

    public Paint progressPaint;
    public Paint trackPaint;
    public RectF bounds;
    public int max = 100;
    public int progress = 0;

    public AnnularView(Context context) {
        super(context);
        initPaints(context);
    }

    public AnnularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public AnnularView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public final void initPaints(Context context) {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Both paints use a 3dp stroke, which is centered on the arc path.
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(3, getContext()));
        progressPaint.setColor(Color.WHITE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DensityUtils.dpToPx(3, getContext()));
        trackPaint.setColor(context.getResources().getColor(R.color.kprogresshud_grey_color));

        bounds = new RectF();
    }

    @Override
    public void setMax(int max) {
        // No invalidate here, so a new max shows only after the next setProgress or redraw.
        this.max = max;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On an Android canvas, 270 degrees points straight up.
        float lineStart = 270;
        // For example, progress 25 and max 100 give a 90-degree white arc from 270 to 360, and the
        // track covers the remaining 270 degrees.
        float lineLength = progress * 360f / max;
        canvas.drawArc(bounds, lineStart, lineLength, false, progressPaint);
        canvas.drawArc(bounds, lineStart + lineLength, 360 - lineLength, false, trackPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored; the view always takes 40dp on each side.
        int size = DensityUtils.dpToPx(40, getContext());
        setMeasuredDimension(size, size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The 4dp inset keeps half of the 3dp stroke from being clipped at the view edges.
        int padding = DensityUtils.dpToPx(4, getContext());
        bounds.set(padding, padding, w - padding, h - padding);
    }
}
