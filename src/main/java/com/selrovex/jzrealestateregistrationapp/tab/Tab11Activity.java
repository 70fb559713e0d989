/*
 * Builds a home-page tab as a fragment whose content is a header view, inflated from
 * layout_tab11_header, placed above a ListView, showing service sections for the currently
 * selected company. Setup runs in three stages. initPrepare loads the config URL when no service
 * URL is known. initPrepareChild fetches the company list and picks a current company. loadData
 * fetches the home-page index for that company and hands each entry, by its type code, to one
 * section builder. The selection lives in userInfoSave.currentCompanyID and app.lastCompanyInfo,
 * and the picker, a local broadcast and the company-list reply each update the three name labels
 * before reloading. userInfoSave.loutTemplateCode chooses one of two header layouts, and the
 * scroll and pull listeners restyle the nav bar to match it.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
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
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.CommonBusinessUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DecorateUtil;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.SuperSwipeRefreshLayoutUtils;
import com.selrovex.jzrealestateregistrationapp.utils.ViewPagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_tab11)
public class Tab11Activity extends BaseFragment implements OnBannerListener, OnWheelViewListener
{
    /**
     * Set in onAttach(Activity) and later cast to BaseActivity and MainTabActivity, so the hosting
     * activity has to be both for the adapters, decorators and badge code to work.
     */
    public Activity mAct;
    /**
     * Set in onAttach(Context) and used wherever a Context is enough: status bar height, dp
     * conversion in the scroll listener, and image loading.
     */
    private Context mContext;
    private SuperSwipeRefreshLayoutUtils superSwipeRefreshLayoutUtils = new SuperSwipeRefreshLayoutUtils();
    private FrameLayout fl_tab11_container;
    /**
     * The fixed nav bar at the top of the screen. onSingleClick opens the company picker for this
     * id, and the scroll listener recolours its background and icons.
     */
    @Inject(value = R.id.nav, click = true)
    private LinearLayout ll_nav;
    /**
     * Copies of the nav bar inside the list header, one per layout. They are shown only while the
     * list is pulled down (distance > 0), so the bar moves with the content instead of staying
     * fixed.
     */
    private LinearLayout ll_navHeader_container, ll_navHeader_container111;
    @Inject(R.id.stateView)
    private View stateView;
    @Inject(R.id.arrow_d)
    private ImageView iv_arrow_d;
    @Inject(R.id.organ)
    private ImageView iv_organ;
    @Inject(R.id.organName)
    public TextView tv_organName;
    /**
     * Header copies of tv_organName. Each place that changes the company writes the same name into
     * all three labels so the fixed bar and both header variants agree.
     */
    public TextView tv_organNameHeader, tv_organNameHeader111;
    @Inject(R.id.myRootView)
    private RelativeLayout rl_myRootView;
    /**
     * Top picture of the NewUI layout. Its height is set in init from the screen width, and
     * loadData fills it for type "101".
     */
    public ImageView iv_topPic;
    private FrameLayout fl_myBusiness_allTotal_container;
    private LinearLayout ll_myBusiness_total_container,ll_myBusiness_total_container111;
    private LinearLayout ll_myBusiness_container;
    private LinearLayout ll_estateCertify_allTotal_container;
    private LinearLayout ll_estateCertify_total_container;
    private LinearLayout ll_estateCertify_container;
    private LinearLayout ll_checkIn_allTotal_container;
    /**
     * Pager for the check-in entries, two per page. initCheckIn sizes it and sets whether it can
     * scroll.
     */
    private CustomCanScrollPager checkInViewPager;
    private LinearLayout ll_checkInPointGroup;
    private LinearLayout ll_checkInSearch_allTotal_container;
    private LinearLayout ll_checkInSearch_total_container;
    private LinearLayout ll_checkInSearch_container;
    private LinearLayout ll_moreService_allTotal_container;
    private LinearLayout ll_moreService_total_container;
    private LinearLayout ll_moreService_container;
    private LinearLayout ll_tab111_container;
    @Inject(R.id.list_view)
    private ListView listView;
    @Inject(R.id.swipe_refresh)
    private SuperSwipeRefreshLayout superSwipeRefreshLayout;
    private LinearLayout ll_myCheckIn_allTotal_container;
    private LinearLayout ll_myCheckIn_total_container;
    private LinearLayout ll_mySearch_allTotal_container;
    private LinearLayout ll_mySearch_total_container;
    private LinearLayout ll_otherService_allTotal_container;
    private LinearLayout ll_otherService_total_container;
    private LinearLayout ll_checkInGuide_allTotal_container;
    private LinearLayout ll_checkInGuide_total_container;
    /**
     * Adapter for the rows below the header. Its convert only toggles the bottom spacer of the
     * last row.
     */
    private WhawkScrollJsonAdapter mAdapter;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    private Banner banner;
    /**
     * Rebuilt on each initBanner call, holding one map per banner link. `image` is only the map
     * currently being filled.
     */
    private List<Map<String, Object>> images;
    private Map<String, Object> image;
    private LinearLayout.LayoutParams myBusinessLayoutParams111;
    /**
     * Replaced by a new instance on every initCheckIn call, bound to that call's page list.
     */
    private ViewPagerUtil viewPagerUtil;
    /**
     * One map per company with "name" and "code" entries, rebuilt by initPrepareChild. Its
     * emptiness, together with an empty currentCompanyID, is what sends clicks, refreshes and
     * lazyLoad back to fetching the company list.
     */
    public List<Map<String, Object>> companyInfoMapList = new ArrayList<>();
    public Map<String, Object> companyInfoMap;
    /**
     * Both requests are created lazily on first use and then reused. Each later call only issues a
     * new request, which reads the current company id at that moment.
     */
    public JsonRequest getCompanyInfoListRequest;
    public JsonRequest getHomePageInfoRequest;

    @Override
    public void onAttach(Context context)
    {
        // Both onAttach overloads are overridden. This one keeps the Context and the other keeps
        // the Activity, and the rest of the class uses whichever its call needs.
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    public void onSingleClick(View v)
    {
        // For any view other than nav, a click first checks that setup is complete and restarts
        // the missing stage instead: config load without a service URL, company fetch without a
        // company. Because the switch below handles only nav, other views do nothing more once
        // setup is complete.
        if(v.getId() != R.id.nav){
            if (StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl))
            {
                initPrepare();
                return;
            }

            if (StringUtil.isEmpty(userInfoSave.currentCompanyID) || (companyInfoMapList.size() == 0))
            {
                initPrepareChild();
                return;
            }
        }

        switch (v.getId())
        {
            case R.id.nav:
                // With no companies loaded the nav click does nothing. Unlike other views, it does
                // not start a company fetch.
                if (companyInfoMapList.size() == 0)
                {
                    return;
                }

                // The shared picker is prepared with initData and given the current
                // companyInfoMapList on every open, so it lists the companies from the latest
                // fetch, built with the "name" and "code" entries from initPrepareChild.
                OptionUtil.getInstance().initData();
                OptionUtil.getInstance().putAllData(companyInfoMapList);
                OptionUtil.getInstance()
                        .showPopWin(mAct, "单位选择", "", new OptionUtil.OnOptionItemClickListener()
                        {
                            @Override
                            public void onClickOptionItem(Map<String, Object> curOptionItemMap, String curOptionItemName, String curOptionItemCode)
                            {
                                // A choice from the picker changes only
                                // userInfoSave.currentCompanyID. Unlike the broadcast and the
                                // company-list reply, it leaves app.lastCompanyInfo and the Hawk
                                // copy untouched, then relabels the three titles and reloads the
                                // home page for the new id.
                                userInfoSave.currentCompanyID = curOptionItemCode;

                                tv_organName.setText(StringUtil.toString(curOptionItemName));
                                tv_organNameHeader.setText(StringUtil.toString(curOptionItemName));
                                tv_organNameHeader111.setText(StringUtil.toString(curOptionItemName));

                                loadData();
                            }
                        });
                break;
        }
    }

    @Override
    public void onDTListRefresh()
    {
        // The spinner is stopped at once rather than when the requests finish, so a pull never
        // waits on the network.
        superSwipeRefreshLayout.setRefreshing(false);

        // Same stage check as a click. Only when both the service URL and a company are present
        // does a refresh go through initPrepare2, which reloads the config and then either
        // rebuilds the host tabs or reloads this page's data.
        if (StringUtil.isEmpty(userInfoSave.serviceUrl))
        {
            initPrepare();
            return;
        }

        if (StringUtil.isEmpty(userInfoSave.currentCompanyID) || (companyInfoMapList.size() == 0))
        {
            initPrepareChild();
            return;
        }

        initPrepare2();
    }

    @Override
    public void onDTListLoadMore()
    {
        // Push-to-load is disabled in initView, so this only clears the load-more state 500 ms
        // later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                superSwipeRefreshLayout.setLoadMore(false);
            }
        }, 500);
    }

    @Override
    public void lazyLoad()
    {
        // Makes the status bar transparent over this fragment. That is why initView sizes the
        // stateView spacers to the status bar height.
        StatusBarUtil.setTransparentForImageViewInFragment(mAct, null);

        // Called from setUserVisibleHint each time the tab becomes visible. It only retries the
        // company fetch when no company or list is present, and a visible tab with a company
        // already chosen does not reload its data here.
        if (StringUtil.isEmpty(userInfoSave.currentCompanyID) || (companyInfoMapList.size() == 0))
        {
            initPrepareChild();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init()
    {
        // Listens for company changes sent on the local broadcast manager held statically in
        // GDApplication. It is created here on first need, and onDestroy unregisters from the same
        // instance, so init must have run before the fragment is destroyed.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrovex.jzrealestateregistrationapp.tab11.CompanyInfo");
        localReceiver = new LocalReceiver();
        if(GDApplication.localBroadcastManager == null){
            GDApplication.localBroadcastManager = LocalBroadcastManager.getInstance(mAct);
        }
        GDApplication.localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        // Must run before the layout branch below, because the branch works on fl_tab11_container,
        // iv_topPic, banner and the other header views that initView looks up.
        initView();

        // NewUI layout: the container with the top picture is shown and the other layout's
        // container is hidden. The scroll listener and loadData check the same template code to
        // pick their behaviour.
        if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode))
        {
            rl_myRootView.setBackgroundColor(Color.parseColor("#f4f4f4"));
            fl_tab11_container.setVisibility(View.VISIBLE);
            ll_tab111_container.setVisibility(View.GONE);

            FrameLayout.LayoutParams topPicLayoutParams = (FrameLayout.LayoutParams) iv_topPic.getLayoutParams();
            // The top picture keeps a fixed aspect ratio to the screen width. For example, 1080 px
            // wide gives (int)(1080 / 1.56) = 692 px high.
            topPicLayoutParams.height = (int) (screenWidth / 1.56);
            iv_topPic.setLayoutParams(topPicLayoutParams);

            FrameLayout.LayoutParams myBusinessLayoutParams = (FrameLayout.LayoutParams) fl_myBusiness_allTotal_container
                    .getLayoutParams();
            // The business card starts 64dp above the bottom of the top picture, so it overlaps
            // it. At 1080 px width and density 3 that is 692 - 192 = 500 px, the same value the
            // scroll listener uses as headHeightTemp.
            myBusinessLayoutParams.topMargin = (int) (screenWidth / 1.56) - NumberUtil.dip2px(mAct, 64);
            fl_myBusiness_allTotal_container.setLayoutParams(myBusinessLayoutParams);
        }
        else
        {
            // Older layout: white background, the banner container is shown instead of the picture
            // container, and the business block starts with a 64dp top margin that onPullDistance
            // toggles to 0 while pulling.
            rl_myRootView.setBackgroundColor(Color.parseColor("#ffffff"));
            fl_tab11_container.setVisibility(View.GONE);
            ll_tab111_container.setVisibility(View.VISIBLE);

            // Kept in a field because the pull listener changes its top margin. It is only
            // assigned for the non-NewUI layout, and the listener touches it only when assigned,
            // so it follows the layout the tab was built with.
            myBusinessLayoutParams111 = (LinearLayout.LayoutParams) ll_myBusiness_total_container111
                    .getLayoutParams();
            myBusinessLayoutParams111.topMargin = NumberUtil.dip2px(mAct, 64);
            ll_myBusiness_total_container111.setLayoutParams(myBusinessLayoutParams111);

            LinearLayout.LayoutParams bannerLayoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
            // The banner spans the width minus 30dp and keeps a 1.88 ratio. At 1080 px and density
            // 3 it is 1080 - 90 = 990 px wide and (int)(990 / 1.88) = 526 px high.
            bannerLayoutParams.width = screenWidth - NumberUtil.dip2px(mAct, 30);
            bannerLayoutParams.height = (int) ((screenWidth - NumberUtil.dip2px(mAct, 30)) / 1.88);
            banner.setLayoutParams(bannerLayoutParams);
        }

        // Data loads directly only when both a company id and a list are present. Otherwise the
        // company fetch runs, and its reply chooses a company and calls loadData itself.
        if (!StringUtil.isEmpty(userInfoSave.currentCompanyID) && (companyInfoMapList.size() != 0))
        {
            loadData();
        }
        else
        {
            initPrepareChild();
        }
    }

    private void initView()
    {
        // The whole home page is one list header, inflated without a parent and attached by
        // addHeaderView further down.
        View headView = LayoutInflater.from(mAct).inflate(R.layout.layout_tab11_header, null, false);
        fl_tab11_container = headView.findViewById(R.id.tab11_container);

        ll_navHeader_container = headView.findViewById(R.id.navHeader_container);

        View stateViewHeader = headView.findViewById(R.id.stateViewHeader);

        View stateViewHeader111 = headView.findViewById(R.id.stateViewHeader111);

        // The three status-bar spacers share one LayoutParams whose height is the status bar
        // height, so content below them clears the transparent status bar set in lazyLoad.
        LinearLayout.LayoutParams stateViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stateViewParams.height = StatusBarUtil.getStatusBarHeight(mContext);

        stateView.setLayoutParams(stateViewParams);
        stateViewHeader.setLayoutParams(stateViewParams);
        stateViewHeader111.setLayoutParams(stateViewParams);

        tv_organNameHeader = headView.findViewById(R.id.organNameHeader);

        iv_topPic = headView.findViewById(R.id.topPic);

        fl_myBusiness_allTotal_container = headView.findViewById(R.id.myBusiness_allTotal_container);

        ll_myBusiness_total_container = headView.findViewById(R.id.myBusiness_total_container);

        ll_myBusiness_container = headView.findViewById(R.id.myBusiness_container);

        ll_estateCertify_allTotal_container = headView.findViewById(R.id.estateCertify_allTotal_container);

        ll_estateCertify_total_container = headView.findViewById(R.id.estateCertify_total_container);

        ll_estateCertify_container = headView.findViewById(R.id.estateCertify_container);

        ll_checkIn_allTotal_container = headView.findViewById(R.id.checkIn_allTotal_container);

        checkInViewPager = headView.findViewById(R.id.checkInViewPager);

        ll_checkInPointGroup = headView.findViewById(R.id.checkInPointGroup);

        ll_checkInSearch_allTotal_container = headView.findViewById(R.id.checkInSearch_allTotal_container);

        ll_checkInSearch_total_container = headView.findViewById(R.id.checkInSearch_total_container);

        ll_checkInSearch_container = headView.findViewById(R.id.checkInSearch_container);

        ll_moreService_allTotal_container = headView.findViewById(R.id.moreService_allTotal_container);

        ll_moreService_total_container = headView.findViewById(R.id.moreService_total_container);

        ll_moreService_container = headView.findViewById(R.id.moreService_container);

        ll_tab111_container = headView.findViewById(R.id.tab111_container);

        ll_navHeader_container111 = headView.findViewById(R.id.navHeader_container111);

        tv_organNameHeader111 = headView.findViewById(R.id.organNameHeader111);

        ll_myBusiness_total_container111 = headView.findViewById(R.id.myBusiness_total_container111);

        banner = headView.findViewById(R.id.banner);

        ll_myCheckIn_allTotal_container = headView.findViewById(R.id.myCheckIn_allTotal_container);

        ll_myCheckIn_total_container = headView.findViewById(R.id.myCheckIn_total_container);

        ll_mySearch_allTotal_container = headView.findViewById(R.id.mySearch_allTotal_container);

        ll_mySearch_total_container = headView.findViewById(R.id.mySearch_total_container);

        ll_otherService_allTotal_container = headView.findViewById(R.id.otherService_allTotal_container);

        ll_otherService_total_container = headView.findViewById(R.id.otherService_total_container);

        ll_checkInGuide_allTotal_container = headView.findViewById(R.id.checkInGuide_allTotal_container);

        ll_checkInGuide_total_container = headView.findViewById(R.id.checkInGuide_total_container);

        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        listView.addHeaderView(headView);
        mAdapter = new WhawkScrollJsonAdapter<Object>((BaseActivity) mAct, R.layout.ad_article)
        {
            @Override
            protected void convert(BaseAdapterHelper helper, Object item)
            {
                // Shows the bottom spacer only on the last adapter row, comparing the row position
                // with getCount() - 1.
                helper.setVisible(R.id.bottom_space, (helper.getPosition() == mAdapter.getCount() - 1));
            }
        };
        listView.setAdapter(mAdapter);

        //disable push to loadMore
        superSwipeRefreshLayout.setPushLoadEnable(false);
        //add listener
        superSwipeRefreshLayoutUtils.setOnPullRefreshingListener(new SuperSwipeRefreshLayoutUtils.OnPullRefreshingListener()
        {
            @Override
            public void onPullDistance(int distance)
            {
                // A positive distance means the list is being pulled down. The fixed nav bar and
                // its status spacer are hidden and the in-header copies are shown, so the bar
                // scrolls with the pulled content. The business block loses its 64dp margin
                // because the in-header bar now takes that space.
                if (distance > 0)
                {
                    stateView.setVisibility(View.GONE);

                    ll_nav.setVisibility(View.GONE);

                    ll_navHeader_container.setVisibility(View.VISIBLE);

                    ll_navHeader_container111.setVisibility(View.VISIBLE);

                    if(myBusinessLayoutParams111 != null){
                        myBusinessLayoutParams111.topMargin = 0;
                        ll_myBusiness_total_container111.setLayoutParams(myBusinessLayoutParams111);
                    }
                }
                else
                {
                    // Zero or negative distance restores the fixed bar. The business block gets
                    // back the 64dp margin set in init, so both states match the non-pulled
                    // layout.
                    stateView.setVisibility(View.VISIBLE);

                    ll_nav.setVisibility(View.VISIBLE);

                    ll_navHeader_container.setVisibility(View.GONE);

                    ll_navHeader_container111.setVisibility(View.GONE);

                    if(myBusinessLayoutParams111 != null){
                        myBusinessLayoutParams111.topMargin = NumberUtil.dip2px(mAct, 64);
                        ll_myBusiness_total_container111.setLayoutParams(myBusinessLayoutParams111);
                    }
                }
            }
        });
        // The pull listener is set on the utility before init links it to the layout and to this
        // fragment's refresh callbacks.
        superSwipeRefreshLayoutUtils.init(mAct, superSwipeRefreshLayout, this);

        //ListView滚动监听
        int headHeightTemp = (int) (screenWidth / 1.56) - NumberUtil.dip2px(mAct, 64);
        int stateBarHeight = StatusBarUtil.getStatusBarHeight(mContext);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The template is checked on every scroll event, so the older layout always gets
                // the solid white bar with dark icons, whatever the scroll position.
                if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode))
                {
                    View header = view.getChildAt(0);
                    // getChildAt(0) is the first visible row, which is the header while
                    // firstVisibleItem is 0. A negative top means it has scrolled up, and when
                    // there are no children or the top is not negative the bar stays transparent.
                    if (header != null && header.getTop() < 0)
                    {
                        // Fades the nav bar only while the header is the first visible item and
                        // has not scrolled past status bar height plus 44dp from its hidden
                        // extent. firstVisibleItem == 0 means the header is first. Past that
                        // point the bar turns solid.
                        if ((-headHeightTemp + stateBarHeight + NumberUtil.dip2px(mContext, 44) <= header.getTop()) && firstVisibleItem == 0)
                        {
                            // Alpha grows with scrolled distance. With headHeightTemp 500 and a
                            // header top of -250, 250 / 500 * 255 gives 127. With a 72 px status
                            // bar and 44dp = 132 px, fading stops at top -296, an alpha of about
                            // 150, where the bar switches to solid.
                            int alpha = (int) (Float.valueOf(Math.abs(header.getTop())) / Float.valueOf(headHeightTemp) * 255);

                            stateView.setBackgroundColor(Color.parseColor("#88000000"));
                            ll_nav.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

                            iv_organ.setImageResource(R.mipmap.organ);
                            tv_organName.setTextColor(Color.parseColor("#ffffff"));
                            iv_arrow_d.setImageResource(R.mipmap.arrow_d1);
                        }
                        else
                        {
                            // Past the fade range, or once a list row has replaced the header as
                            // first visible item, the bar becomes opaque with the dark variants of
                            // the organ and arrow icons and black text.
                            stateView.setBackgroundColor(Color.parseColor("#000000"));
                            ll_nav.setBackgroundColor(Color.parseColor("#f9f9f9"));

                            iv_organ.setImageResource(R.mipmap.organ2);
                            tv_organName.setTextColor(Color.parseColor("#000000"));
                            iv_arrow_d.setImageResource(R.mipmap.arrow_d2);
                        }
                    }
                    else
                    {
                        // Header at rest: the nav background has zero alpha, so the top picture
                        // shows through, and light icons and white text are used against it.
                        stateView.setBackgroundColor(Color.parseColor("#88000000"));
                        ll_nav.setBackgroundColor(Color.parseColor("#00f9f9f9"));

                        iv_organ.setImageResource(R.mipmap.organ);
                        tv_organName.setTextColor(Color.parseColor("#ffffff"));
                        iv_arrow_d.setImageResource(R.mipmap.arrow_d1);
                    }
                }
                else
                {
                    stateView.setBackgroundColor(Color.parseColor("#000000"));
                    ll_nav.setBackgroundColor(Color.parseColor("#ffffff"));

                    iv_organ.setImageResource(R.mipmap.organ2);
                    tv_organName.setTextColor(Color.parseColor("#000000"));
                    iv_arrow_d.setImageResource(R.mipmap.arrow_d2);
                }
            }
        });
    }

    private void loadData()
    {
        // The callback is built once and kept with the request. Repeated loads from the picker,
        // the broadcast, refresh or the company fetch reuse it, so each reply is handled the same
        // way whichever call started it.
        if (getHomePageInfoRequest == null)
        {
            getHomePageInfoRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>()
            {
                @Override
                public void onSuccess(List<Map<String, Object>> responseList)
                {
                    //首页信息
                    HomePageInfo homePageInfo = GsonUtil.jsonToObject(StringUtil.toString(responseList.get(0).get("PV")),
                            new TypeToken<HomePageInfo>()
                            {
                            });
                    //msg
                    String msg = GsonUtil.jsonToObject(StringUtil.toString(responseList.get(1).get("PV")),
                            new TypeToken<String>()
                            {
                            });

                    if (homePageInfo != null)
                    {
                        // Cached on userInfoSave before the sections are built, so code elsewhere
                        // can read the latest home-page info.
                        userInfoSave.homePageInfo = homePageInfo;

                        // Each index entry goes by its type string to one section builder. The 10x
                        // codes are handled only under NewUI and the 20x codes only under the
                        // other layout, and other codes are ignored. A section whose code is
                        // missing from a reply keeps its earlier content and visibility.
                        for (APPIndex appIndex : homePageInfo.getAPPIndex_List())
                        {
                            if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode))
                            {
                                if ("101".equals(appIndex.getType()))
                                {
                                    // The bundled image is set first, so an empty link list or an
                                    // empty picture URL leaves it in place. A non-empty URL from
                                    // the first link then replaces it.
                                    iv_topPic.setImageResource(R.mipmap.banner01);

                                    if (appIndex.getAPPIndexLink_List().size() > 0 && StringUtil.isNotEmpty(appIndex.getAPPIndexLink_List().get(0).getPictureUrl()))
                                    {
                                        ImageUtil.simpleLoadImage(mContext,
                                                StringUtil.toString(appIndex.getAPPIndexLink_List().get(0).getPictureUrl()),
                                                iv_topPic,
                                                ImageUtil.ImageType.ImageTypeNormal);
                                    }
                                }
                                else if ("102".equals(appIndex.getType()))
                                {
                                    initMyBusiness(appIndex.getAPPIndexLink_List());
                                }
                                else if ("103".equals(appIndex.getType()))
                                {
                                    initEstateCertify(appIndex.getAPPIndexLink_List());
                                }
                                else if ("104".equals(appIndex.getType()))
                                {
                                    initCheckIn(appIndex.getAPPIndexLink_List());
                                }
                                else if ("105".equals(appIndex.getType()))
                                {
                                    initCheckInSearch(appIndex.getAPPIndexLink_List());
                                }
                                else if ("106".equals(appIndex.getType()))
                                {
                                    initMoreService(appIndex.getAPPIndexLink_List());
                                }
                            }
                            else
                            {
                                if ("201".equals(appIndex.getType()))
                                {
                                    // The 2 is seconds between slides, turned into 2000 ms in
                                    // initBanner.
                                    initBanner(appIndex.getAPPIndexLink_List(), 2);
                                }
                                else if ("202".equals(appIndex.getType()))
                                {
                                    initMyBusiness2(appIndex.getAPPIndexLink_List());
                                }
                                else if ("203".equals(appIndex.getType()))
                                {
                                    initMyCheckIn(appIndex.getAPPIndexLink_List());
                                }
                                else if ("204".equals(appIndex.getType()))
                                {
                                    initMySearch(appIndex.getAPPIndexLink_List());
                                }
                                else if ("205".equals(appIndex.getType()))
                                {
                                    initOtherService(appIndex.getAPPIndexLink_List());
                                }
                                else if ("206".equals(appIndex.getType()))
                                {
                                    initCheckInGuide(appIndex.getAPPIndexLink_List());
                                }
                            }
                        }
                    }
                    else
                    {
                        // A null home-page object shows the server message and leaves all sections
                        // as they were.
                        toastError(msg);
                    }
                }

                @Override
                public void onTimeout()
                {
                    // Only when no service URL is known are the sections hidden, by passing empty
                    // lists. Those five builders cover the NewUI sections only, so the older
                    // layout's sections are left unchanged.
                    if (StringUtil.isEmpty(userInfoSave.serviceUrl))
                    {
                        initMyBusiness(new ArrayList<HomePageModel>());
                        initEstateCertify(new ArrayList<HomePageModel>());
                        initCheckIn(new ArrayList<HomePageModel>());
                        initCheckInSearch(new ArrayList<HomePageModel>());
                        initMoreService(new ArrayList<HomePageModel>());
                    }
                }
            });
        }

        getHomePageInfoRequest.closeLoading();
        // Arguments are name/value pairs after the method name. The "louyTemplateCode" key is
        // spelled as the call sends it, and a null company id is sent through StringUtil.toString.
        getHomePageInfoRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetHomePageInfo",
                "louyTemplateCode",
                userInfoSave.loutTemplateCode,
                "userId",
                userInfoSave.user.getUserID(),
                "companyId",
                StringUtil.toString(userInfoSave.currentCompanyID),
                "note",
                "");
    }

    private void showUnreadNum()
    {
        // Sets the unread badge on the host's third bottom item. A user with an empty id gets 0
        // without a request, and otherwise the count comes from the server.
        JsonRequest jsonRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>()
        {
            @Override
            public void onSuccess(List<Map<String, Object>> responseList)
            {
                // A non-numeric reply leaves unreadCount at 0, so the badge shows 0.
                String result = StringUtil.toString(responseList.get(0).get("PV"));
                Log.d(TAG, "onSuccess: " + result);
                int unreadCount = 0;
                try
                {
                    unreadCount = Integer.parseInt(result);
                }
                catch (NumberFormatException e)
                {
                    System.out.println("Integer.parseInt(String)方法执行异常");
                    e.printStackTrace();
                }

                // The cast needs the host to be MainTabActivity. The null check guards only an
                // unattached fragment.
                MainTabActivity mainTabActivity = ((MainTabActivity) mAct);
                if (mainTabActivity != null)
                {
                    // Counts above the threshold of 99 are capped by the badge item.
                    mainTabActivity.bottomBarItem3.setUnreadNumThreshold(99);
                    mainTabActivity.bottomBarItem3.setUnreadNum(unreadCount);
                }
            }

            @Override
            public void onTimeout()
            {
            }
        });
        // The user id is read through userInfoSave.user, so this requires a loaded user object.
        if (userInfoSave.user.getUserID().isEmpty())
        {
            MainTabActivity mainTabActivity = ((MainTabActivity) mAct);
            if (mainTabActivity != null)
            {
                mainTabActivity.bottomBarItem3.setUnreadNum(0);
            }
        }
        else
        {
            jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.QueryApp_SendLogNoReadCount",
                    "userId",
                    userInfoSave.user.getUserID());
        }
    }

    private void initBanner(List<HomePageModel> appIndexSubList, int interval)
    {
        // A fresh list on every call, so a reload replaces the previous slides instead of adding
        // to them.
        images = new ArrayList<>();

        banner.setImageLoader(new SimpleImageLoder());

        // A null link list leaves images empty, so the banner has only the default image set
        // below.
        if (appIndexSubList != null)
        {
            for (HomePageModel homePageModel : appIndexSubList)
            {
                // Each slide is a map with "pic", "type", "adTitle" and "adUrl". The title and
                // picture go through StringUtil.toString, while the link address is stored as it
                // comes.
                image = new HashMap<>();
                image.put("pic", StringUtil.toString(homePageModel.getPictureUrl()));
                image.put("type", ImageUtil.ImageType.ImageTypeNormal);
                image.put("adTitle", StringUtil.toString(homePageModel.getDisplayLinkName()));
                image.put("adUrl", homePageModel.getLinkAddr());

                images.add(image);
            }
        }

        //设置轮播时间
        if (interval > 0)
        {
            // interval is in seconds. Zero or less leaves the banner's own delay unchanged.
            banner.setDelayTime(interval * 1000);
        }
        //设置图片加载指示器样式
        banner.setBannerStyle(7);
        //设置默认占位图
        banner.setBannerDefaultImage(R.mipmap.banner03);
        //设置圆角半径
        banner.setRadius(NumberUtil.dip2px(mAct, 10));

        //设置轮播要显示的数据
        banner.setImages(images);

        //设置banner点击事件
        banner.setOnBannerListener(Tab11Activity.this);

        //设置banner动画
        banner.setBannerAnimation(DefaultTransformer.class);

        // start is called last, after the loader, images, style and listener are set.
        banner.start();
    }

    @Override
    public void OnBannerClick(int position)
    {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Tab visibility stands in for resume and pause: autoplay runs only while the tab is
        // visible, and each time it becomes visible lazyLoad checks again that a company is
        // selected.
        if (isVisibleToUser)
        {
            //相当于 Fragment 的 onResume
            banner.startAutoPlay();

            lazyLoad();
        }
        else
        {
            //相当于 Fragment 的 onPause
            banner.stopAutoPlay();
        }
    }

    /**
     * NewUI business section. An empty or null list hides it, and otherwise the entries are added
     * to ll_myBusiness_total_container by DecorateUtil while ll_myBusiness_container stays hidden
     * in both cases.
     */
    public void initMyBusiness(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_myBusiness_container.setVisibility(View.GONE);
            ll_myBusiness_total_container.setVisibility(View.GONE);
            return;
        }

        ll_myBusiness_container.setVisibility(View.GONE);
        ll_myBusiness_total_container.setVisibility(View.VISIBLE);
        DecorateUtil.addMyBusiness((BaseActivity) mAct, list, ll_myBusiness_total_container);
    }

    /**
     * Older-layout business section, filling ll_myBusiness_total_container111, whose top margin
     * the pull listener also changes.
     */
    public void initMyBusiness2(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_myBusiness_total_container111.setVisibility(View.GONE);
            return;
        }

        ll_myBusiness_total_container111.setVisibility(View.VISIBLE);
        DecorateUtil.addMyBusiness((BaseActivity) mAct, list, ll_myBusiness_total_container111);
    }

    /**
     * An empty list hides the whole section. Otherwise the outer and total containers are shown,
     * the inner estateCertify container is hidden, and DecorateUtil fills the total container.
     * initCheckInSearch and initMoreService follow the same pattern with their own containers.
     */
    public void initEstateCertify(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_estateCertify_allTotal_container.setVisibility(View.GONE);
            ll_estateCertify_container.setVisibility(View.INVISIBLE);
            ll_estateCertify_total_container.setVisibility(View.GONE);
            return;
        }

        ll_estateCertify_allTotal_container.setVisibility(View.VISIBLE);
        ll_estateCertify_container.setVisibility(View.GONE);
        ll_estateCertify_total_container.setVisibility(View.VISIBLE);
        DecorateUtil.addEstateCertify((BaseActivity) mAct, list, ll_estateCertify_total_container);
    }

    public void initCheckIn(List<HomePageModel> list)
    {
        // Pages of up to two entries each, keyed "homePageModel1" and "homePageModel2", the keys
        // the page convert below reads.
        List<Map<String, HomePageModel>> realCheckInList = new ArrayList<>();

        if ((list == null) || (list.size() == 0))
        {
            ll_checkIn_allTotal_container.setVisibility(View.GONE);
            checkInViewPager.setVisibility(View.INVISIBLE);
            ll_checkInPointGroup.setVisibility(View.INVISIBLE);
        }
        else
        {
            ll_checkIn_allTotal_container.setVisibility(View.VISIBLE);
            checkInViewPager.setVisibility(View.VISIBLE);
            ll_checkInPointGroup.setVisibility(View.VISIBLE);
        }

        if (list != null)
        {
            // two entries per page
            for (int i = 0; i < list.size(); i += 2)
            {
                Map<String, HomePageModel> map = new HashMap<>();
                map.put("homePageModel1", list.get(i));
                // i < size - 1 checks that a partner exists. For 5 entries at i = 4 the test 4 < 4
                // fails, so homePageModel2 is left out.
                if (i < list.size() - 1)
                {
                    map.put("homePageModel2", list.get(i + 1));
                }
                realCheckInList.add(map);
            }
        }

        // Overrides the visibility set above. The page dots show only with more than one page and
        // are removed from the layout otherwise.
        ll_checkInPointGroup.setVisibility(realCheckInList.size() > 1 ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams checkInViewpPagerLayoutParams = (LinearLayout.LayoutParams) checkInViewPager
                .getLayoutParams();
        // Each tile is half the width left after 45dp of padding, and the pager height follows it.
        // At 1080 px and density 3, (1080 - 135) / 2 = 472, then (int)(472 / 2.1) = 224, plus 30
        // gives 254 px.
        int realCheckInViewPagerWidth = (screenWidth - NumberUtil.dip2px(mAct, 45)) / 2;
        checkInViewpPagerLayoutParams.height = (int) (realCheckInViewPagerWidth / 2.1) + NumberUtil.dip2px(mAct, 10);

        // A single page gets a 10dp bottom margin in place of the hidden dots row. Swiping is then
        // off because seCanScroll gets false.
        if (realCheckInList.size() == 1)
        {
            checkInViewpPagerLayoutParams.bottomMargin = NumberUtil.dip2px(mAct, 10);
        }

        checkInViewPager.setLayoutParams(checkInViewpPagerLayoutParams);

        checkInViewPager.seCanScroll(realCheckInList.size() > 1);

        // A new pager helper is built on each call from this call's pages and the sizing set just
        // before. An empty list gives it an empty page list.
        viewPagerUtil = new ViewPagerUtil<Map<String, HomePageModel>>(mContext,
                checkInViewPager,
                ll_checkInPointGroup,
                R.layout.ad_tab11_checkin,
                realCheckInList,
                false,
                false)
        {

            @Override
            protected void convert(final View pageView, final int position, final Map<String, HomePageModel> itemMap)
            {
                // homePageModel1 is always present, because every page is created with its first
                // entry. homePageModel2 is null on the odd last page.
                final HomePageModel homePageModel1 = itemMap.get("homePageModel1");
                final HomePageModel homePageModel2 = itemMap.get("homePageModel2");

                RelativeLayout checkIn1Container = pageView.findViewById(R.id.checkIn1_container);

                ImageView checkIn1Pic = pageView.findViewById(R.id.checkIn1Pic);

                TextView checkIn1Name = pageView.findViewById(R.id.checkIn1Name);

                RelativeLayout checkIn2Container = pageView.findViewById(R.id.checkIn2_container);

                ImageView checkIn2Pic = pageView.findViewById(R.id.checkIn2Pic);

                TextView checkIn2Name = pageView.findViewById(R.id.checkIn2Name);

                // Bundled icons are set first, so an entry without a picture URL keeps the local
                // icon. The name text is likewise changed only when the display name is not empty.
                checkIn1Pic.setImageResource(R.mipmap.djsq);

                checkIn2Pic.setImageResource(R.mipmap.djyy);

                // INVISIBLE rather than GONE keeps the second half's space, so a lone first tile
                // keeps the same width as on full pages.
                checkIn2Container.setVisibility(homePageModel2 != null ? View.VISIBLE : View.INVISIBLE);

                if (StringUtil.isNotEmpty(homePageModel1.getPictureUrl()))
                {
                    ImageUtil.simpleLoadImage(mContext,
                            StringUtil.toString(homePageModel1.getPictureUrl()),
                            checkIn1Pic,
                            ImageUtil.ImageType.ImageTypeNormal);
                }

                if (StringUtil.isNotEmpty(homePageModel1.getDisplayLinkName()))
                {
                    checkIn1Name.setText(homePageModel1.getDisplayLinkName());
                }


                if (homePageModel2 != null)
                {
                    if (StringUtil.isNotEmpty(homePageModel2.getPictureUrl()))
                    {
                        ImageUtil.simpleLoadImage(mContext,
                                StringUtil.toString(homePageModel2.getPictureUrl()),
                                checkIn2Pic,
                                ImageUtil.ImageType.ImageTypeNormal);
                    }

                    if (StringUtil.isNotEmpty(homePageModel2.getDisplayLinkName()))
                    {
                        checkIn2Name.setText(homePageModel2.getDisplayLinkName());
                    }
                }

                checkIn1Container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping a tile opens its link through CommonBusinessUtil with the host
                        // as BaseActivity.
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel1, false);
                    }
                });

                checkIn2Container.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel2, false);
                    }
                });
            }

            @Override
            protected void onPageViewClicked(View pageView, int position, Map<String, HomePageModel> itemMap)
            {
            }

            @Override
            protected void onPageViewSelected(int position, Map<String, HomePageModel> itemMap)
            {

            }
        };
    }

    /**
     * Older-layout sections (my check-in, my search, other service, check-in guide) use a
     * two-level pattern. An empty list hides both containers, and otherwise both are shown and
     * DecorateUtil fills the total container.
     */
    public void initMyCheckIn(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_myCheckIn_allTotal_container.setVisibility(View.GONE);
            ll_myCheckIn_total_container.setVisibility(View.GONE);
            return;
        }

        ll_myCheckIn_allTotal_container.setVisibility(View.VISIBLE);
        ll_myCheckIn_total_container.setVisibility(View.VISIBLE);
        DecorateUtil.addMyCheckIn((BaseActivity) mAct, list, ll_myCheckIn_total_container);
    }

    public void initCheckInSearch(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_checkInSearch_allTotal_container.setVisibility(View.GONE);
            ll_checkInSearch_container.setVisibility(View.INVISIBLE);
            ll_checkInSearch_total_container.setVisibility(View.GONE);
            return;
        }

        ll_checkInSearch_allTotal_container.setVisibility(View.VISIBLE);
        ll_checkInSearch_container.setVisibility(View.GONE);
        ll_checkInSearch_total_container.setVisibility(View.VISIBLE);
        DecorateUtil.addCheckInSearch((BaseActivity) mAct, list, ll_checkInSearch_total_container);
    }

    public void initMySearch(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_mySearch_allTotal_container.setVisibility(View.GONE);
            ll_mySearch_total_container.setVisibility(View.GONE);
            return;
        }

        ll_mySearch_allTotal_container.setVisibility(View.VISIBLE);
        ll_mySearch_total_container.setVisibility(View.VISIBLE);
        DecorateUtil.addMySearch((BaseActivity) mAct, list, ll_mySearch_total_container);
    }

    public void initMoreService(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_moreService_allTotal_container.setVisibility(View.GONE);
            ll_moreService_container.setVisibility(View.INVISIBLE);
            ll_moreService_total_container.setVisibility(View.GONE);
            return;
        }

        ll_moreService_allTotal_container.setVisibility(View.VISIBLE);
        ll_moreService_container.setVisibility(View.GONE);
        ll_moreService_total_container.setVisibility(View.VISIBLE);
        DecorateUtil.addMoreService((BaseActivity) mAct, list, ll_moreService_total_container);
    }

    public void initOtherService(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_otherService_allTotal_container.setVisibility(View.GONE);
            ll_otherService_total_container.setVisibility(View.GONE);
            return;
        }

        ll_otherService_allTotal_container.setVisibility(View.VISIBLE);
        ll_otherService_total_container.setVisibility(View.VISIBLE);
        DecorateUtil.addOtherService((BaseActivity) mAct, list, ll_otherService_total_container);
    }

    public void initCheckInGuide(List<HomePageModel> list)
    {
        if ((list == null) || (list.size() == 0))
        {
            ll_checkInGuide_allTotal_container.setVisibility(View.GONE);
            ll_checkInGuide_total_container.setVisibility(View.GONE);
            return;
        }

        ll_checkInGuide_allTotal_container.setVisibility(View.VISIBLE);
        ll_checkInGuide_total_container.setVisibility(View.VISIBLE);
        DecorateUtil.addCheckInGuide((BaseActivity) mAct, list, ll_checkInGuide_total_container);
    }

    /**
     * First stage, used when no service URL is known. It loads the config with a loading
     * indicator, and if the template flag was set it clears the flag and asks the host to reset
     * its view. It never moves on to the company fetch, which waits for the next click, refresh or
     * time the tab becomes visible.
     */
    public void initPrepare()
    {
        LoadConfigUrlUtil.getInstance()
                .loadConfigUrlByLoading(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener()
                {
                    @Override
                    public void onFinish(VersionInfo versionInfo)
                    {
                        MainTabActivity mainTabActivity = (MainTabActivity) mAct;
                        if (userInfoSave.loutTemplateChange)
                        {
                            userInfoSave.loutTemplateChange = false;
                            mainTabActivity.resetView();
                        }
                    }

                    @Override
                    public void onTimeout()
                    {
                        // On timeout, as in loadData, the NewUI sections are hidden only if the
                        // service URL is still empty.
                        if (StringUtil.isEmpty(userInfoSave.serviceUrl))
                        {
                            initMyBusiness(new ArrayList<HomePageModel>());
                            initEstateCertify(new ArrayList<HomePageModel>());
                            initCheckIn(new ArrayList<HomePageModel>());
                            initCheckInSearch(new ArrayList<HomePageModel>());
                            initMoreService(new ArrayList<HomePageModel>());
                        }
                    }
                });
    }

    /**
     * Refresh path, used once a service URL and a company exist. It reloads the config without the
     * loading variant. A template change rebuilds the host, and otherwise the current company's
     * data is reloaded.
     */
    public void initPrepare2()
    {
        LoadConfigUrlUtil.getInstance().loadConfigUrl(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener()
        {
            @Override
            public void onFinish(VersionInfo versionInfo)
            {
                MainTabActivity mainTabActivity = (MainTabActivity) mAct;
                if (userInfoSave.loutTemplateChange)
                {
                    userInfoSave.loutTemplateChange = false;
                    mainTabActivity.resetView();
                }
                else
                {
                    loadData();
                }
            }

            @Override
            public void onTimeout()
            {

            }
        });
    }

    public void initPrepareChild()
    {
        // Second stage: fetches the companies and chooses the current one. Its callback, like
        // loadData's, is created once and reused for every later fetch.
        if (getCompanyInfoListRequest == null)
        {
            getCompanyInfoListRequest = new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>()
            {
                @Override
                public void onSuccess(List<Map<String, Object>> responseList)
                {
                    //单位信息列表
                    List<CompanyInfo> companyInfoList = GsonUtil.jsonToObject(StringUtil.toString(responseList.get(0)
                                    .get("PV")),
                            new TypeToken<List<CompanyInfo>>()
                            {
                            });
                    //msg
                    String msg = GsonUtil.jsonToObject(StringUtil.toString(responseList.get(1).get("PV")),
                            new TypeToken<String>()
                            {
                            });

                    // A null list from the reply shows the server message and leaves the previous
                    // companies and selection in place.
                    if (companyInfoList != null)
                    {
                        // Cleared before rebuilding, so repeated fetches do not duplicate entries
                        // in the picker.
                        companyInfoMapList.clear();

                        for (CompanyInfo companyInfo : companyInfoList)
                        {
                            companyInfoMap = new HashMap<>();
                            companyInfoMap.put("name", companyInfo.getCompanyName());
                            companyInfoMap.put("code", companyInfo.getCompanyID());
                            companyInfoMapList.add(companyInfoMap);
                        }

                        // A saved company is kept only if a fetched entry has both the same id and
                        // the same name. A saved entry with an empty id never matches, so the
                        // first company is used instead.
                        if(app.lastCompanyInfo != null && StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyName())){
                            boolean isSelected = false;
                            for (CompanyInfo companyInfo : companyInfoList)
                            {
                                if(StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyID())){
                                    if(companyInfo.getCompanyID().equals(app.lastCompanyInfo.getCompanyID())
                                            && companyInfo.getCompanyName().equals(app.lastCompanyInfo.getCompanyName())){
                                        isSelected = true;
                                        break;
                                    }
                                }
                            }

                            // The restored company becomes current and is not written to Hawk
                            // again, since it came from the saved value.
                            if(isSelected){
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader111.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));

                                loadData();
                            }
                            else{
                                // When the saved company is gone, the first fetched company
                                // replaces it. It is stored in Hawk only when the "isGranted" flag
                                // is set. An empty list leaves the old id and loads nothing.
                                if(companyInfoList.size() > 0){
                                    app.lastCompanyInfo = companyInfoList.get(0);

                                    userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                    tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                    tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                    tv_organNameHeader111.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));

                                    if(userInfoSave.getBoolean("isGranted")){
                                        Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                    }

                                    loadData();
                                }
                            }
                        }
                        else{
                            // No saved company: the first fetched one is chosen and stored the
                            // same way. An empty list again stops before loadData.
                            if(companyInfoList.size() > 0){
                                app.lastCompanyInfo = companyInfoList.get(0);

                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                                tv_organName.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));
                                tv_organNameHeader111.setText(StringUtil.toString(app.lastCompanyInfo.getCompanyName()));

                                if(userInfoSave.getBoolean("isGranted")){
                                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                }

                                loadData();
                            }
                        }
                    }
                    else
                    {
                        toastError(msg);
                    }
                }

                @Override
                public void onTimeout()
                {
                    // Same fallback as the other requests: the NewUI sections are hidden only
                    // while no service URL is known.
                    if (StringUtil.isEmpty(userInfoSave.serviceUrl))
                    {
                        initMyBusiness(new ArrayList<HomePageModel>());
                        initEstateCertify(new ArrayList<HomePageModel>());
                        initCheckIn(new ArrayList<HomePageModel>());
                        initCheckInSearch(new ArrayList<HomePageModel>());
                        initMoreService(new ArrayList<HomePageModel>());
                    }
                }
            });
        }

        // Only a "note" argument is sent. The list does not depend on the selected company.
        getCompanyInfoListRequest.closeLoading();
        getCompanyInfoListRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetCompanyInfoList",
                "note",
                "");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregisters from the static manager that init registered with, so the receiver, which
        // updates this fragment's views, is dropped along with the fragment.
        GDApplication.localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Handles company changes broadcast locally with action
     * "com.selrovex.jzrealestateregistrationapp.tab11.CompanyInfo" and a Serializable "companyInfo"
     * extra.
     */
    private class LocalReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Expects a Serializable CompanyInfo under "companyInfo". A missing extra, or a
            // company whose id equals the current one, is ignored, so re-sending the current
            // company does not reload.
            CompanyInfo companyInfo = (CompanyInfo) intent.getSerializableExtra("companyInfo");
            if(companyInfo != null && !companyInfo.getCompanyID().equals(userInfoSave.currentCompanyID)){
                // Unlike the picker, a broadcast change updates app.lastCompanyInfo and, when
                // "isGranted" is set, saves it in Hawk, so the next company fetch restores it. It
                // then relabels the titles and reloads the data.
                app.lastCompanyInfo = companyInfo;

                if(userInfoSave.getBoolean("isGranted")){
                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                }

                userInfoSave.currentCompanyID = companyInfo.getCompanyID();
                tv_organName.setText(StringUtil.toString(companyInfo.getCompanyName()));
                tv_organNameHeader.setText(StringUtil.toString(companyInfo.getCompanyName()));
                tv_organNameHeader111.setText(StringUtil.toString(companyInfo.getCompanyName()));

                loadData();
            }
        }
    }
}
