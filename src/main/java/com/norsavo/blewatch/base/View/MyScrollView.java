/*
 * Reports each scroll change's vertical offset to an optional listener, and signals when the
 * bottom of the view reaches the bottom of its first child.
 */
package com.norsavo.blewatch.base.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import listener.ScrollListener;

/**
 * A ScrollView that reports its scroll position and reaching the bottom.
 */
public class MyScrollView extends ScrollView {
    private ScrollListener listener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) return;
        listener.onScrolled(t);
        // For example, with a child 2000 px tall and a view 800 px tall, t = 1200 meets this test,
        // and it fires again on every later change while the view stays at the bottom.
        if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
            listener.onScrollEnd();
        }
    }
}
