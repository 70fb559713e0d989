package com.sellanex.badgenumberlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * 设置桌面图标角标数字，按手机厂商选择桌面的接口。小米需通过通知显示，见 XiaoMiBadgeNum。
 */
public class BadgeNumberManager {

    private static final String TAG = "BadgeNumberManager";

    private Context mContext;

    private BadgeNumberManager(Context context) {
        mContext = context;
    }

    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    /**
     * 设置角标数字，小于等于0时清除角标
     */
    public void setBadgeNumber(int number) {
        if (number < 0) {
            number = 0;
        }
        try {
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
            String launcherClass = getLauncherClassName();
            if (launcherClass == null) {
                return;
            }
            if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
                setHuaweiBadge(number, launcherClass);
            } else if (manufacturer.contains("samsung")) {
                setSamsungBadge(number, launcherClass);
            } else if (manufacturer.contains("vivo")) {
                setVivoBadge(number, launcherClass);
            } else if (manufacturer.contains("oppo")) {
                setOppoBadge(number);
            }
        } catch (Exception e) {
            // 不支持角标的桌面会抛出SecurityException、IllegalArgumentException等
            Log.d(TAG, "setBadgeNumber: " + e.toString());
        }
    }

    private String getLauncherClassName() {
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (launchIntent == null) {
            return null;
        }
        ComponentName component = launchIntent.getComponent();
        return component == null ? null : component.getClassName();
    }

    private void setHuaweiBadge(int number, String launcherClass) {
        Bundle bundle = new Bundle();
        bundle.putString("package", mContext.getPackageName());
        bundle.putString("class", launcherClass);
        bundle.putInt("badgenumber", number);
        mContext.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
    }

    private void setSamsungBadge(int number, String launcherClass) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", mContext.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass);
        mContext.sendBroadcast(intent);
    }

    private void setVivoBadge(int number, String launcherClass) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", mContext.getPackageName());
        intent.putExtra("className", launcherClass);
        intent.putExtra("notificationNum", number);
        mContext.sendBroadcast(intent);
    }

    private void setOppoBadge(int number) {
        Bundle extras = new Bundle();
        extras.putInt("app_badge_count", number);
        mContext.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras);
    }
}
