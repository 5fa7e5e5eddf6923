/*
 * Converts dp to whole pixels using the display density, which is read once and cached in a static
 * field.
 */
package com.norsavo.blewatch.base.kprogresshud;

import android.content.Context;

public class DensityUtils {

    public static float density;

    public static int dpToPx(float dp, Context context) {
        // A cached density of 0 means it has not been looked up yet.
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // The cast truncates toward zero: 3dp at density 2.75 is 8.25, which gives 8px.
        return (int) (dp * density);
    }

}
