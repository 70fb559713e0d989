/*
 * Converts dp to pixels rounded half up, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.selrovex.gesturelibrary.util;

import android.content.Context;

public class DimensionUtil {

    public static int dp2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
