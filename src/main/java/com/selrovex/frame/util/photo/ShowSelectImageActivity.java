/*
 * Shows a full-screen pager of images, one ImageDetailFragment per map in the static datas list,
 * with a checkbox that marks the current page in the shared Utility.mSelectTemp map keyed by page
 * position. The title shows the page position out of the total when count is 0, and otherwise the
 * number of marked pages out of count. Every checkbox change sends a broadcast so the selection
 * screen can refresh its title. onCreate must run initVar before initView, which reads count and
 * pagerPosition, and initView before loadData, which needs the pager.
 */
package com.selrovex.frame.util.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.component.CustomImagePager;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.util.image.ImageDetailFragment;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShowSelectImageActivity extends FragmentActivity {
    public static String picUrl = null;
    public static String picType;
    private static final String STATE_POSITION = "STATE_POSITION";
    private CustomImagePager mCustomImagePager = null;
    private ImageLoaderConfiguration.Builder builder = null;

    /**
     * The launching code fills this before start. initView calls datas.size(), so a null list
     * fails there, while the adapter treats null as zero pages.
     */
    public static List<Map<String, Object>> datas;

    /**
     * Zero-based once initVar has run.
     */
    private int pagerPosition = 1;
    public static List<String> notes;         //图片说明内容，与URL一一对应
    /**
     * 0 means there is no limit on marked pages, and the title shows the position instead.
     */
    public int count;
    private CheckBox right_cb;
    /**
     * Recounted from mSelectTemp by counting the true values after each page change and each
     * checkbox change.
     */
    public int selected;
    private TextView textView;
    private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPageSelected(int position) {

            int i;
            int num = 0;
            for (i = 0; i < Utility.mSelectTemp.size(); i++) {
                if (Utility.mSelectTemp.valueAt(i))
                    num++;
            }
            selected = num;
            pagerPosition = position;
            if (count == 0) {
                // Position 0 of five images shows "1 / 5".
                textView.setText(pagerPosition + 1 + " / " + datas.size());  // 显示当前图片序号和图片总数
            } else {
                textView.setText(selected  + " / " + count); //显示已选图片数和最多可选数

            }
            Log.d("ShowSelectImageActivity", "Utility.mSelectTemp.size():" + Utility.mSelectTemp.size());
            // setChecked calls the checkbox listener only when the state actually changes, so
            // syncing to an equal state sends no broadcast.
            if ((Utility.mSelectTemp != null) && (Utility.mSelectTemp.size() <= datas.size())) {
                right_cb.setChecked(Utility.mSelectTemp.get(pagerPosition));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private Bundle mSavedInstanceState = null;
    private LoadProgress mCustomProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept so that loadData, which runs after initView, can restore the saved page.
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_show_image);
        // A new empty list on each creation, so notes from an earlier screen do not carry over.
        notes = new ArrayList<>(); //图片说明
        initVar();
        initView();
        loadData();
    }

    /**
     * 初始化变量
     */
    private void initVar() {
        mCustomProgressDialog = LoadProgress.createDialog(this);
        mCustomProgressDialog.setCancelable(false);
        // The "now" extra is one-based: now=3 gives page 2, and a missing extra gives page 0.
        pagerPosition = this.getIntent().getIntExtra("now", 1) - 1;
        count = this.getIntent().getIntExtra("count", 0);
        Log.d("TAG", "pagerPosition = " + pagerPosition);
    }

    /**
     * 加载图片
     */
    private void loadData() {
        /** 监听滑动时的操作 */
        mCustomImagePager.setOnPageChangeListener(onPageChange);
        // A saved position from a recreated activity overrides the one taken from the intent.
        if (mSavedInstanceState != null) {
            pagerPosition = mSavedInstanceState.getInt(STATE_POSITION);
        }
        /** 载入指定的图片 */
        mCustomImagePager.setCurrentItem(pagerPosition);
    }


    @SuppressLint("SetTextI18n")
    private void initView() {
        mCustomImagePager = (CustomImagePager) super.findViewById(R.id.activity_showimage_imagepager);
        textView = (TextView) findViewById(R.id.tv_title);
        // Same title rules as onPageSelected, applied once before any page change.
        if (count == 0) {
            textView.setText(pagerPosition + 1 + " / " + datas.size());
        } else {
            int num = 0;
            int i;
            for (i = 0; i < Utility.mSelectTemp.size(); i++) {
                if (Utility.mSelectTemp.valueAt(i))
                    num++;
            }
            selected = num;
            textView.setText(selected + " / " + count);
        }


        right_cb = (CheckBox) findViewById(R.id.right_cb);
        right_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The current page's new state is stored before counting, so the total includes
                // this tick.
                Utility.mSelectTemp.put(pagerPosition, isChecked);
                int num = 0;
                int i;
                for (i = 0; i < Utility.mSelectTemp.size(); i++) {
                    if (Utility.mSelectTemp.valueAt(i))
                        num++;
                }
                selected = num;
                // Keeps the marked total at most count. With count 3, a fourth tick gives 4 > 3,
                // so it is undone and the title shows "3 / 3". The uncheck re-enters this listener
                // with false before the toast shows. count 0 has no cap and keeps the position
                // title.
                if (count > 0 && selected > count) {
                    right_cb.setChecked(false);
                    Toast.makeText(ShowSelectImageActivity.this, "最多选择" + count + "张图片", Toast.LENGTH_LONG).show();
                    // Stores false for this page again after the re-entrant call, so the map ends
                    // with the page unmarked.
                    Utility.mSelectTemp.put(pagerPosition, false);
                    textView.setText(count + " / " + count);
                } else if (count > 0) {
                    textView.setText(selected + " / " + count); //显示已选图片数和最多可选数
                }

                //发送广播，更改选图页面title
                Intent intent = new Intent("cn.cqspw.photo.select");
                // This is also sent by the re-entrant uncheck, so a tick rejected by the cap sends
                // two broadcasts.
                intent.putExtra("isSelf", 3);
                ShowSelectImageActivity.this.sendBroadcast(intent);

            }
        });

        // Runs after the listener is attached, so a page stored as checked triggers that listener
        // once on open.
        if ((Utility.mSelectTemp != null) && (Utility.mSelectTemp.size() <= datas.size())) {
            right_cb.setChecked(Utility.mSelectTemp.get(pagerPosition));
        }

        /** 点击返回按钮时调用 */
        findViewById(R.id.nav_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View back_bt_v) {
                        finish();
                    }
                });

        // The global ImageLoader is configured before the adapter is set, which is before any page
        // fragment is created.
        builder = new ImageLoaderConfiguration
                .Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2) //加载图片的线程优先级
                .denyCacheImageMultipleSizesInMemory()  //不在内存中缓存同一图片的多种尺寸
                .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 设置缓存文件的名字
                .tasksProcessingOrder(QueueProcessingType.LIFO); // 设置图片下载和显示的工作队列排序
        ImageLoader.getInstance().init(builder.build());
        mCustomImagePager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in loadData when the activity is recreated.
        outState.putInt(STATE_POSITION, pagerPosition);
    }

    @Override
    protected void onDestroy() {
        mCustomProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * FragmentStatePagerAdapter keeps only the state of off-screen pages, so large image lists do
     * not keep every fragment alive.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Fragment getItem(int position) {
            // position ranges from 0 to getCount() - 1, so datas must not shrink while the pager
            // is showing.
            Map<String, Object> data = datas.get(position);
            return ImageDetailFragment.newInstance(data);
        }

    }
}
