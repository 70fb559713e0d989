/*
 * Shows a short toast whose text sits on a rounded background tinted by the chosen colour
 * resource; the four public methods differ only in that colour. Every call posts its work to the
 * main looper, so it may come from any thread. Each call builds and shows its own new Toast.
 */
package com.selrovex.frame.util.toast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.StringUtil;

/**
 * 按类型显示不同底色的短吐司，可在任意线程调用
 */
public class Toasty {

    /**
     * Bound to the main looper so the posted toasts are built on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void normal(String msg) {
        show(msg, R.color.toasty_normal);
    }

    public static void success(String msg) {
        show(msg, R.color.toasty_success);
    }

    public static void warning(String msg) {
        show(msg, R.color.toasty_warning);
    }

    public static void error(String msg) {
        show(msg, R.color.toasty_error);
    }

    private static void show(final String msg, final int colorRes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context ctx = WhawkApplication.application;
                // If the application object is not yet set, the toast is dropped silently.
                if (ctx == null) return;
                TextView view = (TextView) LayoutInflater.from(ctx).inflate(R.layout.toasty_layout, null);
                GradientDrawable background = new GradientDrawable();
                background.setColor(ctx.getResources().getColor(colorRes));
                // A 20dp radius converted to pixels, e.g. 60px at density 3.0.
                background.setCornerRadius(ctx.getResources().getDisplayMetrics().density * 20);
                view.setBackground(background);
                view.setText(StringUtil.toString(msg));
                Toast toast = new Toast(ctx);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }
        });
    }
}
