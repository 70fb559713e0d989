/*
 * General app helpers: network checks with a no-network prompt, a per-install id, deep copies
 * through serialization, keyboard and browser helpers, an update dialog, and APK installing. The
 * update dialog is the only shared state. showUpdateDialog keeps it in a static field after
 * closing any earlier one, and hideDialog dismisses and forgets it, so at most one is held at a
 * time. installSoftWare relies on FileUtil.getUri for a Uri the installer can open.
 */
package com.selrovex.frame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.application.WhawkApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * 通用的工具方法
 */
public class CommonUtil {

    /**
     * Also serves as the name of the SharedPreferences file that holds the device id.
     */
    private static final String TAG = "CommonUtil";

    //升级对话框
    private static Dialog updateDialog;

    /**
     * 是否有可用的网络
     */
    public static boolean isOpenNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection at all, giving false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 没有网络时提示，可进入系统的网络设置；取消则退出应用
     */
    public static void setNetworkMethod(final Context ctx, final WhawkApplication app) {
        // Back and outside taps cannot close this dialog, so the user must pick either settings or
        // exit.
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.common_util_network_title)
                .setMessage(R.string.common_util_network_message)
                .setCancelable(false)
                .setPositiveButton(R.string.common_util_network_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.common_util_network_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel closes the dialog and then calls app.exit().
                        app.exit();
                    }
                }).show();
    }

    /**
     * 本设备的唯一标识，第一次调用时生成并保存
     */
    public static String getUUID(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        // A missing value and an empty stored value both produce a new random id, so the first
        // call writes it and later calls return the same string.
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    /**
     * 通过序列化进行深拷贝
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Every object reachable from obj must be Serializable; otherwise writing throws, and
            // the method logs the error and returns null, as it also does on any read failure.
            oos.writeObject(obj);
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            // The copy is rebuilt from bytes, so it shares no objects with the original.
            T copy = (T) ois.readObject();
            ois.close();
            return copy;
        } catch (Exception e) {
            Log.e(TAG, "deepCopy: " + e.toString());
            return null;
        }
    }

    /**
     * 存储卡是否可用
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 输入框获取焦点并弹出软键盘
     */
    public static void showKeyboard(final EditText et) {
        // The focus and keyboard request run 200 ms later on the view's message queue instead of
        // right away.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * 用外部浏览器打开网址
     */
    public static void openBrowser(Activity act, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A chooser with the given title is shown on every call, even when a default browser is
        // set.
        act.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 升级对话框；noClose为强制升级，隐藏取消按钮且不能关闭。按钮不关闭对话框，由调用者调用hideDialog
     */
    public static void showUpdateDialog(Activity act, boolean noClose, String title, String content, View.OnClickListener onUpdate, final View.OnClickListener onCancel) {
        // Closing the earlier dialog first keeps just one update dialog in the static field.
        hideDialog();
        View view = LayoutInflater.from(act).inflate(R.layout.common_util_update_dialog, null);
        ((TextView) view.findViewById(R.id.common_util_update_title)).setText(title);
        ((TextView) view.findViewById(R.id.common_util_update_content)).setText(content);
        final View cancel = view.findViewById(R.id.common_util_update_cancel);
        cancel.setVisibility(noClose ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(onCancel);
        view.findViewById(R.id.common_util_update_confirm).setOnClickListener(onUpdate);
        // With noClose, the cancel button and the back key are both disabled, leaving update as
        // the only action.
        updateDialog = new AlertDialog.Builder(act).setView(view).setCancelable(!noClose).create();
        updateDialog.setCanceledOnTouchOutside(false);
        //返回键关闭时同点击取消
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back-key cancelling, possible only when noClose is false, runs the same onCancel
                // listener as the cancel button and passes that button as the view.
                onCancel.onClick(cancel);
            }
        });
        updateDialog.show();
    }

    /**
     * 关闭升级对话框
     */
    public static void hideDialog() {
        if (updateDialog != null) {
            if (updateDialog.isShowing()) updateDialog.dismiss();
            // Clearing the field lets the next show start fresh and stops the static field from
            // holding the old dialog.
            updateDialog = null;
        }
    }

    /**
     * 打开系统的安装界面安装apk
     */
    public static void installSoftWare(Context ctx, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type routes the intent to the system package installer.
        intent.setDataAndType(FileUtil.getUri(ctx, new File(apkPath), false), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(intent);
    }
}
