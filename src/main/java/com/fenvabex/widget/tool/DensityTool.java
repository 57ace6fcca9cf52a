/*
 * Converts dp to pixels as dp times display density, rounded, so 10 dp at density 1.5 gives 15.
 */
package com.fenvabex.widget.tool;

import android.content.Context;

public class DensityTool {
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
