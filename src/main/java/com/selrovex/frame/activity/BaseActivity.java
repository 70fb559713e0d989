/*
 * Base activity that wraps each page's content in a FrameLayout holding a RippleView, so that
 * pages opened with a screen point and colour play a reveal animation and can hand both back to
 * play a closing one. onCreate sets up the window, registers a network-change receiver, then calls
 * beforeViewAppear, inject, initAMap and init in that order. inject reads @Inject annotations to
 * set the layout and bind views. Two main-thread Handlers run timers: one checks idle time every
 * second against frontDeskStayTime, the other polls a server every 5 seconds for a login on
 * another device. onStop records when the app went to the background, and onResume compares that
 * time against backstageResidenceTime.
 */
package com.selrovex.frame.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.component.RippleView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.network.NetWorkChangeReceiver;
import com.selrovex.frame.util.toast.Toasty;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * activity基类。
 */
public abstract class BaseActivity extends AppCompatActivity implements RippleView.RippleViewListaner {

    private static final String TAG = "BaseActivity";

    /**
     * Both are set to this in initVar, which runs before super.onCreate, so inner classes and
     * subclasses can reach the activity as a Context or as a BaseActivity.
     */
    public Context mContext;
    public BaseActivity mAct;
    public WhawkApplication app;
    /**
     * Shared by every instance; getWindowWH overwrites both on each onCreate, so the values come
     * from the most recently created activity.
     */
    public static int screenHeight = 800;
    public static int screenWidth = 480;
    /**
     * Always child 0 of mLayout, with the page content added after it as child 1; that is why the
     * code reaches the content with getChildAt(1).
     */
    private RippleView child;
    private Animation mAnimation;
    private FrameLayout mLayout;
    /**
     * Set only when this page was opened with a two-element location; while mColor is non-zero and
     * mLocation is non-null, leaving the page returns both with RESULT_OK so the caller can play
     * the closing ripple.
     */
    protected int[] mLocation;
    protected int mColor;

    public LoadProgress progress;
    protected boolean ifClose = false;

    public LoadProgress loading;
    public boolean isShowLogout = false;
    public boolean isShowValidateLogin = false;
    protected abstract void init();

    /**
     * activity在被设置内容之前，你可以在此修改和配置activity。
     */
    protected void beforeViewAppear() {
    }

    /**
     * A single placeholder per activity: showNoData creates it only while it is null, and showData
     * removes it and resets it to null, so repeated calls never stack placeholders.
     */
    private View noDataView;//无数据时候显示的界面。

    /**
     * 有数据时候，切换的列表数据框界面
     *
     * @param listView
     */
    public void showData(SwipeMenuListView listView, boolean hasHeader) {
        // hasHeader must match the value passed to showNoData, because the header variant removes
        // the placeholder from the list's headers and the other variant removes it from the list's
        // parent.
        if (listView == null) return;
        listView.setVisibility(View.VISIBLE);
        // Alpha 00 makes the list fully transparent, undoing the opaque white that showNoData
        // sets.
        listView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        if (hasHeader) {
            if (noDataView != null) {
                listView.removeHeaderView(noDataView);
                noDataView = null;
            }
        } else {
            if (noDataView != null) {
                // If the parent is neither a LinearLayout nor a FrameLayout, nothing is removed
                // and noDataView keeps its value.
                ViewParent parent = listView.getParent();
                if (parent instanceof LinearLayout) {
                    ((LinearLayout) parent).removeView(noDataView);
                    noDataView = null;
                } else if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(noDataView);
                    noDataView = null;
                }
            }
        }
    }

    /**
     * 无数据时候，切换的列表数据框界面
     *
     * @param listView
     */
    public void showNoData(SwipeMenuListView listView, boolean hasHeader) {
        if (listView == null) return;
        listView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        if (hasHeader) {
            if (noDataView == null) {
                // Inflated as a list header; the header variant needs no layout params because the
                // list adds the header itself.
                noDataView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_data_header, null, false);
                listView.addHeaderView(noDataView);
            }
        } else {
            if (noDataView == null) {
                // If the parent is neither layout type, the placeholder is inflated but never
                // attached, and the field still becomes non-null, so later calls do not inflate it
                // again.
                noDataView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_data, null, false);
                ViewParent parent = listView.getParent();
                if (parent instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) parent;
                    // In a LinearLayout the placeholder fills the parent and is appended after the
                    // list.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    noDataView.setLayoutParams(layoutParams);
                    layout.addView(noDataView);
                } else if (parent instanceof FrameLayout) {
                    FrameLayout layout = (FrameLayout) parent;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // In a FrameLayout the placeholder wraps its content and sits centred
                    // horizontally at the top, above the list.
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    noDataView.setLayoutParams(layoutParams);
                    layout.addView(noDataView);
                }
            }
        }
    }

    /**
     * 弹出吐司并提示正常的信息。
     */
    protected void toast(String msg) {
        // The toast is skipped when StringUtil.isNotEmpty rejects the message, but the progress
        // dialog is closed in every case. The three methods below behave the same way.
        if (StringUtil.isNotEmpty(msg)) Toasty.normal(msg);
        hideProgress();
    }

    /**
     * 弹出吐司并提示成功的信息。
     */
    protected void toastSuccess(String msg) {
        if (StringUtil.isNotEmpty(msg)) Toasty.success(msg);
        hideProgress();
    }

    /**
     * 弹出吐司并提示警告的信息。
     */
    protected void toastWarning(String msg) {
        if (StringUtil.isNotEmpty(msg)) Toasty.warning(msg);
        hideProgress();
    }

    /**
     * 弹出吐司并提示错误的信息。
     */
    protected void toastError(String msg) {
        if (StringUtil.isNotEmpty(msg)) Toasty.error(msg);
        hideProgress();
    }

    /**
     * 关闭全局唯一的loading框
     */
    public void hideProgress() {
        // The field is nulled after dismissal, so the next showProgress builds a new dialog
        // instead of reusing this one.
        if (progress != null) {
            if (progress.isShowing()) progress.dismiss();
            progress = null;
        }
    }

    /**
     * 开启一个全局唯一的loading框
     */
    public void showProgress() {
        // Created lazily. Its click listener calls hideProgress, so tapping the dialog both
        // dismisses it and clears the field.
        if (progress == null)
            progress = LoadProgress.createDialog(mContext, true, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideProgress();
                }
            });
        if (!progress.isShowing()) progress.show();
    }

    /**
     * 跳转activity，无传参，无切换动画
     *
     * @param cls
     */
    public void jump2Activity(Class<?>
                                      cls) {
        Intent mIntent = new Intent(app, cls);
        startActivity(mIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that mContext, app and userInfoSave are already set when
        // the rest of onCreate and any subclass hooks use them.
        initVar(this);

        super.onCreate(savedInstanceState);

        //设置软键盘为自适应模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // With no window background, the content and the ripple layer supply all drawing behind
        // the page.
        getWindow().setBackgroundDrawable(null);
        WhawkApplication.application.addActivity(this);
        //============================================
        child = new RippleView(this);
        mLayout = new FrameLayout(this);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);
        mLayout.addView(child, params);
        child.setVisibility(View.INVISIBLE);
        child.setListaner(this);
        mAnimation = new AlphaAnimation(0.2f, 1f);  // 从半透明到不透明
        mAnimation.setDuration(200);  // 持续时间，单位毫秒.

        //============================================

        netWorkChangeReceiver = new NetWorkChangeReceiver();
        netWorkChangeReceiver.setOnNetWorkChangeListener(new NetWorkChangeReceiver.OnNetWorkChangeListener() {
            @Override
            public void onNetWorkChange(int netType, boolean hasNet) {
                onNetWorkChangeResult(netType, hasNet);
            }
        });
        IntentFilter filter = new IntentFilter();
        // These three literals are the framework's Wi-Fi state, network state and connectivity
        // broadcast actions.
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkChangeReceiver, filter);

        // beforeViewAppear runs before inject so that subclass configuration precedes
        // setContentView. inject runs before init so that fields are bound when init runs.
        beforeViewAppear();
        inject();
        initAMap(savedInstanceState);
        // Dismisses and clears the dialog that initVar created, so the first showProgress builds a
        // fresh one.
        hideProgress();
        init();
        // Starts the idle clock that mTimeTask compares against frontDeskStayTime.
        lastUpdateTime = System.currentTimeMillis();
        Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
    }


    /**
     * 初始化自定义私有变量
     *
     * @param act
     */
    private void initVar(Context act) {

        getWindowWH();
        this.mContext = act;
        this.mAct = this;
        this.app = (WhawkApplication) getApplication();
        this.userInfoSave = WhawkApplication.userInfoSave;
        this.progress = LoadProgress.createDialog(mContext, true, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
            }
        });
    }

    /**
     * 管理全局变量并取得屏幕宽度和高度
     */
    public void getWindowWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        BaseActivity.screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        BaseActivity.screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 当在每个activity触摸屏幕时，执行该方法。
     * 目的1：在此方法记住返回时间戳
     * 目的2：重置返回时间戳为0
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only reached for touches that no view consumed. DOWN sets lastUpdateTime to 0, which
        // mTimeTask treats as "not counting", so a held press pauses the idle check; UP restarts
        // the clock.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastUpdateTime = 0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                lastUpdateTime = System.currentTimeMillis();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event counts as user activity for the idle timer.
        lastUpdateTime = System.currentTimeMillis();
        // ACTION_DOWN is 0 and ACTION_UP is 1, so this matches only the BACK key's down event.
        // Activity calls onBackPressed only on an up event whose down it tracked, so swallowing
        // the down when ifClose is set also blocks onBackPressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP) {
            if (!ifClose) return super.dispatchKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, whether consumed or not, stamps the idle clock before dispatch.
        lastUpdateTime = System.currentTimeMillis();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getCurrentFocus();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the result before finishing, so the caller's onActivityResult receives this code and
     * intent.
     */
    public void finish(int resultCode, Intent data) {
        setResult(resultCode, data);
        super.finish();
    }

    /**
     * 依赖注入的方法
     */
    protected void inject() {
        try {
            Class<?> cls = this.getClass();
            Field[] fields = cls.getDeclaredFields();
            // A class-level @Inject with a non-zero value sets the layout through the overridden
            // setContentView, which wraps it in mLayout. back() requires the layout to contain
            // R.id.nav_left.
            if (cls.isAnnotationPresent(Inject.class)) {
                Inject annotation = cls.getAnnotation(Inject.class);
                if (annotation.value() != 0) this.setContentView(annotation.value());
                this.ifClose = annotation.close();
                if (annotation.back())
                    findViewById(R.id.nav_left).setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // Mirrors onBackPressed: when this page was opened with a ripple, the
                            // caller gets RESULT_OK plus location and colour; otherwise it gets
                            // RESULT_CANCELED.
                            if (mColor != 0 && mLocation != null) {
                                Intent it = getIntent();
                                it.putExtra("location", mLocation);
                                it.putExtra("color", mColor);
                                setResult(Activity.RESULT_OK, it);
                                finish();
                            } else {
                                finish(Activity.RESULT_CANCELED, getIntent());
                            }
                        }
                    });
            }
            // getDeclaredFields returns only the concrete class's own fields, so fields declared
            // in an intermediate superclass are not injected.
            for (Field field : fields) {
                if (field.isAnnotationPresent(Inject.class)) {
                    Inject annotation = field.getAnnotation(Inject.class);
                    int id = annotation.value();
                    // A missing view is logged and the null is still assigned. A field type
                    // incompatible with the view throws IllegalArgumentException, which the catch
                    // below absorbs, and any remaining fields are left unbound.
                    if (id > 0) {
                        field.setAccessible(true);
                        if (findViewById(id) == null)
                            System.out.println(cls.getName() + "'sp_check_code " + field.getName() + " is null(error)");
                        field.set(this, findViewById(id));
                    }
                    // A field-level close makes a click on that view finish the page with
                    // RESULT_CANCELED.
                    if (annotation.close() && findViewById(id) != null) {
                        findViewById(id).setOnClickListener(new SingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                finish(Activity.RESULT_CANCELED, getIntent());
                            }
                        });
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

//============================================

    /**
     * 当activity设置主动画出现的布局时，执行该方法。
     * 目的1：做内嵌布局管理的转交接口。
     * 目的2：当带动画跳转跳转时，控制被跳转的activity的展示。
     *
     * @param view
     */
    public void setContentViews(View view) {
        // The content becomes child 1, after the ripple layer.
        mLayout.addView(view);
        try {
            // If the content root is not a ViewGroup, the cast throws, the catch skips all
            // animation setup, and the wrapped layout is still installed below.
            ViewGroup vg = (ViewGroup) mLayout.getChildAt(1);
            // The content starts invisible. end(), the ripple callback, later restores alpha to 1.
            if (vg != null) vg.setAlpha(0f);
            Intent intent = getIntent();
            if (intent == null) {
                child.setVisibility(View.INVISIBLE);
                vg.setAlpha(1f);
            } else {
                int[] locations = intent.getIntArrayExtra("location");
                // When the intent has no colour extra, the default is colorPrimary.
                int color = intent.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
                Log.e(TAG, "locations:" + locations);
                Log.e(TAG, "color:" + color);
                // Without exactly two coordinates, the page appears immediately and no ripple
                // plays.
                if (locations == null || locations.length != 2) {
                    vg.setAlpha(1f);
                    child.setVisibility(View.INVISIBLE);
                } else {
                    // Remembering the colour and point lets onBackPressed and nav_left return them
                    // to the caller.
                    child.setPoint(new PointF(locations[0], locations[1]));
                    child.setVisibility(View.VISIBLE);
                    this.mColor = color;
                    this.mLocation = locations;
                    child.startAnimator(color);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every path, including after a caught exception, so the wrapper layout always
        // becomes the window content.
        super.setContentView(mLayout);
    }

    @Override
    public void setContentView(View view) {
        setContentViews(view);
    }

    /**
     * Inflated with a null root, then routed through setContentViews like setContentView(View).
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View inflate = View.inflate(this, layoutResID, null);
        setContentViews(inflate);
    }

    @Override
    protected void onPause() {
        // Zeroing the clock and removing both callbacks stops idle checks and message polling
        // while the page is not in front; onResume restarts them.
        lastUpdateTime = 0;
        mTimeHandler.removeCallbacks(mTimeTask);
        mMsgTimeHandler.removeCallbacks(mMsgTimeTask);
        if (userInfoSave.noDefaultAnimation) {
            overridePendingTransition(0, 0);
        }
        super.onPause();
        Log.d(TAG, "onPause() called");
    }

    @Override
    public void onBackPressed() {
        // The same return logic as nav_left; finish is called in both branches.
        if (mColor != 0 && mLocation != null) {
            Intent it = getIntent();
            it.putExtra("location", mLocation);
            it.putExtra("color", mColor);
            setResult(Activity.RESULT_OK, it);
            finish();
        } else finish();
        super.onBackPressed();
    }

    /**
     * Used only by onRestoreInstanceState to check whether these five permissions are all still
     * held.
     */
    private String[] permissions = new String[]{//配置要申请的全部权限
            //============存储权限==============
            Manifest.permission.READ_EXTERNAL_STORAGE,//读取sd卡
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写入sd卡
            //============相机权限===============
            Manifest.permission.CAMERA,//调用相机
            //============麦克风权限===============
            Manifest.permission.RECORD_AUDIO,//调用麦克风
            //============电话权限================
            Manifest.permission.READ_PHONE_STATE,//读取手机状态
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // If the saved flag says permissions were granted, any of these is now missing, and the
        // activity is being restored from saved state, the flag is cleared and app.exit() runs
        // instead of restoring.
        boolean hasPermission = EasyPermissions.hasPermissions(mAct, permissions);
        if (userInfoSave.getBoolean("isGranted") && !hasPermission && savedInstanceState != null) {
            userInfoSave.putBoolean("isGranted", false);
            app.exit();
        } else super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Both the background check and the idle timer run only while isTimeValidate is set.
        if (userInfoSave.isTimeValidate) {
            // Seconds are converted to ms: backstageResidenceTime 60 means a background stay of
            // 60000 ms or more triggers validation. A zero backgroundTime means no background
            // stay was recorded.
            if (backgroundTime != 0 && System.currentTimeMillis() - backgroundTime >= userInfoSave.backstageResidenceTime * 1000L) {//如果返回时后台停留的时间 超过了允许的时间
                // Clearing backgroundTime makes the check fire at most once per recorded
                // background stay. On this path the idle timer is not restarted here.
                backgroundTime = 0;
                if (userInfoSave.isLogin) {//如果已登录，需要做登录密码验证
                    userInfoSave.isBackgroundResumeValidate = true;
                    needLoginPwdValidate();
                } else {
                    userInfoSave.isBackgroundResumeValidate = false;
                }
            } else {//恢复计时器
                // For example, with backstageResidenceTime 30 and a return after 20000 ms, 20000
                // is below 30000, so only the idle timer restarts.
                reStartTimeTask();
            }
            if (userInfoSave.noDefaultAnimation) {
                overridePendingTransition(0, 0);
            }
        }
        if (userInfoSave.isTimeMsg) {
            // The first message poll runs 5 seconds after resuming; mMsgTimeTask schedules any
            // later polls itself.
            mMsgTimeHandler.postDelayed(mMsgTimeTask, 5000);
        }
        super.onResume();
        Log.d(TAG, "onResume() called");
    }

    public void reStartTimeTask() {
        // Removing the callback before posting keeps at most one mTimeTask pending. The clock is
        // reset so the idle period counts from now.
        mTimeHandler.removeCallbacks(mTimeTask);
        lastUpdateTime = System.currentTimeMillis();
        mTimeHandler.postDelayed(mTimeTask, 1000);
    }

    /**
     * 需要验证登录密码时调用
     */
    protected void needLoginPwdValidate() {
    }

    /**
     * 跳转动画选择的activity，带切换动画
     *
     * @param cls 被跳转的activity
     * @param obj 被点击的要做动画的view
     */
    public void jump2Activity(Class<?> cls, View obj) {
        // Uses colorAnim as the ripple colour.
        jump2Activity(cls, obj, getResources().getColor(R.color.colorAnim));
    }

    /**
     * 跳转动画选择的activity，带切换动画
     *
     * @param cls   被跳转的activity
     * @param obj   被点击的要做动画的view
     * @param color      动画颜色值
     */
    public void jump2Activity(Class<?> cls, View obj, int color) {
        int[] location = new int[2];
        // getLocationOnScreen gives the view's top-left corner. Only x moves to the horizontal
        // centre: a view at (100, 400) that is 200 wide gives (200, 400).
        obj.getLocationOnScreen(location);
        // 以view的水平中心作为动画起点
        location[0] += obj.getWidth() / 2;
        jump2Activity(cls, location, color);
    }

    /**
     * 跳转动画选择的activity，带切换动画
     *
     * @param cls        被跳转的activity
     * @param locations  跳转动画起点的x，y坐标集合
     * @param color      动画颜色值
     */
    public void jump2Activity(Class<?> cls, int[] locations, int color) {
        // locations needs at least two elements here, and the opened page animates only if it
        // receives exactly two.
        child.setPoint(new PointF(locations[0], locations[1]));
        Intent it = new Intent(getApplicationContext(), cls);
        it.putExtra("location", locations);
        it.putExtra("color", color);
        if (userInfoSave.noDefaultAnimation) {
            overridePendingTransition(0, 0);
        }
        // Request code 153 is what onActivityResult matches to play the closing ripple.
        startActivityForResult(it, 153);
        Log.e(TAG, "locations:" + locations);
        Log.e(TAG, "color:" + color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including other request codes, calls end(), which makes this page's
        // content visible again.
        if (requestCode == 153 && resultCode == Activity.RESULT_OK && data != null) {
            int[] locations = data.getIntArrayExtra("location");
            int color = data.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
            // A zero colour or missing location returns without calling end(), leaving the
            // content's alpha as it was.
            if (color == 0 || locations == null || child == null) return;
            child.setVisibility(View.VISIBLE);
            try {
                // Hides this page's content while the ripple shrinks back to the returned point;
                // end() restores it when the animation finishes.
                ViewGroup vg = (ViewGroup) mLayout.getChildAt(1);
                vg.setAlpha(0f);
                child.setVisibility(View.VISIBLE);
                child.setPoint(new PointF(locations[0], locations[1]));
                child.stopAnimator(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else end();
    }

    /**
     * Created during field initialisation on the thread that builds the activity, so its tasks run
     * on that thread's Looper.
     */
    private Handler mTimeHandler = new Handler();
    /**
     * Reposts itself every second while isTimeValidate holds; once the flag is false it stops
     * until reStartTimeTask runs. With frontDeskStayTime 300, it fires after 300000 ms without
     * interaction, then zeroes the clock so it cannot fire again until the next touch or key
     * stamps a new time.
     */
    private Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            if (userInfoSave.isTimeValidate) {
                System.out.println("lastUpdateTime:" + lastUpdateTime);
                System.out.println("currentTimeMillis - lastUpdateTime:" + (System.currentTimeMillis() - lastUpdateTime));
                if (lastUpdateTime != 0 && (System.currentTimeMillis() - lastUpdateTime) >= userInfoSave.frontDeskStayTime * 1000L) {//如果前台无操作的时间超过了允许的时间
                    lastUpdateTime = 0;
                    if (userInfoSave.isLogin) {//如果已登录，需要做登录密码验证
                        userInfoSave.isBackgroundResumeValidate = true;
                        needLoginPwdValidate();
                    } else {
                        userInfoSave.isBackgroundResumeValidate = false;
                    }
                }
                mTimeHandler.postDelayed(mTimeTask, 1000);
            }
        }
    };
    /**
     * 0 means the idle clock is not counting; mTimeTask only measures from non-zero values.
     */
    public long lastUpdateTime;
    /**
     * Set in onStop only when isBackground is true; cleared in onResume once checked, and in
     * onDestroy.
     */
    public long backgroundTime;
    public UserInfoSave userInfoSave;
    public int badgeNum = 0;
    private NetWorkChangeReceiver netWorkChangeReceiver;

    /**
     * 每5秒轮询一次消息。
     */
    private Handler mMsgTimeHandler = new Handler();
    /**
     * Reads the response by position: entry 0 is the flag, 1 a map, 2 a UUID and 3 a message. The
     * list must therefore hold at least four entries.
     */
    private Runnable mMsgTimeTask = new Runnable() {
        @Override
        public void run() {
            new JsonRequest(BaseActivity.this.mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @Override
                public void onSuccess(List<Map<String, Object>> data) {
                    boolean isTimeMsg = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<Boolean>() {
                    });
                    String message = GsonUtil.jsonToObject(StringUtil.toString(data.get(3).get("PV")), new TypeToken<String>() {
                    });
                    if (isTimeMsg) {
                        Map<String, Object> dataMap = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<Map<String, Object>>() {
                        });
                        String otherUUID = GsonUtil.jsonToObject(StringUtil.toString(data.get(2).get("PV")), new TypeToken<String>() {
                        });
                        // True only when the user is logged in and the server reports a non-empty
                        // UUID that differs from this device's UUID.
                        onLogoutResult(userInfoSave.isLogin && StringUtil.isNotEmpty(otherUUID) && !CommonUtil.getUUID(mContext).equals(otherUUID));
                        // Polling continues only while the server flag stays true, or after a
                        // timeout. A false flag stops it until onResume posts it again; so does an
                        // answer that arrives after onPause.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            mMsgTimeHandler.removeCallbacks(mMsgTimeTask);
                            mMsgTimeHandler.postDelayed(mMsgTimeTask, 5000);
                        }
                    }
                }

                @Override
                public void onTimeout() {
                    // On a timeout, another poll is scheduled 5 seconds later, but only while the
                    // page is resumed.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        mMsgTimeHandler.removeCallbacks(mMsgTimeTask);
                        mMsgTimeHandler.postDelayed(mMsgTimeTask, 5000);
                    }
                }
            });
        }
    };

    /**
     * 当有被其他设备登录时
     */
    protected void onLogoutResult(boolean needAnother) {

    }

    /**
     * Called for each broadcast the receiver reports; the default does nothing.
     */
    protected void onNetWorkChangeResult(int netType, boolean hasNet) {

    }

    protected void onSMSResult(String sms) {

    }

    @Override
    protected void onDestroy() {
        // Closes the dialog, stops both timers and unregisters the receiver registered in
        // onCreate, so none of them outlive the activity.
        hideProgress();
        WhawkApplication.application.destroyJsonRequest(this);
        unregisterReceiver(netWorkChangeReceiver);
        backgroundTime = 0;
        lastUpdateTime = 0;
        mTimeHandler.removeCallbacks(mTimeTask);
        mMsgTimeHandler.removeCallbacks(mMsgTimeTask);
        super.onDestroy();
        Log.d(TAG, "onDestroy() called");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart() called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        lastUpdateTime = 0;
        mTimeHandler.removeCallbacks(mTimeTask);
        mMsgTimeHandler.removeCallbacks(mMsgTimeTask);
        Log.d(TAG, "onStop() called");
        // backgroundTime is set only when the process has left the foreground or the screen is
        // off, so a move between this app's own pages does not start the background clock.
        if (isBackground()) {
            backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void end() {
        // Ripple callback. A child count of 2 means the ripple layer plus content, and the content
        // is made fully visible.
        if (mLayout.getChildCount() == 2) {
            try {
                final ViewGroup vg = (ViewGroup) mLayout.getChildAt(1);
                vg.setAlpha(1f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断app是否在后台
     *
     * @return
     */
    public boolean isBackground() {
        // Returns true if this process's importance is not FOREGROUND or the screen is off.
        // Returns false if the process is not found in the list.
        PowerManager pManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pManager.isScreenOn();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(mContext.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || !isScreenOn) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public static final float SCALE = 0.9375f;

    /**
     * 当地图初始化时
     */
    protected void initAMap(Bundle savedInstanceState) {

    }


}
