/*
 * Adds the light status bar flag to the activity window's decor view, keeping the flags already
 * set; below API 23 it does nothing.
 */
package com.selrovex.frame.util.qrcode.tools;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具
 */
public class GDBarTool {

    /**
     * 浅色状态栏模式：状态栏文字、图标显示为深色（API 23+）
     * 只改动窗口的DecorView，可在setContentView之前调用；在原有的systemUiVisibility上追加标志
     */
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
