/*
 * Converts dp to pixels by scaling with the display density, rounding to nearest through the +0.5
 * before truncation.
 */
package com.dalmeria.core.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dp) {
        // Density 2.75 and 10dp give 27.5 + 0.5 = 28.0, which casts to 28 instead of truncating to
        // 27.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
