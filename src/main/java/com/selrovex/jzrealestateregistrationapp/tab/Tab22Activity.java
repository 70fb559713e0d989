/*
 * Builds and fills a home-page tab. A ListView inside a pull-to-refresh layout carries two header
 * views: the first holds a banner, a message marquee and a paged strip of shortcuts, and the
 * second holds a tab bar over a pager of ArticleFragment pages. init lays out the views and calls
 * loadData, which asks the server for the home page, sends each index block to a builder according
 * to its type code and the layout template, and then calls prepareLoadData to build the article
 * tabs. Pull-to-refresh chooses between reloading the remote config, fetching the company list
 * first, or reloading the config and then the home page. A scroll listener shades the status-bar
 * strip and moves the tab bar between header 2 and a pinned container. State is shared through
 * userInfoSave (homePageInfo, currentCompanyID, loutTemplateCode), and the isLoadingFailed flag
 * lets lazyLoad retry a failed load.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selrovex.frame.banner.Banner;
import com.selrovex.frame.banner.listener.OnBannerListener;
import com.selrovex.frame.banner.loader.SimpleImageLoder;
import com.selrovex.frame.banner.transformer.DefaultTransformer;
import com.selrovex.frame.component.CustomCanScrollPager;
import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SingleClickListener;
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
import com.selrovex.frame.util.marqueeview.MarqueeView;
import com.selrovex.frame.util.marqueeview.base.ItemViewDelegate;
import com.selrovex.frame.util.marqueeview.base.MultiItemTypeAdapter;
import com.selrovex.frame.util.marqueeview.base.ViewHolder;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.xtablayout.XTabLayout;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.fragment.ArticleFragment;
import com.selrovex.jzrealestateregistrationapp.utils.CommonBusinessUtil;
import com.selrovex.jzrealestateregistrationapp.utils.SuperSwipeRefreshLayoutUtils;
import com.selrovex.jzrealestateregistrationapp.utils.ViewPagerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_tab22)
public class Tab22Activity extends BaseFragment implements OnBannerListener, OnWheelViewListener {

    @Inject(R.id.stateView)
    private View stateView;
    @Inject(R.id.swipe_refresh)
    private SuperSwipeRefreshLayout superSwipeRefreshLayout;
    @Inject(R.id.list_view)
    private ListView listView;
    /**
     * Adapter for the list body; its convert only shows the bottom spacer on the last row, and
     * every other view of the page lives in the two header views.
     */
    private WhawkScrollJsonAdapter mAdapter;

    /**
     * Receives the tab bar while it is pinned under the status bar; it is empty otherwise.
     */
    @Inject(R.id.fixedTabLayout)
    private LinearLayout ll_fixedTabLayout;

    // headerView 1
    private Banner banner;
    private MarqueeView marqueeView;
    private LinearLayout ll_checkIn_allTotal_container;
    private CustomCanScrollPager checkInViewPager;
    private LinearLayout ll_checkInPointGroup;

    // headerView 2
    private FrameLayout fl_footerTabLayout;
    /**
     * Holds one ArticleFragment per article, and its adapter is replaced on each prepareLoadData.
     */
    public CustomCanScrollPager pager;
    private LinearLayout ll_noData_container;
    /**
     * Root view of the inflated tab bar, kept as a field because the scroll listener moves this
     * same view between fl_footerTabLayout and ll_fixedTabLayout.
     */
    private View tabLayoutView;

    // tabLayout
    private LinearLayout ll_tab_layout_container;
    private XTabLayout tabLayout;
    private TextView tv_more;

    /**
     * Replaced on every initHelper call, so it always reflects the latest shortcut list.
     */
    private ViewPagerUtil viewPagerUtil;

    /**
     * True while tabLayoutView sits in ll_fixedTabLayout; the scroll listener uses it to re-parent
     * the view only once per threshold crossing.
     */
    private boolean isTabLayoutFixed;

    /**
     * Set by the loadData callbacks; lazyLoad reloads only when this is true and a company id is
     * known.
     */
    private boolean isLoadingFailed; // true：加载失败；false：加载成功

    //刷新工具类
    private SuperSwipeRefreshLayoutUtils superSwipeRefreshLayoutUtils = new SuperSwipeRefreshLayoutUtils();

    /**
     * Scratch map for the banner entry being built; initBanner rebuilds images from scratch, with
     * keys pic, type, adTitle and adUrl per entry.
     */
    private Map<String, Object> image;
    private List<Map<String, Object>> images;

    /**
     * Cleared and refilled by initFragmentList; index i here matches titles index i and tab
     * position i.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private ArticleFragment articleFragment;
    private Bundle bundle;
    /**
     * Copy of the article list that PagerAdapter reads for tab titles.
     */
    private List<HomePageModel> titles;
    /**
     * Index of the selected tab, set by the tab listener and used by the "more" click to pick the
     * article; it starts at 0.
     */
    private int currentPosition;
    private PagerAdapter pagerAdapter;

    private Context mContext;
    private Activity mAct;

    /**
     * Keeps the Context for sizes, adapters and image loading.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The support Fragment's onAttach(Context) also calls this Activity overload when the host is
     * an activity, so mAct is set as well; it is used for inflating, requests and the casts to
     * BaseActivity and MainTabActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    /**
     * Called from setUserVisibleHint each time the tab becomes visible, so the status bar is made
     * transparent again on every show.
     */
    @Override
    public void lazyLoad() {
        StatusBarUtil.setTransparentForImageViewInFragment(mAct, null);

        // A retry needs a company id; without one, loading starts from pull-to-refresh through
        // initPrepareChild instead.
        if (isLoadingFailed && StringUtil.isNotEmpty(userInfoSave.currentCompanyID)) {
            loadData();
        }
    }

    private FragmentManager childFragmentManager;
    private Fragment mCurrentFragment;

    /**
     * initView must run first, because the visibility switches and the banner sizing below use
     * views it looks up.
     */
    @Override
    protected void init() {
        childFragmentManager = getChildFragmentManager();

        initView();

        // 新版UI
        if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
            // The marquee and the shortcut strip exist only in the new template; loadData builds
            // them only for that template too.
            marqueeView.setVisibility(View.VISIBLE);
            ll_checkIn_allTotal_container.setVisibility(View.VISIBLE);
        } else {
            marqueeView.setVisibility(View.GONE);
            ll_checkIn_allTotal_container.setVisibility(View.GONE);
        }

        // The banner height is the screen width divided by 1.7, truncated; for example 1080 px
        // wide gives 635 px tall. initView uses the same value for its scroll threshold.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth / 1.7);
        banner.setLayoutParams(layoutParams);

        loadData();
    }

    /**
     * Only the "more" label of the tab bar is handled; it opens the article of the selected tab in
     * WebActivity.
     */
    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.more: {
                // Leaves when the selected tab has no article; with 3 articles and currentPosition
                // 3, 3 < 4 returns.
                if (userInfoSave.homePageInfo.getArticle_List().size() < currentPosition + 1) {
                    return;
                }

                // WebActivity reads its address from this static field, so it must be set before
                // the jump.
                WebActivity.url = userInfoSave.docViewUrl + userInfoSave.homePageInfo.getArticle_List().get(currentPosition).getLinkAddr();
                jump2Activity(WebActivity.class);
                break;
            }
        }
    }

    /*下拉刷新*/
    @Override
    public void onDTListRefresh() {
        // Stops the spinner at once; the calls below show their own progress. No service URL means
        // the config is loaded first, no company id means the company list is fetched first, and
        // otherwise the config is refreshed and then the home page.
        superSwipeRefreshLayout.setRefreshing(false);

        if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
            initPrepare();
        } else {
            if (StringUtil.isEmpty(userInfoSave.currentCompanyID)) {
                initPrepareChild();
            } else {
                initPrepare2();
            }
        }
    }

    /**
     * Push-to-load is turned off in initView; if this is still called, the load-more state is
     * cleared after 500 ms.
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

    private void initView() {
        /*状态栏*/
        LinearLayout.LayoutParams stateViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The spacer is exactly as tall as the status bar, so the content starts below it while
        // the bar stays transparent.
        stateViewLayoutParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        stateView.setLayoutParams(stateViewLayoutParams);

        @SuppressLint("InflateParams")
        View layout_headerView1 = LayoutInflater.from(mAct).inflate(R.layout.layout_tab22_header1, null, false);
        @SuppressLint("InflateParams")
        View layout_headerView2 = LayoutInflater.from(mAct).inflate(R.layout.layout_tab22_header2, null, false);
        @SuppressLint("InflateParams")
        View layout_tabLayout = LayoutInflater.from(mAct).inflate(R.layout.layout_tab22_tablayout, null, false);
        this.tabLayoutView = layout_tabLayout;

        // headerView 1
        banner = layout_headerView1.findViewById(R.id.banner);
        marqueeView = layout_headerView1.findViewById(R.id.marqueeView);
        ll_checkIn_allTotal_container = layout_headerView1.findViewById(R.id.checkIn_allTotal_container);
        checkInViewPager = layout_headerView1.findViewById(R.id.checkInViewPager);
        ll_checkInPointGroup = layout_headerView1.findViewById(R.id.checkInPointGroup);

        // headerView 2
        fl_footerTabLayout = layout_headerView2.findViewById(R.id.footerTabLayout);
        pager = layout_headerView2.findViewById(R.id.pager);
        ll_noData_container = layout_headerView2.findViewById(R.id.noData_container);

        // tabLayout
        ll_tab_layout_container = layout_tabLayout.findViewById(R.id.tab_layout_container);
        tabLayout = layout_tabLayout.findViewById(R.id.tab_layout);
        tv_more = layout_tabLayout.findViewById(R.id.more);
        // Clicks on "more" reach onSingleClick through this fragment.
        tv_more.setOnClickListener(this);

        // The tab bar starts inside header 2 and moves to ll_fixedTabLayout only once scrolled far
        // enough.
        fl_footerTabLayout.addView(layout_tabLayout);

        // The order matters: header 1 is list child 0 and header 2 child 1, which the scroll
        // listener relies on while the page is near the top.
        listView.addHeaderView(layout_headerView1);
        listView.addHeaderView(layout_headerView2);

        mAdapter = new WhawkScrollJsonAdapter<Object>((BaseActivity) mAct, R.layout.ad_article) {
            @Override
            protected void convert(BaseAdapterHelper helper, Object item) {
                // Only the last row shows the bottom spacer; getCount includes no header views.
                helper.setVisible(R.id.bottom_space, helper.getPosition() == mAdapter.getCount() - 1);
            }
        };

        listView.setAdapter(mAdapter);

        superSwipeRefreshLayout.setPushLoadEnable(false);
        // While the list is pulled down the status-bar spacer is hidden, and it comes back when
        // the pull ends.
        superSwipeRefreshLayoutUtils.setOnPullRefreshingListener(new SuperSwipeRefreshLayoutUtils.OnPullRefreshingListener() {
            @Override
            public void onPullDistance(int distance) {
                if (distance > 0) {
                    stateView.setVisibility(View.GONE);
                } else {
                    stateView.setVisibility(View.VISIBLE);
                }
            }
        });
        superSwipeRefreshLayoutUtils.init(mAct, superSwipeRefreshLayout, this);

        // Same banner height as in init; used to decide when the banner has scrolled mostly under
        // the status bar.
        final int mSuspensionHeight = (int) (screenWidth / 1.7);
        final int statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt gives the first and second on-screen child views, not adapter
                // positions.
                View firstVisibleItemView = view.getChildAt(0);
                View secondVisibleItemView = view.getChildAt(1);

                if (firstVisibleItemView != null && firstVisibleItemView.getTop() < 0) {
                    // The strip stays translucent while the first child's top has not gone above
                    // -(banner height) + status bar + 44dp. With a 635 px banner, a 72 px status
                    // bar and 44dp = 132 px, the limit is -431: a top of -400 stays translucent,
                    // while -500 turns opaque black.
                    if ((-mSuspensionHeight + statusBarHeight + NumberUtil.dip2px(mContext, 44) <= firstVisibleItemView.getTop()) && (firstVisibleItem == 1 && secondVisibleItemView != null || firstVisibleItem == 0)) {
                        stateView.setBackgroundColor(Color.parseColor("#88000000"));
                    } else {
                        stateView.setBackgroundColor(Color.parseColor("#000000"));
                    }
                } else {
                    // A top of zero or more, or no child, means nothing is under the status bar
                    // yet.
                    stateView.setBackgroundColor(Color.parseColor("#88000000"));
                }

                if (secondVisibleItemView != null) {
                    // Header2's top has reached the bottom of status bar + 44dp, so the tab bar
                    // becomes fixed. A view can have only one parent, so it is removed from its
                    // old container before being added to the new one. The isTabLayoutFixed
                    // checks keep this from repeating on every scroll callback.
                    if ((statusBarHeight + NumberUtil.dip2px(mContext, 44) >= secondVisibleItemView.getTop())) {
                        // The grey background marks the pinned state, and the white one below
                        // restores the in-list look.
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
                            // The fixed container is emptied before the tab bar goes back into
                            // header 2, since a view can have only one parent.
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

    @SuppressLint("SetTextI18n")
    private void prepareLoadData() {
        // Needs userInfoSave.homePageInfo's article list already set; loadData calls it after its
        // type loop, and the timeout paths call it with whatever list is stored.
        initFragmentList();

        // A new adapter is made on every reload. The offscreen limit equals the page count, so all
        // article pages stay alive next to the current one.
        pagerAdapter = new PagerAdapter(childFragmentManager);
        pager.seCanScroll(true);
        pager.setAdapter(pagerAdapter);
        // 设置预加载数量
        pager.setOffscreenPageLimit(mFragmentList.size());

        // Indicator and selected-text colours follow the template: blue for the new UI, red for
        // the classic one.
        if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#3683ff"));
            tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor("#3683ff"));
        } else {
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#E8220E"));
            tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor("#E8220E"));
        }

        tabLayout.setupWithViewPager(pager);
        // Clearing before adding stops each reload from stacking another copy of the listener
        // below.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // mFragmentList holds only ArticleFragment instances, created in initFragmentList,
                // so the cast on the selected page holds.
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

        // Runs after setupWithViewPager so the tab views it resizes exist; reflex itself also
        // posts to wait for layout.
        reflex();
    }

    /*请求获取首页所有信息*/
    private void loadData() {
        // The response list holds the HomePageInfo JSON under "PV" at index 0 and an error message
        // under "PV" at index 1. The request sends the template code, user id and company id.
        new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> retList) {
                // A response that arrives clears the failure flag, even before the body is
                // checked; a null homePageInfo sets it again below.
                isLoadingFailed = false;

                HomePageInfo homePageInfo = GsonUtil.jsonToObject(StringUtil.toString(retList.get(0).get("PV")), new TypeToken<HomePageInfo>() {
                });

                String error = GsonUtil.jsonToObject(StringUtil.toString(retList.get(1).get("PV")), new TypeToken<String>() {
                });

                if (homePageInfo != null) {
                    // Stored before the loop, so the setArticle_List calls below update the object
                    // that initFragmentList and onSingleClick read later.
                    userInfoSave.homePageInfo = homePageInfo;

                    // Blocks whose type code is not listed for the active template are ignored. A
                    // repeated type runs its builder again, so the last block wins, and a builder
                    // whose block is missing leaves its view as before.
                    for (APPIndex index : homePageInfo.getAPPIndex_List()) {
                        // 新版UI
                        if (TypeContainer.LayoutUI.NewUI.getCode().equals(userInfoSave.loutTemplateCode)) {

                            // 消息滚轮
                            if ("100".equals(index.getType())) {
                                initMarquee(index.getAPPIndexLink_List());
                            }
                            // Banner
                            else if ("109".equals(index.getType())) {
                                initBanner(index.getAPPIndexLink_List(), 2);
                            }
                            // 帮助指南，即新版的快捷导航
                            else if ("108".equals(index.getType())) {
                                initHelper(index.getAPPIndexLink_List());
                            }
                            // 所有文章列表，每篇文章对应一个tab标签
                            else if ("107".equals(index.getType())) {
                                // The article block becomes the article list; each entry later
                                // becomes one tab and one ArticleFragment.
                                userInfoSave.homePageInfo.setArticle_List(index.getAPPIndexLink_List());
                            }
                        }
                        // 经典UI
                        else {
                            // Banner
                            if ("207".equals(index.getType())) {
                                initBanner(index.getAPPIndexLink_List(), 2);
                            }
                            // 所有文章列表，每篇文章对应一个tab标签
                            else if ("208".equals(index.getType())) {
                                userInfoSave.homePageInfo.setArticle_List(index.getAPPIndexLink_List());
                            }
                        }
                    }

                    // Called after the loop so the article list is settled before the tabs are
                    // built.
                    prepareLoadData();
                } else {
                    isLoadingFailed = true;
                    toastError(error);
                }
            }

            @Override
            public void onTimeout() {
                // On timeout, only a missing service URL builds placeholders: the empty marquee
                // and shortcut strip hide themselves, the banner gets no images, and the tabs use
                // whatever article list is already stored.
                isLoadingFailed = true;

                if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                    initMarquee(new ArrayList<HomePageModel>());
                    initBanner(new ArrayList<HomePageModel>(), 2);
                    initHelper(new ArrayList<HomePageModel>());
                    prepareLoadData();
                }
            }
        }).request("OnLineServiceMS_BLL.APPAPIBLL.GetHomePageInfo",
                "louyTemplateCode", userInfoSave.loutTemplateCode,
                "userId", userInfoSave.user.getUserID(),
                "companyId", StringUtil.toString(userInfoSave.currentCompanyID),
                "note", "");
    }

    /*消息滚轮*/
    private void initMarquee(List<HomePageModel> marquee) {
        // 初始化消息滚轮
        if (marquee != null && marquee.size() != 0) {
            // An empty or null list hides the marquee; the early return below then leaves the old
            // adapter in place.
            marqueeView.setVisibility(View.VISIBLE);
        } else {
            marqueeView.setVisibility(View.GONE);
        }

        List<Map<String, HomePageModel>> list = new ArrayList<>();
        if (marquee != null) {
            // Items are paired per marquee row; 5 items give rows {0,1}, {2,3} and {4}, and the
            // last row has no second entry.
            for (int i = 0; i < marquee.size(); i += 2) {
                Map<String, HomePageModel> map = new HashMap<>();

                map.put("homePageModel1", marquee.get(i));

                // The second entry exists only while i is below the last index.
                if (i < marquee.size() - 1) {
                    map.put("homePageModel2", marquee.get(i + 1));
                }

                list.add(map);
            }
        }

        if (list.size() == 0) {
            return;
        }

        // A single delegate serves every row, because MultiTextItemViewDelegate accepts all items.
        MultiItemTypeAdapter adapter = new MultiItemTypeAdapter<>(mContext, list);
        adapter.addItemViewDelegate(new MultiTextItemViewDelegate());
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Log.i(TAG, "onItemClick: position = " + position);
            }
        });

        marqueeView.setAdapter(adapter);
    }

    /*帮助指南，即快捷导航*/
    private void initHelper(List<HomePageModel> helper) {
        // 初始化帮助指南
        if (helper != null && helper.size() != 0) {
            // An empty strip makes the whole container GONE, while the pager and the dots are only
            // INVISIBLE.
            ll_checkIn_allTotal_container.setVisibility(View.VISIBLE);
            checkInViewPager.setVisibility(View.VISIBLE);
            ll_checkInPointGroup.setVisibility(View.VISIBLE);
        } else {
            ll_checkIn_allTotal_container.setVisibility(View.GONE);
            checkInViewPager.setVisibility(View.INVISIBLE);
            ll_checkInPointGroup.setVisibility(View.INVISIBLE);
        }

        List<Map<String, HomePageModel>> list = new ArrayList<>();
        if (helper != null) {
            // Items are grouped three per page; 5 items give pages {0,1,2} and {3,4}.
            for (int i = 0; i < helper.size(); i += 3) {
                Map<String, HomePageModel> map = new HashMap<>();

                map.put("homePageModel1", helper.get(i));

                if (i < helper.size() - 1) {
                    map.put("homePageModel2", helper.get(i + 1));
                }

                // i + 1 < size - 1 is the same as i + 2 < size, so the third entry is added only
                // when it exists; with 5 items and i = 3, 4 < 4 fails.
                if (i + 1 < helper.size() - 1) {
                    map.put("homePageModel3", helper.get(i + 2));
                }

                list.add(map);
            }
        }

        // Page dots show only with more than one page, which overrides the VISIBLE set above.
        ll_checkInPointGroup.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) checkInViewPager.getLayoutParams();
        // The height fits a cell a third of (width - 60dp) wide at a 1.62 ratio, plus 10dp; at
        // 1080 px and density 3 this is (1080 - 180) / 3 = 300, 300 / 1.62 gives 185, and 185 + 30
        // = 215 px.
        layoutParams.height = (int) ((screenWidth - NumberUtil.dip2px(mAct, 60)) / 3 / 1.62) + NumberUtil.dip2px(mAct, 10);
        // The bottom margin is set only when the strip has a single page.
        if (list.size() == 1) {
            layoutParams.bottomMargin = NumberUtil.dip2px(mAct, 10);
        }
        checkInViewPager.setLayoutParams(layoutParams);

        // Swiping is enabled only when there is more than one page.
        checkInViewPager.seCanScroll(list.size() > 1);

        viewPagerUtil = new ViewPagerUtil<Map<String, HomePageModel>>(mContext,
                checkInViewPager,
                ll_checkInPointGroup,
                R.layout.ad_tab22_checkin,
                list,
                false,
                false) {

            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(View view, final int position, Map<String, HomePageModel> item) {
                // homePageModel1 is present on every page, since each group gets it; entries 2 and
                // 3 may be null.
                final HomePageModel homePageModel1 = item.get("homePageModel1");
                final HomePageModel homePageModel2 = item.get("homePageModel2");
                final HomePageModel homePageModel3 = item.get("homePageModel3");

                RelativeLayout checkIn1_container = view.findViewById(R.id.checkIn1_container);
                ImageView checkIn1Pic = view.findViewById(R.id.checkIn1Pic);
                TextView checkIn1Name = view.findViewById(R.id.checkIn1Name);
                TextView checkIn1Remark = view.findViewById(R.id.checkIn1Remark);

                RelativeLayout checkIn2_container = view.findViewById(R.id.checkIn2_container);
                ImageView checkIn2Pic = view.findViewById(R.id.checkIn2Pic);
                TextView checkIn2Name = view.findViewById(R.id.checkIn2Name);
                TextView checkIn2Remark = view.findViewById(R.id.checkIn2Remark);

                RelativeLayout checkIn3_container = view.findViewById(R.id.checkIn3_container);
                ImageView checkIn3Pic = view.findViewById(R.id.checkIn3Pic);
                TextView checkIn3Name = view.findViewById(R.id.checkIn3Name);
                TextView checkIn3Remark = view.findViewById(R.id.checkIn3Remark);

                // INVISIBLE keeps the empty cells' space, so the filled cells keep their
                // positions.
                checkIn2_container.setVisibility(homePageModel2 != null ? View.VISIBLE : View.INVISIBLE);
                checkIn3_container.setVisibility(homePageModel3 != null ? View.VISIBLE : View.INVISIBLE);

                // The bundled icons show first, and a non-empty picture URL replaces them.
                checkIn1Pic.setImageResource(R.mipmap.zn01);
                checkIn2Pic.setImageResource(R.mipmap.zn02);
                checkIn3Pic.setImageResource(R.mipmap.zn03);

                if (StringUtil.isNotEmpty(homePageModel1.getPictureUrl())) {
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel1.getPictureUrl()), checkIn1Pic, ImageUtil.ImageType.ImageTypeNormal);
                }

                if (StringUtil.isNotEmpty(homePageModel1.getDisplayLinkName())) {
                    checkIn1Name.setText(homePageModel1.getDisplayLinkName());
                }

                // The remark text is set only when the display name is non-empty.
                if (StringUtil.isNotEmpty(homePageModel1.getDisplayLinkName())) {
                    checkIn1Remark.setText(homePageModel1.getRemark());
                }

                if (homePageModel2 != null) {
                    if (StringUtil.isNotEmpty(homePageModel2.getPictureUrl())) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel2.getPictureUrl()), checkIn2Pic, ImageUtil.ImageType.ImageTypeNormal);
                    }

                    if (StringUtil.isNotEmpty(homePageModel2.getDisplayLinkName())) {
                        checkIn2Name.setText(homePageModel2.getDisplayLinkName());
                    }

                    if (StringUtil.isNotEmpty(homePageModel2.getDisplayLinkName())) {
                        checkIn2Remark.setText(homePageModel2.getRemark());
                    }
                }

                if (homePageModel3 != null) {
                    if (StringUtil.isNotEmpty(homePageModel3.getPictureUrl())) {
                        ImageUtil.simpleLoadImage(mContext, StringUtil.toString(homePageModel3.getPictureUrl()), checkIn3Pic, ImageUtil.ImageType.ImageTypeNormal);
                    }

                    if (StringUtil.isNotEmpty(homePageModel3.getDisplayLinkName())) {
                        checkIn3Name.setText(homePageModel3.getDisplayLinkName());
                    }

                    if (StringUtil.isNotEmpty(homePageModel3.getDisplayLinkName())) {
                        checkIn3Remark.setText(homePageModel3.getRemark());
                    }
                }

                // An INVISIBLE container receives no touches, so the handlers with a null model2
                // or model3 are not reached by a tap.
                checkIn1_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel1, false);
                    }
                });

                checkIn2_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel2, false);
                    }
                });

                checkIn3_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel3, false);
                    }
                });
            }

            @Override
            protected void onPageViewClicked(View view, final int position, Map<String, HomePageModel> item) {
            }

            @Override
            protected void onPageViewSelected(int position, Map<String, HomePageModel> item) {
            }
        };
    }

    /*获取远程加载配置*/
    public void initPrepare() {
        // Loads the remote config with a loading indicator; when the template changed, the flag is
        // cleared and the host activity rebuilds its views, and otherwise nothing reloads here.
        LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo versionInfo) {
                // Assumes the host activity is a MainTabActivity.
                final MainTabActivity mainTabActivity = (MainTabActivity) mAct;
                if (userInfoSave.loutTemplateChange) {
                    userInfoSave.loutTemplateChange = false;
                    mainTabActivity.resetView();
                }
            }

            @Override
            public void onTimeout() {
                // Same fallback as in loadData's timeout: placeholders are built only when there
                // is still no service URL.
                if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                    initMarquee(new ArrayList<HomePageModel>());
                    initBanner(new ArrayList<HomePageModel>(), 2);
                    initHelper(new ArrayList<HomePageModel>());
                    prepareLoadData();
                }
            }
        });
    }

    /**
     * Refreshes the config without the loading indicator; a template change rebuilds the host's
     * views, and otherwise the home page is reloaded with the current company.
     */
    public void initPrepare2() {
        LoadConfigUrlUtil.getInstance().loadConfigUrl(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo versionInfo) {
                final MainTabActivity mainTabActivity = (MainTabActivity) mAct;

                if (userInfoSave.loutTemplateChange) {
                    userInfoSave.loutTemplateChange = false;
                    mainTabActivity.resetView();
                } else {
                    loadData();
                }
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    public void initPrepareChild() {
        new JsonRequest(mAct, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> retList) {
                // The response layout is the same as for the home page: the company list JSON at
                // index 0 and an error message at index 1.
                List<CompanyInfo> companyInfoList = GsonUtil.jsonToObject(StringUtil.toString(retList.get(0).get("PV")), new TypeToken<List<CompanyInfo>>() {
                });

                String error = GsonUtil.jsonToObject(StringUtil.toString(retList.get(1).get("PV")), new TypeToken<String>() {
                });

                if (companyInfoList != null) {
                    boolean contain = false;
                    // The remembered company is looked for only when it has a name and an id; a
                    // match on CompanyID keeps it as the current company.
                    if (app.lastCompanyInfo != null && StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyName())) {
                        for (CompanyInfo companyInfo : companyInfoList) {
                            if (StringUtil.isNotEmpty(app.lastCompanyInfo.getCompanyID())) {
                                if (companyInfo.getCompanyID().equals(app.lastCompanyInfo.getCompanyID())) {
                                    contain = true;
                                    break;
                                }
                            }
                        }

                        if (contain) {
                            userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();
                            loadData();
                        } else {
                            // When the remembered company is not in the list, the first company
                            // takes its place; an empty list loads nothing.
                            if (companyInfoList.size() > 0) {
                                app.lastCompanyInfo = companyInfoList.get(0);
                                userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();

                                // The chosen company is saved to Hawk only when the stored
                                // "isGranted" flag is true; otherwise it is kept in
                                // app.lastCompanyInfo for this session only.
                                if (userInfoSave.getBoolean("isGranted")) {
                                    Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                                }

                                loadData();
                            }
                        }
                    } else {
                        if (companyInfoList.size() > 0) {
                            app.lastCompanyInfo = companyInfoList.get(0);
                            userInfoSave.currentCompanyID = app.lastCompanyInfo.getCompanyID();

                            if (userInfoSave.getBoolean("isGranted")) {
                                Hawk.put("lastCompanyInfo", app.lastCompanyInfo);
                            }

                            loadData();
                        }
                    }
                } else {
                    toastError(error);
                }
            }

            @Override
            public void onTimeout() {
                if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
                    initMarquee(new ArrayList<HomePageModel>());
                    initBanner(new ArrayList<HomePageModel>(), 2);
                    initHelper(new ArrayList<HomePageModel>());
                    prepareLoadData();
                }
            }
        }).request("OnLineServiceMS_BLL.APPAPIBLL.GetCompanyInfoList",
                "note", "");
    }

    /**
     * The fragment list is rebuilt from scratch, so stale pages from an earlier load never remain.
     */
    private void initFragmentList() {
        mFragmentList.clear();

        titles = new ArrayList<>();
        if (userInfoSave.homePageInfo != null && userInfoSave.homePageInfo.getArticle_List() != null) {
            titles.addAll(userInfoSave.homePageInfo.getArticle_List());
        }

        // With no articles, the pager is collapsed to height 0, "more" is hidden but keeps its
        // space, and the no-data view shows instead.
        if (titles.size() == 0) {
            pager.getLayoutParams().height = 0;
            pager.requestLayout();
            tv_more.setVisibility(View.INVISIBLE);
            ll_noData_container.setVisibility(View.VISIBLE);
        } else {
            tv_more.setVisibility(View.VISIBLE);
            ll_noData_container.setVisibility(View.GONE);
        }

        // init fragment list
        for (int i = 0; i < titles.size(); i++) {
            // Each page gets a back reference to this fragment and its index as the "position"
            // argument.
            articleFragment = new ArticleFragment();
            articleFragment.tab22Activity = this;

            bundle = new Bundle();
            bundle.putInt("position", i);
            articleFragment.setArguments(bundle);

            mFragmentList.add(articleFragment);
        }
    }

    /**
     * Serves the fragments from mFragmentList; positions past the list end fall back to the first
     * fragment, and mCurrentFragment records the last one handed out.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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
            // Titles share their index with mFragmentList, so tab i shows the display name of
            // article i.
            if (titles != null && titles.size() > 0) {
                return titles.get(position).getDisplayLinkName();
            } else {
                return "";
            }
        }
    }

    /*Banner*/
    private void initBanner(List<HomePageModel> bannerList, final int scrollTime) {
        // The images list is rebuilt on each call; an empty or null input gives the banner no
        // images.
        images = new ArrayList<>();
        banner.setImageLoader(new SimpleImageLoder());

        if (bannerList != null) {
            for (HomePageModel homePageModel : bannerList) {
                image = new HashMap<>();
                image.put("pic", StringUtil.toString(homePageModel.getPictureUrl()));
                image.put("type", ImageUtil.ImageType.ImageTypeNormal);
                image.put("adTitle", StringUtil.toString(homePageModel.getDisplayLinkName()));
                image.put("adUrl", homePageModel.getLinkAddr());

                images.add(image);
            }
        }

        // The delay is given in seconds and turned into milliseconds; the 2 passed everywhere here
        // means 2000 ms, and zero or less keeps the banner's own delay.
        if (scrollTime > 0) {
            banner.setDelayTime(scrollTime * 1000);
        }

        banner.setBannerStyle(1);

        banner.setBannerDefaultImage(R.mipmap.banner02);
        banner.setImages(images);
        // OnBannerClick below is empty, so tapping a slide does nothing.
        banner.setOnBannerListener(this);
        banner.setBannerAnimation(DefaultTransformer.class);
        banner.start();
    }

    @Override
    public void OnBannerClick(int position) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Autoplay runs only while the tab is visible, and each time it becomes visible lazyLoad
        // may retry a failed load.
        if (isVisibleToUser) {
            banner.startAutoPlay();
            lazyLoad();
        } else {
            banner.stopAutoPlay();
        }
    }

    public void reflex() {
        // Posted so it runs after the tab views have been laid out and have widths.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first child of the tab layout is taken as the strip holding one view per
                    // tab.
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //mTextView 是 tabView 的私有属性,所以用反射获取
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        // The tab's text view is a private field, so reflection reads it; if the
                        // field is missing, the catch below logs it and the tabs keep their
                        // default size.
                        mTextViewField.setAccessible(true);
                        //通过反射拿到 mTextView
                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);
                        //测量 mTextView 的宽度，作为 tab 的宽度
                        int width = mTextView.getWidth();
                        // A width of 0 means the text is not laid out yet; measure(0, 0) passes
                        // UNSPECIFIED specs, so the text's natural width is used.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置tab宽度为文字宽度，左间距为0，右间距为25dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab is as wide as its text, with no left margin and a 25dp right
                        // margin.
                        params.width = width;
                        params.leftMargin = 0;
                        params.rightMargin = NumberUtil.dip2px(tabLayout.getContext(), 25);
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*消息滚轮*/
    class MultiTextItemViewDelegate implements ItemViewDelegate<Map<String, HomePageModel>> {
        /**
         * Lays out one marquee row showing up to two messages.
         */
        @Override
        public int getItemViewLayoutId() {
            return R.layout.ad_tab22_marquee;
        }

        /**
         * Returns true for every item, so this is the only row type.
         */
        @Override
        public boolean isForViewType(Map<String, HomePageModel> item, int position) {
            return true;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(ViewHolder holder, Map<String, HomePageModel> item, int position) {
            // homePageModel1 is present in every row, while homePageModel2 is missing on the last
            // row of an odd-sized list.
            final HomePageModel homePageModel1 = item.get("homePageModel1");
            final HomePageModel homePageModel2 = item.get("homePageModel2");

            LinearLayout info1_container = holder.getView(R.id.info1_container);
            TextView remark1 = holder.getView(R.id.remark1);
            // A remark is shown at text size 10 and is cut to its first four characters, so
            // "ABCDEFG" shows "ABCD"; an empty remark drops to size 2 to keep its space nearly
            // flat.
            remark1.setTextSize(StringUtil.isNotEmpty(homePageModel1.getRemark()) ? 10 : 2);
            if (homePageModel1.getRemark() != null && homePageModel1.getRemark().length() > 4) {
                remark1.setText(homePageModel1.getRemark().substring(0, 4));
            } else {
                remark1.setText(StringUtil.toString(homePageModel1.getRemark()));
            }
            TextView name1 = holder.getView(R.id.name1);
            name1.setText(StringUtil.toString(homePageModel1.getDisplayLinkName()));

            LinearLayout info2_container = holder.getView(R.id.info2_container);
            // The second slot is GONE when there is no second message, so it takes no space and
            // gets no clicks.
            info2_container.setVisibility(homePageModel2 != null ? View.VISIBLE : View.GONE);
            TextView remark2 = holder.getView(R.id.remark2);
            if (homePageModel2 != null) {
                remark2.setTextSize(StringUtil.isNotEmpty(homePageModel2.getRemark()) ? 10 : 2);
                if (homePageModel2.getRemark() != null && homePageModel2.getRemark().length() > 4) {
                    remark2.setText(homePageModel2.getRemark().substring(0, 4));
                } else {
                    remark2.setText(StringUtil.toString(homePageModel2.getRemark()));
                }
            }
            TextView name2 = holder.getView(R.id.name2);
            if (homePageModel2 != null) {
                name2.setText(StringUtil.toString(homePageModel2.getDisplayLinkName()));
            }

            info1_container.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel1, false);
                }
            });

            info2_container.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    CommonBusinessUtil.getInstance().jumpWebActivity((BaseActivity) mAct, homePageModel2, false);
                }
            });
        }
    }
}
