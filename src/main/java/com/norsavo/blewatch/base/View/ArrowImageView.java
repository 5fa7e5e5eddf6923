/*
 * Image view that mirrors itself horizontally when the default locale lays text out right to left,
 * checked once in each constructor.
 */
package com.norsavo.blewatch.base.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Locale;

public class ArrowImageView extends AppCompatImageView {

    public ArrowImageView(Context context) {
        super(context);
        adjustForRtl();
    }

    public ArrowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adjustForRtl();
    }

    public ArrowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adjustForRtl();
    }

    /**
     * A 180 degree rotation about the Y axis flips the image left to right; since it runs only at
     * construction, a later locale change does not update existing views.
     */
    public final void adjustForRtl() {
        if (isRtl()) {
            // 在右到左语言环境中，水平镜像
            setRotationY(180);
        }
    }

    public final boolean isRtl() {
        Locale locale = Locale.getDefault();
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }
}
