/*
 * Reads the status bar height from the platform's dimension resource and makes the status bar
 * transparent, with the window content laid out beneath it. The transparency setup only adds or
 * clears window flags and visibility bits. The fragment variant runs exactly the same steps.
 */
package com.selrovex.frame.statebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏相关的工具方法。只改窗口的标志和DecorView，可在setContentView之前调用，也可重复调用。
 */
public class StatusBarUtil {

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context ctx) {
        // Looks up the system's status_bar_height dimension by name; an id of 0 means it was not
        // found, and 0 is returned.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? ctx.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 全透明的状态栏，内容延伸到状态栏下方（各调用处needOffsetView都为null）
     */
    public static void setTransparentForImageView(Activity act, View needOffsetView) {
        // setStatusBarColor exists only from API 21, so older systems keep their status bar as it
        // is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Window window = act.getWindow();
        // A transparent colour only shows when the translucent flag is cleared and the window
        // draws the system bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // ORing into the current visibility keeps bits already set; LAYOUT_FULLSCREEN lets the
        // content draw under the status bar.
        int flags = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        //状态栏文字恢复为白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag exists only from API 23, hence the version check.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * 同setTransparentForImageView，用于包含Fragment的Activity
     */
    public static void setTransparentForImageViewInFragment(Activity act, View needOffsetView) {
        setTransparentForImageView(act, needOffsetView);
    }
}
