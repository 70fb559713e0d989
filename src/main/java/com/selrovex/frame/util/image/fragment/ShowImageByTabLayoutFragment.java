/*
 * Hosts a swipeable pager of ImageDetailByTabLayoutFragment pages for one titled image list, taken
 * from the static ShowImageByTabLayoutActivity.datas by the TITLE argument and opened at the
 * 1-based PAGE argument. onCreate runs initVar, which needs the Activity stored by onAttach and
 * non-null arguments. onCreateView runs initView, which sets up the ImageLoader singleton and the
 * adapter, and then loadData, which restores a saved position and attaches the page listener.
 * Whenever this fragment becomes visible or a page is selected, it writes an "index / total" label
 * into the activity's static page view, but only while the activity's title view shows this
 * fragment's title. The scroll listener also passes the current swipe direction to
 * CustomImagePager.
 */
package com.selrovex.frame.util.image.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrovex.frame.R;
import com.selrovex.frame.component.CustomImagePager;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.image.ShowImageByTabLayoutActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片查看器通用部分
 */
public class ShowImageByTabLayoutFragment extends Fragment {

    /**
     * Argument keys. PAGE is a 1-based start page, and TITLE is the title that selects the
     * image list.
     */
    public final static String PAGE = "now";
    /**
     * Both keys are read in initVar.
     */
    public final static String TITLE = "title";

    /**
     * One map per image, each turned into one page by the adapter. It is an empty list when the
     * activity has no list for this title.
     */
    public List<Map<String, Object>> datas;
    public List<String> notes;

    private Context mContext;
    private Activity mAct;
    private CustomImagePager mCustomImagePager = null;
    private ImageLoaderConfiguration.Builder builder = null;
    /**
     * Holds the 0-based page after initVar, despite the initial value of 1.
     */
    private int pagerPosition = 1;
    private String title;

    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Holds the pixel offset from the previous scroll event. The initial -1 makes the first
     * non-zero offset count as a rightward scroll.
     */
    private int lastValue = -1;
    private boolean isLeft = true;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mAct = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept so that loadData, which runs later inside onCreateView, can restore the saved page.
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);

        notes  = new ArrayList<>();

        initVar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_showimage_tablayout, container, false);

        initView(view);
        loadData();
        // Set only once the view exists, so visibility hints that arrive earlier are ignored.
        mIsViewCreated = true;
        return view;
    }

    /**
     * 当前所在的Fragment of ViewPager是否是显示的状态
     */
    private boolean isVisible = false;
    /**
     * fragment视图是否已创建
     */
    private boolean mIsViewCreated = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!mIsViewCreated) return;
        if (getUserVisibleHint()) {
            if (!isVisible) {
                isVisible = true;
                onVisible();
            }
        } else {
            if (isVisible) {
                isVisible = false;
                onInvisible();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void onVisible() {
        // Only the part of the title before the first "(" is compared, e.g. a title of "Photos(3)"
        // matches the title text "Photos". The label looks up indexDatas with the key title plus
        // page, e.g. "Photos(3)2", adds 1, and divides by the number of entries in indexDatas, so
        // a stored index of 5 shows as "6 / total".
        if(StringUtil.isNotEmpty(title) && ShowImageByTabLayoutActivity.tv_image_title.getText().toString().equals(title.split("[(]")[0]))
            ShowImageByTabLayoutActivity.tv_image_page.setText((ShowImageByTabLayoutActivity.indexDatas.get(title + pagerPosition) +1) + " / " + ShowImageByTabLayoutActivity.indexDatas.size());
    }


    private void onInvisible() {
    }

    /**
     * Needs the view to exist, because mCustomImagePager is only assigned in initView.
     */
    public void reset(int position){
        this.pagerPosition = position;
        mCustomImagePager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("--Base onResume");
        // On resume, the page label is refreshed whenever the fragment is added and not hidden,
        // whatever the visibility hint says.
        if (isAdded() && !isHidden()) {
            onVisible();
            isVisible = true;
        }
    }

    @Override
    public void onPause() {
        System.out.println("--Base onPause");
        if (isVisible() || isVisible) {
            onInvisible();
            isVisible = false;
        }
        super.onPause();
    }

    /**
     * 用来实现在某个Activity中有多个fragment时来控制各自的显示与隐藏
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("--Base onHiddenChanged:"+hidden);
        if (!hidden) {
            onVisible();
            isVisible = true;
        } else {
            onInvisible();
            isVisible = false;
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by loadData when the view is created again.
        outState.putInt(STATE_POSITION, pagerPosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that visibility hints received while no view exists do nothing until
        // onCreateView runs again.
        mIsViewCreated = false;
    }

    private void initVar() {

        mCustomProgressDialog = LoadProgress.createDialog(mAct);
        mCustomProgressDialog.setCancelable(false);

        StatusBarUtil.setTransparentForImageView(mAct, null);

        // Converts the 1-based PAGE argument to a pager index. A missing PAGE defaults to 1, which
        // becomes page 0.
        pagerPosition = getArguments().getInt(PAGE, 1) - 1;
        title = getArguments().getString(TITLE);

        // The static map in the activity is keyed by title, so two fragments with the same TITLE
        // share one list.
        datas = ShowImageByTabLayoutActivity.datas.get(title);
        if(datas == null)
            datas = new ArrayList<>();

        Log.d("TAG", "pagerPosition = " + pagerPosition);
    }

    private void loadData() {

        // The listener is attached before setCurrentItem, so moving to a page other than the
        // current one also runs onPageSelected and refreshes the label.
        mCustomImagePager.setOnPageChangeListener(onPageChange);
        if (mSavedInstanceState != null)
            pagerPosition = mSavedInstanceState.getInt(STATE_POSITION);
        mCustomImagePager.setCurrentItem(pagerPosition);

    }

    @SuppressLint("SetTextI18n")
    private void initView(View view) {
        mCustomImagePager = (CustomImagePager) view.findViewById(R.id.activity_showimage_imagepager);

        // Unlike onVisible, title is used here without a check, so TITLE must be supplied.
        if(ShowImageByTabLayoutActivity.tv_image_title.getText().toString().equals(title.split("[(]")[0]))
            ShowImageByTabLayoutActivity.tv_image_page.setText((ShowImageByTabLayoutActivity.indexDatas.get(title + pagerPosition) +1) + " / " + ShowImageByTabLayoutActivity.indexDatas.size());

        // Lower-priority threads, one cached size per image in memory, MD5-named disc cache files,
        // and LIFO order, so the most recently requested page loads first.
        builder = new ImageLoaderConfiguration.Builder(mAct)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());

        // The child fragment manager makes each page belong to this fragment.
        // FragmentStatePagerAdapter saves the state of pages that leave the screen and rebuilds
        // them later.
        mCustomImagePager.setAdapter(new ImagePagerAdapter(getChildFragmentManager()));
    }

    private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //position:当前的页面
            //positionOffset:Value between [0.0f,1.0f]
            //positionOffsetPixels：The number of pixels offset from the left edge of this page

            if (positionOffset != 0) {
                // A growing pixel offset sets isLeft to true and a shrinking or equal one sets it
                // to false. For example, 10 then 40 gives true, while 40 then 20 gives false.
                if (lastValue >= positionOffsetPixels) {
                    // Scrolling left
                    isLeft = false;
                } else if (lastValue < positionOffsetPixels) {
                    // Scrolling right
                    isLeft = true;
                }

                mCustomImagePager.setDirection(isLeft);
            }
            // Updated even when the offset is zero, so a settled page resets the comparison base
            // to 0.
            lastValue = positionOffsetPixels;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPageSelected(int position) {
            // Kept in sync so that saved state and the later page labels use the page the user is
            // looking at.
            pagerPosition = position;
            if(ShowImageByTabLayoutActivity.tv_image_title.getText().toString().equals(title.split("[(]")[0]))
                ShowImageByTabLayoutActivity.tv_image_page.setText((ShowImageByTabLayoutActivity.indexDatas.get(title + pagerPosition) +1) + " / " + ShowImageByTabLayoutActivity.indexDatas.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (datas == null) ? 0 : datas.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new detail fragment built from that position's map in datas.
            return ImageDetailByTabLayoutFragment.newInstance(datas.get(position));
        }
    }

    /**
     * Stored in onCreate and read only in loadData.
     */
    private Bundle mSavedInstanceState = null;
    private LoadProgress mCustomProgressDialog = null;

}
