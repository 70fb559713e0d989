/*
 * Runs the app's home tab, which loads everything for one company and shows it in a list. The
 * steps go in this order: initPrepare loads the config, initPrepareChild fetches the company list
 * and picks a company, and loadData fetches that company's home page data and fills the banner,
 * function menu and helper cards. prepareLoadData then builds one article tab per article link.
 * The fragment shares state through userInfoSave (serviceUrl, currentCompanyID, homePageInfo,
 * user) and app.lastCompanyInfo, and the click gates and refresh choices read that state. A
 * company change from the picker or from a local broadcast runs loadData again. Scrolling
 * recolours the nav bar and moves the article tab bar between the list header and a fixed
 * container.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.banner.Banner;
import com.selrovex.frame.banner.listener.OnBannerListener;
import com.selrovex.frame.banner.loader.SimpleImageLoder;
import com.selrovex.frame.banner.transformer.DefaultTransformer;
import com.selrovex.frame.component.CustomCanScrollPager;
import com.selrovex.frame.component.CustomRecyclerAdapter;
import com.selrovex.frame.component.CustomViewHolderHelper;
import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SuperSwipeRefreshLayout;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.data.user.APPIndex;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.HomePageInfo;
import com.selrovex.frame.data.user.HomePageModel;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.xtablayout.XTabLayout;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.fragment.ArticleFragment;
import com.selrovex.jzrealestateregistrationapp.utils.CommonBusinessUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DecorateUtil;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.SuperSwipeRefreshLayoutUtils;
import com.selrovex.jzrealestateregistrationapp.utils.ViewPagerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment, though its name says activity: it extends BaseFragment and runs on fragment
 * lifecycle calls such as onAttach, setUserVisibleHint and onDestroy. The banner click callback
 * comes through OnBannerListener and is left empty.
 */
@Inject(R.layout.a_tab1)
public class Tab1Activity extends BaseFragment implements OnBannerListener, OnWheelViewListener {
    private ViewPagerUtil viewPagerUtil;
    /**
     * Host activity, set in onAttach(Activity). The code casts it to BaseActivity and
     * MainTabActivity, so any other host type throws ClassCastException at those casts.
     */
    public Activity mAct;
    private SuperSwipeRefreshLayoutUtils superSwipeRefreshLayoutUtils = new SuperSwipeRefreshLayoutUtils();
    /**
     * Set in onAttach(Context) and used for dp-to-pixel conversion, the status bar height and
     * image loading.
     */
    private Context mContext;
    private TextView tv_helperTitle,tv_more;
    private LinearLayout ll_noData_container,ll_helper_container,ll_function_total_container, ll_function_container,ll_function_child_container,ll_tab_layout_container,ll_checkInPointGroup,ll_navHeader_container;
    private RecyclerView helperRv;
    private CustomRecyclerAdapter<HomePageModel> mHelperAdapter;

    /**
     * A working reference that initPrepareChild sets to a new map for each company; the data that
     * lasts is held in companyInfoMapList.
     */
    public Map<String, Object> companyInfoMap;
    private ArticleFragment articleFragment;
    private Bundle bundle;
    public CustomCanScrollPager pager;
    private CustomCanScrollPager checkInViewPager;
    /**
     * Holds one ArticleFragment per article link and is rebuilt by initFragmentList. PagerAdapter
     * reads it for its page count and its pages, and the tab listener indexes it by tab position.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();

    /**
     * The last page that PagerAdapter.getItem handed out.
     */
    private Fragment mCurrentFragment;
    private FragmentManager childFragmentManager;

    @Inject(R.id.swipe_refresh)
    private SuperSwipeRefreshLayout superSwipeRefreshLayout;
    @Inject(R.id.list_view)
    private ListView listView;
    private WhawkScrollJsonAdapter mAdapter;
    /**
     * Built the first time loadData runs and reused by every later call.
     */
    public JsonRequest getHomePageInfoRequest;
    @Inject(click = true, value = R.id.nav)
    private LinearLayout ll_nav;
    @Inject(R.id.organ)
    private ImageView iv_organ;
    @Inject(R.id.organName)
    public TextView tv_organName;
    /**
     * The copy of the company label inside header1's nav. Every company change sets it together
     * with tv_organName.
     */
    public TextView tv_organNameHeader;
    @Inject(R.id.arrow_d)
    private ImageView iv_arrow_d;
    @Inject(R.id.stateView)
    private View stateView;
    @Inject(R.id.fixedTabLayout)
    private LinearLayout ll_fixedTabLayout;
    private FrameLayout fl_footerTabLayout;
    private XTabLayout tabLayout;
    /**
     * True while tabLayoutView sits in ll_fixedTabLayout, false while it sits in header2's
     * fl_footerTabLayout, which is where it starts.
     */
    private boolean isTabLayoutFixed;
    private View tabLayoutView;

    /**
     * Index of the selected article tab. The tab listener sets it, and the "more" click reads it
     * to choose the article link; it starts at 0.
     */
    private int currentPosition;
    public JsonRequest getCompanyInfoListRequest;
    /**
     * Holds name/code maps built from the company list and feeds the picker. While it is empty,
     * clicks and refresh fetch the company list again instead of acting.
     */
    public List<Map<String, Object>> companyInfoMapList = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;
    /**
     * A copy of the article list used for tab titles. initFragmentList fills it with the same size
     * as mFragmentList.
     */
    private List<HomePageModel> titles;
    private Banner banner;
    private Map<String, Object> image;
    /**
     * The banner entries, rebuilt on each initBanner call.
     */
    private List<Map<String, Object>> images;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Support Fragment.onAttach(Context) calls this overload when the host is an Activity, so both
     * mContext and mAct are set at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    /**
     * Every click except the company picker passes a gate first. With no service URL yet, the
     * config load is retried; with no company chosen or an empty company list, the list is fetched
     * again. In both cases the click itself is dropped. After the gate, each id opens a
     * WebActivity page: the code sets WebActivity's static url to docViewUrl plus a path, then
     * calls jump2Activity.
     */
    @Override
    public void onSingleClick(View view) {
        if (view.getId() != R.id.nav) {
            if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                initPrepare();
                return;
            } else if(StringUtil.isEmpty(userInfoSave.currentCompanyID)||companyInfoMapList.size()==0){
                initPrepareChild();
                return;
            }
        }
        switch (view.getId()) {
            case R.id.nav://选择单位
                // There is nothing to pick until initPrepareChild has filled companyInfoMapList.
                if (companyInfoMapList.size()==0) {
                    return;
                }
                // The shared OptionUtil instance is reset with initData before the current company
                // list is put into it.
                OptionUtil.getInstance().initData();
                OptionUtil.getInstance().putAllData(companyInfoMapList);
                OptionUtil.getInstance().showPopWin(mAct, "单位选择", "", new OptionUtil.OnOptionItemClickListener() {
                    @Override
                    public void onClickOptionItem(Map<String, Object> selectedMap, String selectedName, String selectedCode) {
                        // A chosen company becomes the shared current id and updates both labels,
                        // and home data is then reloaded for it.
                        userInfoSave.currentCompanyID = selectedCode;
                        tv_organName.setText(StringUtil.toString(selectedName));
                        tv_organNameHeader.setText(StringUtil.toString(selectedName));
                        loadData();
                    }
                });
                return;
            case R.id.more://更多
                // Guards the index. With 3 articles and currentPosition 3, the size 3 is less than
                // 4, so nothing opens; positions 0 to 2 pass.
                if(userInfoSave.homePageInfo.getArticle_List().size()<currentPosition+1){
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + userInfoSave.homePageInfo.getArticle_List().get(currentPosition).getLinkAddr();
                jump2Activity(WebActivity.class);
                return;
            case R.id.helper1_container://帮助指引
                if(userInfoSave.homePageInfo.getHelper_List().size()==0){
                    return;
                }
                if (userInfoSave.homePageInfo.getHelper_List().size() > 0) {
                    // The helper entry's link address is added to docViewUrl; the first container
                    // uses entry 0 and the second uses entry 1.
                    WebActivity.url = userInfoSave.docViewUrl + userInfoSave.homePageInfo.getHelper_List().get(0).getLinkAddr();
                } else {
                    WebActivity.url = userInfoSave.docViewUrl + "/Content/NoticeList";
                }
                jump2Activity(WebActivity.class);
                return;
            case R.id.helper2_container:
                // With exactly one helper there is no second entry to open.
                if (userInfoSave.homePageInfo.getHelper_List().size() == 1) {
                    return;
                }
                if (userInfoSave.homePageInfo.getHelper_List().size() > 1) {
                    WebActivity.url = userInfoSave.docViewUrl + userInfoSave.homePageInfo.getHelper_List().get(1).getLinkAddr();
                } else {
                    WebActivity.url = userInfoSave.docViewUrl + "/Content/BizGuideList";
                }
                jump2Activity(WebActivity.class);
                return;
            // All eight menu cases share the same two gates. The main list must not be empty, and
            // a user id must exist; without one, the login screen opens for a result and the
            // target page is not shown. Each case then opens a fixed path that does not come from
            // the main list.
            case R.id.menu1_container:
                if (userInfoSave.homePageInfo.getMain_List().size() == 0
                        ) {
                    return;
                }
                if(StringUtil.isEmpty(userInfoSave.user.getUserID())){
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct,null);
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + "/Biz/Cert1Query";
                jump2Activity(WebActivity.class);
                return;
            case R.id.menu2_container:
                if (userInfoSave.homePageInfo.getMain_List().size() == 0
                        ) {
                    return;
                }
                if(StringUtil.isEmpty(userInfoSave.user.getUserID())){
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct,null);
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + "/Biz/Cert2Query";
                jump2Activity(WebActivity.class);
                return;
            case R.id.menu3_container://进度查询
                if (userInfoSave.homePageInfo.getMain_List().size() == 0
                        ) {
                    return;
                }
                if(StringUtil.isEmpty(userInfoSave.user.getUserID())){
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct,null);
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + "/Biz/ProgressQuery";
                jump2Activity(WebActivity.class);
                return;
            case R.id.menu4_container:
                if (userInfoSave.homePageInfo.getMain_List().size() == 0
                        ) {
                    return;
                }
                if(StringUtil.isEmpty(userInfoSave.user.getUserID())){
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct,null);
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + "/Biz/Cert3Query";
                jump2Activity(WebActivity.class);
                return;

            case R.id.menu5_container:
                if (userInfoSave.homePageInfo.getMain_List().size() == 0
                        ) {
                    return;
                }
                if(StringUtil.isEmpty(userInfoSave.user.getUserID())){
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct,null);
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + "/Biz/Notice?bt=104003&bm=1";
                jump2Activity(WebActivity.class);
                return;
            case R.id.menu6_container:
                if (userInfoSave.homePageInfo.getMain_List().size() == 0
                        ) {
                    return;
                }
                if(StringUtil.isEmpty(userInfoSave.user.getUserID())){
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct,null);
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + "/Biz/Notice?bt=104002";
                jump2Activity(WebActivity.class);
                return;
            case R.id.menu7_container:
                if (userInfoSave.homePageInfo.getMain_List().size() == 0
                        ) {
                    return;
                }
                if(StringUtil.isEmpty(userInfoSave.user.getUserID())){
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct,null);
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + "/Biz/Notice?bt=104001";
                jump2Activity(WebActivity.class);
                return;

            case R.id.menu8_container:
                if (userInfoSave.homePageInfo.getMain_List().size() == 0
                        ) {
                    return;
                }
                if(StringUtil.isEmpty(userInfoSave.user.getUserID())){
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity) mAct,null);
                    return;
                }
                WebActivity.url = userInfoSave.docViewUrl + "/Biz/Notice?bt=104008";
                jump2Activity(WebActivity.class);
                return;

            default:
                break;
        }
    }

    /**
     * Pull-to-refresh stops the spinner at once, then makes the same three-way choice as startup.
     * With no service URL, the config is reloaded. With a company and a filled list, initPrepare2
     * reloads the config quietly and then fetches home data. Otherwise, the company list is
     * fetched again.
     */
    @Override
    public void onDTListRefresh() {
        superSwipeRefreshLayout.setRefreshing(false);
        if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
            initPrepare();
        } else if(!StringUtil.isEmpty(userInfoSave.currentCompanyID)&&companyInfoMapList.size()!=0){
            initPrepare2();
        } else{
            initPrepareChild();
        }
    }

    /**
     * Push loading is turned off in initView. If this method is still called, it only clears the
     * load-more state after 500 ms through a Handler, and loads no data.
     */
    @Override
    public void onDTListLoadMore() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                superSwipeRefreshLayout.setLoadMore(false);
            }
        }, 500);
    }

    /**
     * setUserVisibleHint calls this each time the tab becomes visible. The status bar is made
     * transparent for this screen, and the company list is fetched only while no company is chosen
     * or the list is empty.
     */
    @Override
    public void lazyLoad() {
        StatusBarUtil.setTransparentForImageViewInFragment(mAct, null);
        if(StringUtil.isEmpty(userInfoSave.currentCompanyID)||companyInfoMapList.size()==0){
            initPrepareChild();
        }
    }

    /**
     * Sets up the screen once the view exists. initView must run before the banner sizing, because
     * initView is what assigns banner. The receiver registered here is unregistered in onDestroy.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void init() {
        // The receiver listens for a company-change action on the app-wide LocalBroadcastManager,
        // which is created here if GDApplication does not hold one yet.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrovex.jzrealestateregistrationapp.tab1.CompanyInfo");
        localReceiver = new LocalReceiver();
        if (GDApplication.localBroadcastManager == null) {
            GDApplication.localBroadcastManager = LocalBroadcastManager.getInstance(mAct);
        }
        GDApplication.localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        childFragmentManager = getChildFragmentManager();

        initView();

        // The banner gets the full screen width and a 1.7 to 1 ratio; with screenWidth 1080 the
        // height is (int)(1080 / 1.7) = 635. The scroll listener uses the same value as
        // mSuspensionHeight.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth / 1.7);
        banner.setLayoutParams(layoutParams);

        // If a company is already chosen and listed, data loads directly. Otherwise the list is
        // fetched first, and its success path calls loadData.
        if(!StringUtil.isEmpty(userInfoSave.currentCompanyID)&&companyInfoMapList.size()!=0){
            loadData();
        }else {
            initPrepareChild();
        }
    }

    /**
     * Inflates the two list headers and the tab bar, connects clicks, and builds the pull and
     * scroll behaviour. header1 holds the header's nav copy, the banner, the function menus and
     * the helper area. header2 holds the tab footer, the article pager and the no-data view.
     * tabLayoutView moves between header2's footer and the fixed container above the list.
     */
    private void initView() {
        View header1View = LayoutInflater.from(mAct).inflate(R.layout.layout_tab1_header1, null, false);
        View header2View = LayoutInflater.from(mAct).inflate(R.layout.layout_tab1_header2, null, false);
        tabLayoutView = LayoutInflater.from(mAct).inflate(R.layout.layout_tab1_tablayout, null, false);
        ll_navHeader_container=(LinearLayout) header1View.findViewById(R.id.navHeader_container);
        View stateViewHeader=header1View.findViewById(R.id.stateViewHeader);
        // Both status spacer views share one LayoutParams, sized to the status bar height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        stateView.setLayoutParams(layoutParams);
        stateViewHeader.setLayoutParams(layoutParams);
        tv_organNameHeader=(TextView)header1View.findViewById(R.id.organNameHeader);
        banner = (Banner) header1View.findViewById(R.id.banner);

        ll_function_total_container = (LinearLayout) header1View.findViewById(R.id.function_total_container);
        ll_function_container = (LinearLayout) header1View.findViewById(R.id.function_container);
        LinearLayout ll_menu1_container = (LinearLayout) header1View.findViewById(R.id.menu1_container);
        LinearLayout ll_menu2_container = (LinearLayout) header1View.findViewById(R.id.menu2_container);
        LinearLayout ll_menu3_container = (LinearLayout) header1View.findViewById(R.id.menu3_container);
        LinearLayout ll_menu4_container = (LinearLayout) header1View.findViewById(R.id.menu4_container);
        ll_function_child_container = (LinearLayout) header1View.findViewById(R.id.function_child_container);
        LinearLayout ll_menu5_container = (LinearLayout) header1View.findViewById(R.id.menu5_container);
        LinearLayout ll_menu6_container = (LinearLayout) header1View.findViewById(R.id.menu6_container);
        LinearLayout ll_menu7_container = (LinearLayout) header1View.findViewById(R.id.menu7_container);
        LinearLayout ll_menu8_container = (LinearLayout) header1View.findViewById(R.id.menu8_container);
        tv_helperTitle = (TextView) header1View.findViewById(R.id.helperTitle);
        helperRv = (RecyclerView) header1View.findViewById(R.id.helperRv);
        checkInViewPager = (CustomCanScrollPager) header1View.findViewById(R.id.checkInViewPager);
        ll_checkInPointGroup = (LinearLayout) header1View.findViewById(R.id.checkInPointGroup);
        ll_helper_container = (LinearLayout) header1View.findViewById(R.id.helper_container);
        RelativeLayout rl_helper1_container = (RelativeLayout) header1View.findViewById(R.id.helper1_container);
        RelativeLayout rl_helper2_container = (RelativeLayout) header1View.findViewById(R.id.helper2_container);

        fl_footerTabLayout = (FrameLayout) header2View.findViewById(R.id.footerTabLayout);
        pager = (CustomCanScrollPager) header2View.findViewById(R.id.pager);
        ll_noData_container = (LinearLayout) header2View.findViewById(R.id.noData_container);

        ll_tab_layout_container = (LinearLayout) tabLayoutView.findViewById(R.id.tab_layout_container);
        tabLayout = (XTabLayout) tabLayoutView.findViewById(R.id.tab_layout);
        tv_more = (TextView) tabLayoutView.findViewById(R.id.more);

        // This fragment is the listener for the menu and helper containers, so their clicks arrive
        // in onSingleClick, which switches on their ids.
        ll_menu1_container.setOnClickListener(this);
        ll_menu2_container.setOnClickListener(this);
        ll_menu3_container.setOnClickListener(this);
        ll_menu4_container.setOnClickListener(this);
        ll_menu5_container.setOnClickListener(this);
        ll_menu6_container.setOnClickListener(this);
        ll_menu7_container.setOnClickListener(this);
        ll_menu8_container.setOnClickListener(this);
        rl_helper1_container.setOnClickListener(this);
        rl_helper2_container.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        // The tab bar starts inside header2; the scroll listener may move it later.
        fl_footerTabLayout.addView(tabLayoutView);

        // Both headers are added before setAdapter, and the order of these two calls puts header1
        // above header2.
        listView.addHeaderView(header1View);
        listView.addHeaderView(header2View);

        // Row adapter for the article list. A row shows its bottom_space only when its position is
        // the adapter's last one.
        mAdapter = new WhawkScrollJsonAdapter<Object>((BaseActivity) mAct, R.layout.ad_article) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object o) {
                helper.setVisible(R.id.bottom_space, helper.getPosition() == mAdapter.getCount() - 1);
            }
        };
        listView.setAdapter(mAdapter);

        // Only pull-down refresh is on; push-up loading stays off.
        superSwipeRefreshLayout.setPushLoadEnable(false);

        // A positive pull distance hides the fixed nav and status view and shows the nav copy
        // inside header1, so the nav moves down with the pulled content. At zero or less, the
        // fixed nav comes back.
        superSwipeRefreshLayoutUtils.setOnPullRefreshingListener(new SuperSwipeRefreshLayoutUtils.OnPullRefreshingListener() {
            @Override
            public void onPullDistance(int distance) {
                if (distance > 0) {
                    stateView.setVisibility(View.GONE);
                    ll_nav.setVisibility(View.GONE);
                    ll_navHeader_container.setVisibility(View.VISIBLE);
                } else {
                    stateView.setVisibility(View.VISIBLE);
                    ll_nav.setVisibility(View.VISIBLE);
                    ll_navHeader_container.setVisibility(View.GONE);
                }
            }
        });
        superSwipeRefreshLayoutUtils.init(mAct, superSwipeRefreshLayout, this);

        // The nav fade range, the same height the banner was given in init.
        final int mSuspensionHeight = (int) (screenWidth / 1.7);
        final int statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Child 0 is the first visible row (header1 while at the top), and child 1 is the
                // row after it.
                View firstVisibleItemView = view.getChildAt(0);
                View itemView = view.getChildAt(1);
                // Once header1's top rises above the list top, the nav background fades from clear
                // to white until the top passes -mSuspensionHeight + status bar + 44dp; past that,
                // the solid dark-text style is used. Example: mSuspensionHeight 635, a 63 px
                // status bar and 44dp at 132 px give a limit of -440; at top -127 the opacity is
                // (127 / 635) * 255 = 51.
                if (firstVisibleItemView != null && firstVisibleItemView.getTop() < 0) {
                    if (-mSuspensionHeight + statusBarHeight + NumberUtil.dip2px(mContext, 44) <= firstVisibleItemView.getTop() && (firstVisibleItem == 0 || (firstVisibleItem == 1 && itemView != null))) {
                        int opacity = (int) ((Float.valueOf(Math.abs(firstVisibleItemView.getTop())) / Float.valueOf(mSuspensionHeight)) * 255);
                        stateView.setBackgroundColor(Color.parseColor("#88000000"));
                        ll_nav.setBackgroundColor(Color.argb(opacity, 255, 255, 255));
                        iv_organ.setImageResource(R.mipmap.organ);
                        tv_organName.setTextColor(Color.parseColor("#ffffff"));
                        iv_arrow_d.setImageResource(R.mipmap.arrow_d1);
                    } else {
                        stateView.setBackgroundColor(Color.parseColor("#000000"));
                        ll_nav.setBackgroundColor(Color.parseColor("#f9f9f9"));
                        iv_organ.setImageResource(R.mipmap.organ2);
                        tv_organName.setTextColor(Color.parseColor("#000000"));
                        iv_arrow_d.setImageResource(R.mipmap.arrow_d2);
                    }
                } else {
                    // At rest, with the top at 0 or no row, the nav is fully transparent over the
                    // banner, with white text and the light icons.
                    stateView.setBackgroundColor(Color.parseColor("#88000000"));
                    ll_nav.setBackgroundColor(Color.parseColor("#00f9f9f9"));
                    iv_organ.setImageResource(R.mipmap.organ);
                    tv_organName.setTextColor(Color.parseColor("#ffffff"));
                    iv_arrow_d.setImageResource(R.mipmap.arrow_d1);
                }

                if (itemView != null) {
                    // The tab bar moves into the fixed container once header2's top reaches the
                    // status bar plus the 44dp nav bar, and moves back when it drops below.
                    // isTabLayoutFixed records where the view lives now, so each scroll callback
                    // moves it at most once. A view can only have one parent, so it is always
                    // removed before it is added elsewhere.
                    if (statusBarHeight + NumberUtil.dip2px(mContext, 44) >= itemView.getTop()) {
                        if (!isTabLayoutFixed) {
                            isTabLayoutFixed = true;
                            fl_footerTabLayout.removeView(tabLayoutView);
                            ll_tab_layout_container.setBackgroundColor(Color.parseColor("#f9f9f9"));
                            tabLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
                            ll_fixedTabLayout.addView(tabLayoutView);
                        }
                    } else {
                        if (isTabLayoutFixed) {
                            isTabLayoutFixed = false;
                            ll_fixedTabLayout.removeAllViews();
                            ll_tab_layout_container.setBackgroundColor(Color.parseColor("#ffffff"));
                            tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                            fl_footerTabLayout.addView(tabLayoutView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the article tabs from userInfoSave.homePageInfo: new fragments, a new adapter on
     * pager, the tab bar bound to pager, then the tab widths adjusted. It runs after each
     * successful home load and on timeouts when no service URL is known.
     */
    @SuppressLint("SetTextI18n")
    public void prepareLoadData() {
        initFragmentList();

        pagerAdapter = new PagerAdapter(childFragmentManager);
        pager.seCanScroll(true);
        pager.setAdapter(pagerAdapter);
        // The limit equals the fragment count, so every article page stays created while the user
        // switches tabs.
        pager.setOffscreenPageLimit(mFragmentList.size());

        tabLayout.setupWithViewPager(pager);
        // prepareLoadData runs on every load, so the earlier listeners are removed before this one
        // is added.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // The cast needs each entry of mFragmentList to be an ArticleFragment, and
                // initFragmentList adds only those.
                currentPosition = tab.getPosition();
                ((ArticleFragment) mFragmentList.get(currentPosition)).resetViewViewPagerHeight();
                Log.e("TAG", "tab position:" + currentPosition);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });
        reflex();
    }

    /**
     * Fetches home page data for userInfoSave.currentCompanyID and the current user, then
     * refreshes every section. The request is built once, so later calls only send it again. The
     * arguments after the method name are name/value pairs.
     */
    private void  loadData(){
        if (getHomePageInfoRequest == null) {
            getHomePageInfoRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @Override
                public void onSuccess(List<Map<String, Object>> data) {
                    // The response has two rows. Row 0's PV is the home page JSON, and row 1's PV
                    // is the note shown on failure. If parsing gives null, the note is shown as an
                    // error and no section changes.
                    HomePageInfo homePageInfo = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<HomePageInfo>() {
                    });
                    String note = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>() {
                    });

                    if (homePageInfo != null) {
                        userInfoSave.homePageInfo = homePageInfo;
                        // Each APPIndex type fills one section. The main, helper and article lists
                        // are also written back into homePageInfo, because onSingleClick and
                        // initFragmentList read them there later. Type values other than these
                        // four are skipped.
                        for (APPIndex appIndex : homePageInfo.getAPPIndex_List()) {
                            if ("0".equals(appIndex.getType())) {//banner
                                initBanner(appIndex.getAPPIndexLink_List(),2);
                            } else if ("1".equals(appIndex.getType())) {//Main
                                userInfoSave.homePageInfo.setMain_List(appIndex.getAPPIndexLink_List());
                                initFunction(appIndex.getAPPIndexLink_List());
                            } else if ("2".equals(appIndex.getType())) {//帮助指引
                                userInfoSave.homePageInfo.setHelper_List(appIndex.getAPPIndexLink_List());
                                initHelper(appIndex.getAPPIndexLink_List());
                            } else if ("3".equals(appIndex.getType())) {//文章
                                userInfoSave.homePageInfo.setArticle_List(appIndex.getAPPIndexLink_List());
                            }
                        }

                        // Runs after the loop, so the article list is already set when the tabs
                        // are built.
                        prepareLoadData();
                    } else {
                        toastError(note);
                    }

                }
                @Override
                public void onTimeout() {
                    initBanner(null,2);
                    if(StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                        initFunction(null);
                        initHelper(null);
                        prepareLoadData();
                    }
                }
            });
        }
        getHomePageInfoRequest.closeLoading();
        getHomePageInfoRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetHomePageInfo", "louyTemplateCode", TypeContainer.LayoutUI.OldUI.getCode(),"userId", userInfoSave.user.getUserID(),"companyId", StringUtil.toString(userInfoSave.currentCompanyID),"note", "");
    }

    //获取消息通知未读数

    private void showUnreadNum() {
        // Reads row 0's PV as the unread message count; a value that is not a whole number leaves
        // the count at 0. The count goes to the host's bottomBarItem3, with its unread threshold
        // set to 99.
        JsonRequest request = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> data) {

                String value = StringUtil.toString(data.get(0).get("PV"));
                Log.d(TAG, "onSuccess: " + value);
                int unreadCount = 0;
                try {
                    unreadCount = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    System.out.println("Integer.parseInt(String)方法执行异常");
                    e.printStackTrace();
                }
                MainTabActivity activity = (MainTabActivity) mAct;
                if (activity != null) {
                    activity.bottomBarItem3.setUnreadNumThreshold(99);
                    activity.bottomBarItem3.setUnreadNum(unreadCount);
                }


            }


            @Override
            public void onTimeout() {

            }
        });
        // Without a user id, no request is sent and the badge is set to 0.
        if (userInfoSave.user.getUserID().isEmpty()) {
            MainTabActivity activity = (MainTabActivity) mAct;
            if (activity != null) {
                activity.bottomBarItem3.setUnreadNum(0);
            }

        } else {
            request.request("OnLineServiceMS_BLL.APPAPIBLL.QueryApp_SendLogNoReadCount",
                    "userId", userInfoSave.user.getUserID());
        }

    }

    /**
     * A null or empty list hides all three function containers. Otherwise DecorateUtil builds the
     * menu into ll_function_total_container. ll_function_container stays hidden in both cases.
     */
    public void initFunction(List<HomePageModel> functionList) {
        if (functionList == null || functionList.size() == 0) {
            ll_function_container.setVisibility(View.GONE);
            ll_function_child_container.setVisibility(View.GONE);
            ll_function_total_container.setVisibility(View.GONE);
        } else {
            ll_function_container.setVisibility(View.GONE);
            ll_function_total_container.setVisibility(View.VISIBLE);
            DecorateUtil.addFunctionInfo((BaseActivity) mAct, functionList, ll_function_total_container);
        }

    }

    /**
     * Builds two helper views from the same list: a horizontal RecyclerView of single cards, and
     * checkInViewPager with two cards per page. ll_helper_container stays hidden either way. The
     * title, pager and dot group are shown only when the list has entries.
     */
    public void initHelper(List<HomePageModel> helperList) {
        if (helperList == null || helperList.size() == 0) {
            tv_helperTitle.setVisibility(View.GONE);
            ll_helper_container.setVisibility(View.GONE);
            checkInViewPager.setVisibility(View.GONE);
            ll_checkInPointGroup.setVisibility(View.GONE);
        } else {
            tv_helperTitle.setVisibility(View.VISIBLE);
            ll_helper_container.setVisibility(View.GONE);
            checkInViewPager.setVisibility(View.VISIBLE);
            ll_checkInPointGroup.setVisibility(View.VISIBLE);
        }

        mHelperAdapter = new CustomRecyclerAdapter<HomePageModel>(mAct, R.layout.ad_index_helper, helperList) {

            @Override
            protected void displayContents(CustomViewHolderHelper helper, final int position, final HomePageModel item) {
                // leftView shows only on the first card, and rightView only on the last.
                helper.setVisible(R.id.leftView, position == 0);
                helper.setVisible(R.id.rightView, position == mHelperAdapter.getItemCount() - 1);

                if (StringUtil.isNotEmpty(item.getDisplayLinkName())) {
                    helper.setText(R.id.helperName, item.getDisplayLinkName());
                }
                // With more than two cards, each card is half the width left after 51dp, minus
                // 10dp. Example: screenWidth 1080 with 51dp at 153 px gives (1080 - 153) / 2 =
                // 463, and subtracting 10dp at 30 px gives 433.
                if (mHelperAdapter.getItemCount() > 2) {
                    helper.getView(R.id.rootView).getLayoutParams().width = (screenWidth - NumberUtil.dip2px(mAct, 51)) / 2 - NumberUtil.dip2px(mAct, 10);
                } else {
                    helper.getView(R.id.rootView).getLayoutParams().width = (screenWidth - NumberUtil.dip2px(mAct, 51)) / 2;
                }
                helper.getView(R.id.rootView).requestLayout();

                // The local picture is set first, so a reused view shows it instead of the last
                // card's picture when the URL is empty.
                if (position == 0) {
                    helper.setImageResource(R.id.helperPic, R.mipmap.pic01);
                } else {
                    helper.setImageResource(R.id.helperPic, R.mipmap.pic02);
                }

                if (StringUtil.isNotEmpty(item.getPictureUrl())) {
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(item.getPictureUrl()), (ImageView) helper.getView(R.id.helperPic), ImageUtil.ImageType.ImageTypeNormal);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, item, false);
                    }
                });
            }

            @Override
            public void getNewView(CustomViewHolderHelper helper) {
            }
        };

        helperRv.setLayoutManager(new LinearLayoutManager(mAct, LinearLayoutManager.HORIZONTAL, false));
        helperRv.setAdapter(mHelperAdapter);

        // Pairs the list for the pager. Five helpers give pages for indexes (0,1), (2,3) and (4),
        // and the last map has no homePageModel2 key.
        List<Map<String, HomePageModel>> list = new ArrayList<>();
        if (helperList != null) {
            for (int i = 0; i < helperList.size(); i += 2) {
                Map<String, HomePageModel> map = new HashMap<>();
                map.put("homePageModel1", helperList.get(i));
                if (i < helperList.size() - 1) {
                    map.put("homePageModel2", helperList.get(i + 1));
                }
                list.add(map);
            }
        }
        // The dots are shown only when there are two or more pages.
        ll_checkInPointGroup.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) checkInViewPager.getLayoutParams();
        // The height fits a card that is half the width less 45dp at a 2.1 ratio, plus 15dp.
        // Example: screenWidth 1080, 45dp at 135 px and 15dp at 45 px give (int)((945 / 2) / 2.1)
        // + 45 = (int)(472 / 2.1) + 45 = 224 + 45 = 269.
        layoutParams.height = (int) (((screenWidth - NumberUtil.dip2px(mAct, 45)) / 2) / 2.1) + NumberUtil.dip2px(mAct, 15);
        // A single page gets a 10dp bottom margin.
        if (list.size() == 1) {
            layoutParams.bottomMargin = NumberUtil.dip2px(mAct, 10);
        }
        checkInViewPager.setLayoutParams(layoutParams);

        // Swiping is turned off when there is only one page.
        checkInViewPager.seCanScroll(list.size() > 1 ? true : false);

        // A new ViewPagerUtil is built on each call. It gets the pager, its dot group, the page
        // layout and the paired list, and calls convert to fill each page.
        viewPagerUtil = new ViewPagerUtil<Map<String, HomePageModel>>(mContext, checkInViewPager, ll_checkInPointGroup, R.layout.ad_index_helper2, list, false,false) {

            @Override
            protected void onPageViewSelected(int position, Map<String, HomePageModel> item) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(View view, int position, Map<String, HomePageModel> item) {
                final HomePageModel homePageModel1 = item.get("homePageModel1");
                final HomePageModel homePageModel2 = item.get("homePageModel2");

                FrameLayout flHelper1Container = (FrameLayout) view.findViewById(R.id.helper1_container);
                ImageView ivHelper1Pic = (ImageView) view.findViewById(R.id.helper1Pic);
                TextView tvHelper1Name = (TextView) view.findViewById(R.id.helper1Name);
                FrameLayout flHelper2Container = (FrameLayout) view.findViewById(R.id.helper2_container);
                ImageView ivHelper2Pic = (ImageView) view.findViewById(R.id.helper2Pic);
                TextView tvHelper2Name = (TextView) view.findViewById(R.id.helper2Name);

                ivHelper1Pic.setImageResource(R.mipmap.pic01);
                ivHelper2Pic.setImageResource(R.mipmap.pic02);
                // INVISIBLE still keeps the second card's space, so a lone card on the last page
                // stays where it would be on a full page.
                flHelper2Container.setVisibility(homePageModel2 != null ? View.VISIBLE : View.INVISIBLE);
                if (StringUtil.isNotEmpty(homePageModel1.getPictureUrl())) {
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel1.getPictureUrl()), ivHelper1Pic, ImageUtil.ImageType.ImageTypeNormal);
                }
                if (StringUtil.isNotEmpty(homePageModel1.getDisplayLinkName())) {
                    tvHelper1Name.setText(homePageModel1.getDisplayLinkName());
                }
                if (homePageModel2 != null) {
                    if (StringUtil.isNotEmpty(homePageModel2.getPictureUrl())) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel2.getPictureUrl()), ivHelper2Pic, ImageUtil.ImageType.ImageTypeNormal);
                    }
                    if (StringUtil.isNotEmpty(homePageModel2.getDisplayLinkName())) {
                        tvHelper2Name.setText(homePageModel2.getDisplayLinkName());
                    }
                }

                flHelper1Container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel1, false);
                    }
                });
                // This click can only happen when homePageModel2 exists, because otherwise the
                // container is INVISIBLE and gets no touches.
                flHelper2Container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel2, false);
                    }
                });

            }
            @Override
            protected void onPageViewClicked(View view, int position, Map<String, HomePageModel> pv) {
            }
        };
    }

    /**
     * Rebuilds mFragmentList and titles from the article list. Each ArticleFragment gets its index
     * as the "position" argument and a reference back to this fragment through tab1Activity. With
     * no articles, the pager collapses to zero height, "more" is hidden and the no-data view is
     * shown.
     */
    private void initFragmentList() {
        mFragmentList.clear();
        titles = new ArrayList<>();

        if (userInfoSave.homePageInfo != null && userInfoSave.homePageInfo.getArticle_List() != null) {
            titles.addAll(userInfoSave.homePageInfo.getArticle_List());
        }
        if (titles.size() == 0) {
            pager.getLayoutParams().height = 0;
            pager.requestLayout();
            tv_more.setVisibility(View.INVISIBLE);
            ll_noData_container.setVisibility(View.VISIBLE);
        } else {
            tv_more.setVisibility(View.VISIBLE);
            ll_noData_container.setVisibility(View.GONE);
        }
        for (int i = 0; i < titles.size(); i++) {
            articleFragment = new ArticleFragment();
            articleFragment.tab1Activity = this;
            bundle = new Bundle();
            bundle.putInt("position", i);
            articleFragment.setArguments(bundle);
            mFragmentList.add(articleFragment);
        }
    }

    /**
     * Turns each link into a map with the keys pic, type, adTitle and adUrl, then starts the
     * banner with them. time is in seconds: every caller here passes 2, which gives a 2000 ms
     * delay, and a value of 0 or less keeps the banner's own delay. A null list gives an empty
     * image list.
     */
    public void initBanner(List<HomePageModel> banner_List,int time) {
        images = new ArrayList<>();
        // 设置图片加载器
        banner.setImageLoader(new SimpleImageLoder());
        if (banner_List != null) {
            for (HomePageModel homePageModel : banner_List) {
                image = new HashMap<>();
                image.put("pic", StringUtil.toString(homePageModel.getPictureUrl()));
                image.put("type", ImageUtil.ImageType.ImageTypeNormal);
                image.put("adTitle", StringUtil.toString(homePageModel.getDisplayLinkName()));
                image.put("adUrl", homePageModel.getLinkAddr());
                images.add(image);
            }
        }
        if (time > 0) {
            banner.setDelayTime(time*1000);
        }
        // 设置banner样式
        banner.setBannerStyle(1);
        // 设置没有图时banner显示的图片
        banner.setBannerDefaultImage(R.mipmap.banner);
        // 设置图片集合
        banner.setImages(images);
        // Clicks come back to OnBannerClick, which does nothing here.
        banner.setOnBannerListener(this);
        // 设置banner动画效果
        banner.setBannerAnimation(DefaultTransformer.class);
        // 轮播图
        banner.start();
    }

    /**
     * Autoplay runs only while the tab is visible. Each time the tab becomes visible, lazyLoad
     * checks whether the company list still needs fetching.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            banner.startAutoPlay();
            //在当前Fragment对用户可见时执行懒加载
            lazyLoad();
        } else {
            banner.stopAutoPlay();
        }
    }

    @Override
    public void OnBannerClick(int position) {
    }

    /**
     * Handles the company-change broadcast registered in init. It ignores a missing extra and a
     * company that is already current. Otherwise the company becomes app.lastCompanyInfo, is saved
     * under "lastCompanyInfo" only when the "isGranted" flag is true, becomes the current id, and
     * home data is reloaded.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CompanyInfo companyInfo = (CompanyInfo) intent.getSerializableExtra("companyInfo");
            if (companyInfo != null&&!companyInfo.getCompanyID().equals(userInfoSave.currentCompanyID)) {
                app.lastCompanyInfo = companyInfo;
                if (userInfoSave.getBoolean("isGranted")) {
                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                }
                userInfoSave.currentCompanyID = companyInfo.getCompanyID();
                tv_organName.setText(StringUtil.toString(companyInfo.getCompanyName()));
                tv_organNameHeader.setText(StringUtil.toString(companyInfo.getCompanyName()));
                loadData();
            }
        }
    }

    /**
     * Shrinks each tab to the width of its text, with a 25dp gap on the right. It is posted so it
     * runs after the tab bar has its tab views, and a text width that is still 0 is then measured
     * with unspecified specs. It reads each tab view's private mTextView field by reflection. A
     * tab class without that field throws NoSuchFieldException, which is caught, and the tabs
     * after that point keep their default size.
     */
    public void reflex() {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout llTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    for (int i = 0; i < llTabStrip.getChildCount(); i++) {
                        View child = llTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field declaredField = child.getClass().getDeclaredField("mTextView");
                        declaredField.setAccessible(true);
                        TextView textview = (TextView) declaredField.get(child);
                        child.setPadding(0, 0, 0, 0);
                        int width = textview.getWidth();
                        if (width == 0) {
                            textview.measure(0, 0);
                            width = textview.getMeasuredWidth();
                        }
                        //设置tab左右间距,注意这里不能使用Padding来设置,因为源码中获取的View的宽度,会包含该Padding
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = width;
                        params.leftMargin = 0;
                        params.rightMargin = NumberUtil.dip2px(tabLayout.getContext(), 25);
                        child.setLayoutParams(params);
                        child.invalidate();
                    }

                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Loads the config with a loading indicator. On finish, it acts only on a layout template
     * change: the flag is cleared and the host rebuilds its views, and no data is loaded here. On
     * timeout with still no service URL, the sections are shown empty.
     */
    public void initPrepare() {
        LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo versionInfo) {
                MainTabActivity activity = (MainTabActivity) mAct;
                if (userInfoSave.loutTemplateChange) {
                    userInfoSave.loutTemplateChange = false;
                    activity.resetView();
                }
            }

            @Override
            public void onTimeout() {
                if(StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                    initBanner(null,2);
                    initFunction(null);
                    initHelper(null);
                    prepareLoadData();
                }
            }
        });
    }

    /**
     * A quiet config reload, used by refresh when a company is already known. With no template
     * change it goes on to loadData. A timeout does nothing, so the existing content stays.
     */
    public void initPrepare2() {
        LoadConfigUrlUtil.getInstance().loadConfigUrl(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo versionInfo) {
                MainTabActivity activity = (MainTabActivity) mAct;
                if (userInfoSave.loutTemplateChange) {
                    userInfoSave.loutTemplateChange = false;
                    activity.resetView();
                } else {
                    loadData();
                }
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    /**
     * Fetches the company list, rebuilds the picker maps, chooses a company and then loads home
     * data for it. The request is built once and reused on later calls.
     */
    public void initPrepareChild() {
        if (getCompanyInfoListRequest == null) {
            getCompanyInfoListRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @Override
                public void onSuccess(List<Map<String, Object>> data) {
                    // Row 0's PV is the company list JSON, and row 1's PV is the note shown if
                    // parsing fails.
                    List<CompanyInfo> datas = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<List<CompanyInfo>>() {
                    });
                    String note = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>() {
                    });

                    if (datas != null) {
                        // Cleared before it is refilled, so repeated fetches do not add duplicate
                        // entries.
                        companyInfoMapList.clear();
                        for (CompanyInfo companyInfo : datas) {
                            companyInfoMap = new HashMap<String, Object>();
                            companyInfoMap.put("name", companyInfo.getCompanyName());
                            companyInfoMap.put("code", companyInfo.getCompanyID());
                            companyInfoMapList.add(companyInfoMap);
                        }
                        boolean isSelected = false;
                        // A remembered company that has a name is kept if its id is still in the
                        // new list. If no company is remembered, the first company is picked
                        // instead.
                        if (app.lastCompanyInfo != null&&StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyName())) {
                        for (CompanyInfo companyInfo : datas) {
                            if(StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyID())) {
                                if (companyInfo.getCompanyID().equals(app.lastCompanyInfo.getCompanyID())) {
                                    isSelected = true;
                                    break;
                                }
                            }
                        }
                        if (isSelected) {
                            userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                            tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                            tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                            loadData();
                        } else {
                            // Fallback: the first company is chosen, remembered, and saved when
                            // "isGranted" is set. An empty list chooses nothing and loads no home
                            // data.
                            if (datas.size() > 0) {
                                app.lastCompanyInfo = datas.get(0);
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                if (userInfoSave.getBoolean("isGranted")) {
                                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                }
                                loadData();
                            }
                        }
                    } else{
                            // The same first-company choice, for when nothing usable was
                            // remembered.
                            if (datas.size() > 0) {
                                app.lastCompanyInfo = datas.get(0);
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                if (userInfoSave.getBoolean("isGranted")) {
                                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                }
                                loadData();
                            }
                        }

                    } else {
                        toastError(note);
                    }
                }

                // Same as the home-data timeout: the default banner is always set, and the
                // sections are left empty only when there is no service URL.
                @Override
                public void onTimeout() {
                    initBanner(null,2);
                    if(StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                        initFunction(null);
                        initHelper(null);
                        prepareLoadData();
                    }
                }
            });
        }
        getCompanyInfoListRequest.closeLoading();
        getCompanyInfoListRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetCompanyInfoList", "note", "");
    }

    /**
     * Undoes the receiver registration made in init.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GDApplication.localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Serves mFragmentList to pager through the child fragment manager. Titles come from titles,
     * which initFragmentList rebuilds together with the fragment list.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the list gets the first fragment instead of throwing.
            if (position < mFragmentList.size()) {
                mCurrentFragment = mFragmentList.get(position);
            } else {
                mCurrentFragment = mFragmentList.get(0);
            }
            return mCurrentFragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title is the article's display link name. An unset or empty titles list
            // gives an empty title.
            if (titles != null && titles.size() > 0) {
                return titles.get(position).getDisplayLinkName();
            }
            return "";
        }
    }

}
