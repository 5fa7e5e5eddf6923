/*
 * LinearLayout whose background is a solid rounded rectangle. A fresh GradientDrawable is built
 * and set every time the color or corner radius changes. Radius values come in as dp and are
 * stored as pixels.
 */
package com.norsavo.blewatch.base.kprogresshud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norsavo.blewatch.base.R;

class BackgroundLayout extends LinearLayout {

    public int backgroundColor;
    public float cornerRadius;

    public BackgroundLayout(Context context) {
        super(context);
        initBackground();
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public BackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    public final void initBackground() {
        // The default color is applied but not stored, so backgroundColor stays 0 until setColor
        // runs, and a setCornerRadius call before that repaints with color 0.
        applyBackground(getContext().getResources().getColor(R.color.kprogresshud_default_color), cornerRadius);
    }

    public void setCornerRadius(float dp) {
        // dpToPx truncates to whole pixels before the value is stored as a float.
        this.cornerRadius = DensityUtils.dpToPx(dp, getContext());
        applyBackground(this.backgroundColor, cornerRadius);
    }

    public void setColor(int color) {
        this.backgroundColor = color;
        applyBackground(this.backgroundColor, cornerRadius);
    }

    public final void applyBackground(int color, float radius) {
        // A new drawable is built on every call instead of changing the current one.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        setBackground(gradientDrawable);
    }
}
