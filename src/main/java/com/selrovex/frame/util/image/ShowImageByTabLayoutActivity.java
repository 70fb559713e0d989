/*
 * Shows categorised images as one tab per key of the static datas map. Each tab is a
 * ShowImageByTabLayoutFragment built up front with its title and page 1 in its arguments, and the
 * LinkedHashMap keeps tab order equal to insertion order. Callers fill datas and indexDatas before
 * starting the activity. The title and page TextViews are static so the pages can write into them.
 * The header title is the tab key with everything from the first "(" removed, and a page change
 * updates it and calls onVisible on that page if its view exists.
 */
package com.selrovex.frame.util.image;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.image.fragment.ShowImageByTabLayoutFragment;
import com.selrovex.frame.util.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类查看图片：每个标签一类图片（ShowImageByTabLayoutFragment），启动前设置静态数据：
 * datas（标签标题 -> 该类图片，标题可带"(n)"后缀），indexDatas（标题+类内序号 -> 在全部图片中的序号），
 * 每张图片的Map中picUrl为地址，picType为ImageUtil.ImageType。
 */
public class ShowImageByTabLayoutActivity extends FragmentActivity {

    public static String picUrl = "picUrl";
    public static String picType = "picType";
    /**
     * Static and shared by every instance; its contents stay after the activity finishes until a
     * caller clears them.
     */
    public static Map<String, List<Map<String, Object>>> datas = new LinkedHashMap<>();
    public static Map<String, Integer> indexDatas = new LinkedHashMap<>();
    /** 当前标签标题（不含"(n)"） */
    public static TextView tv_image_title;
    /** 当前图片序号 "n / 总数" */
    public static TextView tv_image_page;

    /** 标题栏，点击图片时显示/隐藏 */
    public View ll_total_title_container;

    /**
     * titles and fragments are parallel lists: index i in each belongs to tab i.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<ShowImageByTabLayoutFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show_by_tablayout);
        ll_total_title_container = findViewById(R.id.image_total_title_container);
        tv_image_title = (TextView) findViewById(R.id.image_title);
        tv_image_page = (TextView) findViewById(R.id.image_page);
        XTabLayout tabLayout = (XTabLayout) findViewById(R.id.image_tab_layout);
        ViewPager pager = (ViewPager) findViewById(R.id.image_tab_pager);

        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A snapshot of the keys taken in onCreate; entries added to datas afterwards do not
        // create tabs.
        titles.addAll(datas.keySet());
        for (String title : titles) {
            ShowImageByTabLayoutFragment fragment = new ShowImageByTabLayoutFragment();
            Bundle args = new Bundle();
            // Every tab starts at its first image.
            args.putInt(ShowImageByTabLayoutFragment.PAGE, 1);
            args.putString(ShowImageByTabLayoutFragment.TITLE, title);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // 标题要在各页的视图生成之前设置，页面据此显示序号
        if (!titles.isEmpty()) {
            // Splitting on "(" turns "Photos(12)" into "Photos". A key without "(" is kept whole,
            // while a key starting with "(" yields an empty title.
            tv_image_title.setText(titles.get(0).split("[(]")[0]);
        }

        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tv_image_title.setText(titles.get(position).split("[(]")[0]);
                ShowImageByTabLayoutFragment fragment = fragments.get(position);
                // onVisible is skipped for a page whose view has not been created yet.
                if (fragment.getView() != null) {
                    fragment.onVisible();
                }
            }
        });
        // Unselected tab text is grey and the selected tab is white.
        tabLayout.setTabTextColors(Color.parseColor("#bbbbbb"), Color.WHITE);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // Called after the adapter is set, so the tabs are built from getPageTitle, which shows
        // the full key including any "(n)" suffix.
        tabLayout.setupWithViewPager(pager);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in onCreate for this position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
