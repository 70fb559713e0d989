/*
 * Runs the launch screen: a welcome view held for a short countdown, a guide pager shown once, and
 * a consent dialog for the user agreement and privacy policy. init() starts the countdown and,
 * while consent is not stored under "noShowAgreement", registers this activity as the UpdateUtil
 * listener; doNext() then opens the consent dialog. When the countdown reaches zero the welcome
 * view fades out, and either the guide appears (first run, tracked by "noShowGuide") or the
 * activity moves on to MainTabActivity. The ad image, skip and start buttons only navigate when
 * consent is stored and isNoAgree is still false.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.UpdateUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Inject(R.layout.a_main)
public class MainActivity extends ClickActivity implements UpdateUtil.UpdateListener {
    //用户引导页资源
    private final int[] guideImageIds = new int[]{
            R.mipmap.ic_launcher,
            R.mipmap.ic_launcher,
    };

    /**
     * Parallel to guideImageIds: initWithPageGuideMode reads guideTitles[i] and guideContents[i]
     * for each image index, so both arrays need at least as many entries as there are images.
     */
    private final String[] guideTitles = new String[]{
            "",
            "",
    };

    private final String[] guideContents = new String[]{
            "",
            "",
    };


    @Inject(R.id.welcome_container)
    private FrameLayout fl_welcome_container;

    @Inject(value = R.id.adImage, click = true)
    private ImageView iv_adImage;

    @Inject(value = R.id.skip, click = true)
    private TextView tv_skip;
    @Inject(R.id.welcom_place)
    private TextView tv_welcom_place;
    @Inject(R.id.guide_container)
    private View guide_container;
    @Inject(R.id.viewpager)
    private ViewPager viewPager;
    @Inject(R.id.point_group)
    private LinearLayout pointGroup;//用于显示圆点的组件
    @Inject(value = R.id.start, click = true)
    private Button btn_start;
    /**
     * cancelWelTimer sets both of these to null, so calling it again from a click, the countdown
     * or onDestroy does nothing.
     */
    private Timer welTimer;
    private TimerTask welTimerTask;

    private long welTotalTime = 2;//默认页面停留秒数
    /**
     * Starts at 0 to match the first dot, which initWithPageGuideMode marks as selected.
     */
    private int lastPosition;//记录上一次点的位置
    /**
     * Both agreement links use this one field, so the one-second lockout applies across taps on
     * either link.
     */
    private long lastClickTime = 0;//记录上一次点击时间

    private boolean isDoNext;
    /**
     * Set to true when the consent dialog opens, and nothing here sets it back. While it is true,
     * neither the buttons nor the countdown navigate; the dialog's confirm button calls next()
     * itself.
     */
    private boolean isNoAgree;


    private UpdateUtil util = new UpdateUtil(this);
    private static final String agreementContent = "为了提供更好的服务，软件需要连接网络权限，请仔细阅读《用户协议》和《隐私政策》，同意后可继续使用。";
    private static final String keyWord1 = "《用户协议》";
    private static final String keyWord2 = "《隐私政策》";
    /**
     * Reused across dialogs; setSpannable clears it first so the text is not appended twice.
     */
    private SpannableStringBuilder spannable = new SpannableStringBuilder();
    private int startIndex1, endIndex1, startIndex2, endIndex2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tv_welcom_place is used a few lines below, so it must already be bound when
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);       //设置全屏

        // finish() does not return from onCreate, so the lines below still run.
        if (!isTaskRoot()) {//判断当前activity是不是所在任务栈的根
            finish();
        }
        String appName = mContext.getString(R.string.app_name);
        Log.d("MainActivity", "onCreate: " + appName);
        // The welcome text turns red only when the app name resource equals this exact string.
        if (appName.equals("鹤易登")) {
            Log.d("MainActivity", "onCreate2: " + appName);
            tv_welcom_place.setTextColor(Color.RED);
        }
    }

    @Override
    protected void init() {
        // The update check and listener are set up only until consent is stored, but the countdown
        // starts in either case.
        if (!userInfoSave.getBoolean("noShowAgreement")) {
            util.setUpdateListener(this);
            util.update(false);
        }
        welCountDown();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.adImage:
                // Stopping the countdown first keeps its zero tick from also calling next() after
                // this activity has already left. MainTabActivity receives an empty "adUrl" extra.
                if (userInfoSave.getBoolean("noShowAgreement") && !isNoAgree) {
                    cancelWelTimer();
                    MainTabActivity.tabId = 0;
                    Intent intent = new Intent(mContext, MainTabActivity.class);
                    intent.putExtra("adUrl", "");
                    startActivity(intent);
                    isDoNext = true;
                    finish();
                }
                break;
            case R.id.skip:
                // Here isDoNext is set after next() has already called finish(). The flag is not
                // read anywhere in this code.
                if (userInfoSave.getBoolean("noShowAgreement") && !isNoAgree) {
                    cancelWelTimer();
                    next();
                    isDoNext = true;
                }
                break;
            case R.id.start:
                // No timer cancel here: the guide, which holds this button, appears only after the
                // countdown reached zero and cancelled the timer.
                if (userInfoSave.getBoolean("noShowAgreement") && !isNoAgree) {
                    next();
                }
                break;
        }
    }

    private void next() {
        // Resets the static MainTabActivity.tabId to 0 before the jump, and then closes the launch
        // screen.
        MainTabActivity.tabId = 0;
        jump2Activity(MainTabActivity.class);

        finish();
    }

    private void setSpannable() {
        // The keyword positions come from indexOf on the fixed text, which contains each keyword
        // once. Each end index is the start plus the keyword length of 6 characters, and
        // SPAN_EXCLUSIVE_EXCLUSIVE covers exactly that range.
        spannable.clear();
        spannable.append(agreementContent);
        startIndex1 = agreementContent.indexOf(keyWord1);
        endIndex1 = startIndex1 + keyWord1.length();
        startIndex2 = agreementContent.indexOf(keyWord2);
        endIndex2 = startIndex2 + keyWord2.length();

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // When the service URL is still empty, the tap loads the config URLs instead of
                // opening the page, so the user must tap again afterwards.
                if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                    LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, null);
                } else {
                    long currentTime = System.currentTimeMillis();
                    // lastClickTime is updated even when a tap is ignored, so rapid taps keep
                    // extending the lockout. Example: taps at 0, 600 and 1300 ms open the page
                    // only once, because 1300 − 600 is less than 1000.
                    if (currentTime - lastClickTime >= 1000) {//1s内只能点击一次
                        // The page address is passed through the static WebActivity.url before the
                        // start. This link sends ct=103121, and the privacy link below sends
                        // ct=103120.
                        WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=103121";
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("isLocalTitle", true);
                        startActivity(intent);
                    }
                    lastClickTime = currentTime;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4998e8"));
                ds.setUnderlineText(true);
            }
        }, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                    LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, null);
                } else {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime >= 1000) {//1s内只能点击一次
                        WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=103120";
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("isLocalTitle", true);
                        startActivity(intent);
                    }
                    lastClickTime = currentTime;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4998e8"));
                ds.setUnderlineText(true);
            }
        }, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void doBefore() {
        isNoAgree = true;
        setSpannable();
        // "Don't agree" stores false and exits the whole application. "Agree" stores true and
        // moves on through next().
        PopDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示").setContentMovementMethod().setContentText(spannable).setCancelText("不同意").setConfirmText("同意").showCancelButton(true).setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                userInfoSave.putBoolean("noShowAgreement", false);
                WhawkApplication.application.exit();
            }
        }).setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                userInfoSave.putBoolean("noShowAgreement", true);
                next();
            }
        }).showDialog();
    }

    @Override
    public void doNext() {
        if (!userInfoSave.getBoolean("noShowAgreement")) {
            // The flag is stored as accepted only by the confirm button. The cancel button writes
            // it back to false and exits, so refusing leaves the agreement pending for the next
            // launch.
            doBefore();
        }
    }

    @Override
    public void updateUI() {
    }

    private void welCountDown() {
        welTimer = new Timer(true);
        // The task runs at once and decrements on its first tick, so the stored 2 becomes 3 here.
        // It then counts 2 at 0 s, 1 at 1 s and 0 at 2 s, so the welcome view stays for about two
        // seconds.
        welTotalTime += 1;
        welTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs the task on its own daemon thread, so the view changes are posted to
                // the UI thread.
                runOnUiThread(new Runnable() {  //界面操作放到主线程执行
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void run() {
                        welTotalTime--;
                        Log.d("启动页", StringUtil.toString(welTotalTime) + "s跳过");
                        if (welTotalTime == 0) {
                            cancelWelTimer();
                            // Fades the welcome view out over 300 ms and hides it once the fade
                            // ends.
                            fl_welcome_container.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    fl_welcome_container.setVisibility(View.GONE);
                                    if (!userInfoSave.getBoolean("noShowGuide")) {
                                        // The flag is stored before the guide is shown, so the
                                        // guide appears on the first run only.
                                        userInfoSave.putBoolean("noShowGuide", true);
                                        guide_container.setVisibility(View.VISIBLE);
                                        Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                                        guide_container.startAnimation(fadeIn);
                                        initWithPageGuideMode();
                                    }
                                }
                            });
                            // This check runs right after the fade starts, before onAnimationEnd
                            // stores "noShowGuide". On the first run it is still false, so the
                            // guide shows and there is no jump. On later runs next() is called
                            // while the fade is still running.
                            if (userInfoSave.getBoolean("noShowGuide") && userInfoSave.getBoolean("noShowAgreement") && !isNoAgree) {
                                next();
                            }
                        }
                    }
                });
            }
        };
        welTimer.schedule(welTimerTask, 0, 1000);
    }

    //用每个图片view作为一页内容，初始化
    private void initWithPageGuideMode() {
        List<View> views = new ArrayList<>();
        // Builds one page and one indicator dot for each image in guideImageIds.
        for (int i = 0; i < guideImageIds.length; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_guide, null, false);
            ImageView ivGuide = v.findViewById(R.id.guide);
            TextView tvTitle = v.findViewById(R.id.title);
            TextView tvContent = v.findViewById(R.id.content);
            ImageView leftPoint = v.findViewById(R.id.leftPoint);
            ImageView rightPoint = v.findViewById(R.id.rightPoint);
            // Each page also has its own two-dot indicator. Page 0 lights the left dot and any
            // other page lights the right one, which matches a two-page guide.
            if (i == 0) {
                leftPoint.setBackgroundResource(R.drawable.guide_point_selected);
                rightPoint.setBackgroundResource(R.drawable.guide_point_unselected);
            } else {
                leftPoint.setBackgroundResource(R.drawable.guide_point_unselected);
                rightPoint.setBackgroundResource(R.drawable.guide_point_selected);
            }
            ivGuide.setImageResource(guideImageIds[i]);
            tvTitle.setText(guideTitles[i]);
            tvContent.setText(guideContents[i]);
            views.add(v);


            //往LinearLayout添加圆点
            ImageView view = new ImageView(this);
            //设置控件的宽高，因为这些控件是要在代码里动态添加的，所以它的宽高要我们在代码里指定
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(NumberUtil.dip2px(mContext, 30), NumberUtil.dip2px(mContext, 5));
            // These dots are 30×5 dp. Only the first dot gets a 10 dp right margin, which spaces
            // the first two.
            if (i == 0) {//默认第一个选中
                params.rightMargin = NumberUtil.dip2px(this, 10);
                view.setBackgroundResource(R.drawable.guide_point_selected);
            } else
                view.setBackgroundResource(R.drawable.guide_point_unselected);
            //给当前View设置他的宽高
            view.setLayoutParams(params);//注意：一定要 view.setLayoutParams(params);
            pointGroup.addView(view);
        }
        //设置适配器
        MyPagerAdapter adapter = new MyPagerAdapter(views);
        viewPager.setAdapter(adapter);
        // The adapter also serves as the page-change listener, so it can update the start button
        // and the dot row.
        viewPager.setOnPageChangeListener(adapter);
    }

    private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<View> mViewList;

        MyPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the right
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            System.out.println("instantiateItem ::" + index);
            // Pages are reused from the prebuilt list rather than inflated again; destroyItem only
            // removes the same view from the container.
            container.addView(mViewList.get(index), 0);
            return mViewList.get(index);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("destroyItem ::" + position);
            container.removeView(mViewList.get(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The start button shows only on the last page. With two images, that is position 1.
            if (position == mViewList.size() - 1) {
                btn_start.setVisibility(View.VISIBLE);
            } else {
                btn_start.setVisibility(View.GONE);
            }
            // Example: a swipe from page 0 to page 1 selects dot 1, clears dot 0, and lastPosition
            // becomes 1.
            pointGroup.getChildAt(position).setBackgroundResource(R.drawable.guide_point_selected);
            pointGroup.getChildAt(lastPosition).setBackgroundResource(R.drawable.guide_point_unselected);
            lastPosition = position;
        }
    }

    /**
     * Cancels both the timer and its task, then clears the references.
     */
    private void cancelWelTimer() {
        if (welTimer != null) {
            welTimer.cancel();
            welTimer = null;
        }
        if (welTimerTask != null) {
            welTimerTask.cancel();
            welTimerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further tick is posted for this finished activity.
        cancelWelTimer();
    }
}
