/*
 * Converts dp and sp to pixels using the display's density factors, and reads the screen height in
 * pixels.
 */
package com.selrovex.frame.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸换算相关的工具方法
 */
public class NumberUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context ctx, float dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // giving 5 instead of 4.
        return (int) (dp * density + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(Context ctx, float sp) {
        // scaledDensity also includes the user's font size setting, so sp values follow it.
        float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Activity a) {
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
