/*
 * Converts dp to pixels without rounding: 10 dp at density 2.0 gives 20.0.
 */
package cn.selvelio.education.utils;

import android.content.Context;

public class DensityUtil {

    public static float dip2px(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
