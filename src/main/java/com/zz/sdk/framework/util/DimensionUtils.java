/*
 * Converts dp to px by multiplying by the display density and rounding half up; for example, 5 dp
 * at density 1.5 is 7.5, plus 0.5, giving 8. All three methods give the same result.
 */
package com.zz.sdk.framework.util;

import android.content.Context;

/**
 * 尺寸转换: dp to px at the screen density.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
