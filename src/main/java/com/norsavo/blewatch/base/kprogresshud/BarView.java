/*
 * Horizontal bar progress indicator with a fixed size of 100dp by 20dp. A white outlined pill is
 * inset 2dp as the track, and a white filled pill is inset 5dp as the progress. The filled pill's
 * right edge scales with progress/max, using the view width at the moment setProgress is called.
 */
package com.norsavo.blewatch.base.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class BarView extends View implements ProgressIndicator {

    public int max = 100;
    public int progress = 0;
    public RectF trackRect;
    public RectF progressRect;
    public Paint trackPaint;
    public Paint progressPaint;
    public float padding;

    public BarView(Context context) {
        super(context);
        initPaints();
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DensityUtils.dpToPx(2, getContext()));
        trackPaint.setColor(Color.WHITE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.WHITE);


        // This 5dp padding applies only to the progress rectangle.
        padding = DensityUtils.dpToPx(5, getContext());
        // Width and height are still 0 at construction, so this rectangle has no real size until
        // setProgress runs after layout.
        progressRect = new RectF(padding, padding, (getWidth() - padding) * progress / max, getHeight() - padding);
        trackRect = new RectF();
    }

    @Override
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        // For example, width 300px and padding 15px (5dp at density 3) with progress 50 and max
        // 100 give a right edge of 285*50/100 = 142.5. onSizeChanged does not recompute this
        // value.
        progressRect.set(padding, padding, (getWidth() - padding) * progress / max, getHeight() - padding);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height gives fully rounded pill ends.
        float corner = trackRect.height() / 2;
        canvas.drawRoundRect(trackRect, corner, corner, trackPaint);
        corner = progressRect.height() / 2;
        canvas.drawRoundRect(progressRect, corner, corner, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored, so the size is always 100dp by 20dp.
        setMeasuredDimension(DensityUtils.dpToPx(100, getContext()), DensityUtils.dpToPx(20, getContext()));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This local 2dp padding hides the 5dp field, which leaves a 3dp gap between the outline
        // and the fill.
        int padding = DensityUtils.dpToPx(2, getContext());
        trackRect.set(padding, padding, w - padding, h - padding);
    }
}
