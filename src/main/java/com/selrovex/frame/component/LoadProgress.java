/*
 * Builds a full-width loading dialog whose height is the screen height minus the status bar
 * height. createDialog inflates the layout, shows the tip only when it is non-empty, hides the
 * close button, sets the icon from Constants.load_icon and stores the dialog in a static field.
 * show starts an animation on the loading image through a lazily created AnimationUtil. dismiss
 * removes that animation and drops the util, so each show and dismiss pair uses a fresh one.
 */
package com.selrovex.frame.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.AnimationUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;

/**
 * 加载进度条
 */

public class LoadProgress extends Dialog{

    private static LoadProgress loadProgress;

    public LoadProgress(Context context) {
        super(context);
    }

    public LoadProgress(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Uses the defaults: an empty tip, which leaves the layout's own text, and no listener.
     */
    public static LoadProgress createDialog(Context context) {
        return createDialog(context, false, "", null);
    }

    public static LoadProgress createDialog(Context context, boolean cancelable,
                                         String tip, View.OnClickListener listener) {
        // Each call replaces the shared instance.
        loadProgress = new LoadProgress(context, R.style.CustomProgressDialog2);
        loadProgress.setContentView(R.layout.custom_progress);
        loadProgress.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        // The context is cast to Activity, so passing any other Context type throws
        // ClassCastException.
        loadProgress.getWindow().getAttributes().height = NumberUtil.getScreenHeight((Activity) context)
                                                        - StatusBarUtil.getStatusBarHeight(context);
        // Back key and outside touches are both ignored, so the dialog closes through dismiss.
        loadProgress.setCancelable(false);
        loadProgress.setCanceledOnTouchOutside(false);
        ImageView loadIcon = (ImageView) loadProgress.findViewById(R.id.img_load_icon);
        TextView loadingTip = (TextView)loadProgress.findViewById(R.id.loadingTip);
        ImageView loadingClose = (ImageView) loadProgress.findViewById(R.id.loadingClose);
        if(StringUtil.isNotEmpty(tip)){
            loadingTip.setText(tip);
        }

        loadingClose.setVisibility(View.GONE);

        // Constants.load_icon must hold a drawable resource id before any dialog is created; while
        // it is still 0, creation throws.
        if(Constants.load_icon == 0) {
            throw new RuntimeException("你必须指定Constants.load_icon所指向的图片");
        }else {
            loadIcon.setImageResource(Constants.load_icon);
        }

        return loadProgress;
    }

    public LoadProgress setTitile(String strTitle) {
        return this;
    }

    private AnimationUtil animationUtil;

    @Override
    public void show(){
        ImageView loadingView = (ImageView) findViewById(R.id.loading);
        // Created on first show and cleared in dismiss, so a dialog that is shown again gets a new
        // util.
        if(animationUtil == null){
            animationUtil = AnimationUtil.getNewInstance();
        }
        animationUtil.playAnimation(loadingView);
        super.show();
    }

    @Override
    public void dismiss(){
        ImageView loadingView = (ImageView) findViewById(R.id.loading);
        // The null check lets dismiss run before any show without touching the animation.
        if(animationUtil != null){
            animationUtil.removeAnimation(loadingView);
            animationUtil = null;
        }
        super.dismiss();
    }
}
