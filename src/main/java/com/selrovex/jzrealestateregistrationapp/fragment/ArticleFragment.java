/*
 * Shows one list of articles inside a pager page, chosen by the "position" argument from the
 * article groups in the user's home-page data. init builds an adapter that binds each article row,
 * fills it from the group at that index, and switches between the list and an empty state. Tapping
 * a row stores the target address in WebActivity's static url field and then opens that activity.
 * For position 0, the fragment also resizes the pager of whichever host tab field is set so that
 * it fits the rows. The adapter cast and the resize both rely on mAct, which only the Activity
 * overload of onAttach sets.
 */
package com.selrovex.jzrealestateregistrationapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.NoScrollListView;
import com.selrovex.frame.data.user.ArticleInfo;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.tab.Tab1Activity;
import com.selrovex.jzrealestateregistrationapp.tab.Tab22Activity;

@Inject(R.layout.f_article)
public class ArticleFragment extends BaseFragment {
    /**
     * Bundle key that init reads; its int value becomes position. A Bundle with no such key yields
     * 0.
     */
    public static final String CONTENT = "position";

    private WhawkScrollJsonAdapter mAdapter;
    /**
     * Index into getArticle_List(). Position 0 also selects the two-line row layout under the
     * New2UI template, and it is the only position that resizes the pager during init.
     */
    public int position;

    @Inject(R.id.list_view)
    private NoScrollListView listView;

    /**
     * resetViewViewPagerHeight checks tab1Activity first and falls back to tab22Activity only when
     * tab1Activity is null. If both are null, the pager is left untouched.
     */
    public Tab1Activity tab1Activity;
    public Tab22Activity tab22Activity;
    private Context mContext;
    private Activity mAct;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mAct is set only when the framework calls this Activity overload.
        // resetViewViewPagerHeight does nothing while mAct is null.
        mAct = activity;
    }

    @Override
    protected void init() {
        // getArguments() must be non-null here. Its position must also index an existing group
        // whenever the article list is non-empty, or the get() calls below throw.
        position = getArguments().getInt(CONTENT);
        // Casting mAct to BaseActivity requires the host activity to be a BaseActivity.
        mAdapter = new WhawkScrollJsonAdapter<ArticleInfo>((BaseActivity) mAct, R.layout.ad_article) {
            @Override
            protected void convert(BaseAdapterHelper helper, ArticleInfo item) {
                // Shows the bottom spacer only under the last row. With 5 items, only the row at
                // index 4 gets it.
                helper.setVisible(R.id.bottom_space, helper.getPosition() == mAdapter.getCount() - 1);
                // Sets the default icon on every bind, so a row without a thumbnail URL shows it
                // instead of whatever the view held before.
                helper.setImageResource(R.id.image, R.mipmap.news);
                // The image and the remark are mutually exclusive: a non-empty announcement type
                // hides the image and shows the type as remark text.
                helper.setVisible(R.id.image, StringUtil.isEmpty(item.getPublicAnnouncementType()));
                if (StringUtil.isNotEmpty(item.getThumbnailUrl())) {
                    ImageUtil.simpleLoadImage(mContext, StringUtil.toString(item.getThumbnailUrl()), helper.getView(R.id.image), ImageUtil.ImageType.ImageTypeNormal);
                }
                // Both title variants are filled below on every bind, so this branch only chooses
                // which one is visible.
                if (TypeContainer.LayoutUI.New2UI.getCode().equals(userInfoSave.loutTemplateCode) && position == 0) {
                    helper.setVisible(R.id.title1_container, true);
                    helper.setVisible(R.id.content1, true);
                    helper.setVisible(R.id.title, false);
                } else {
                    helper.setVisible(R.id.title1_container, false);
                    helper.setVisible(R.id.content1, false);
                    helper.setVisible(R.id.title, true);
                }
                helper.setVisible(R.id.remark, StringUtil.isNotEmpty(item.getPublicAnnouncementType()));
                helper.setText(R.id.remark, StringUtil.toString(item.getPublicAnnouncementType()));
                helper.setText(R.id.title1, StringUtil.toString(item.getTitle()));
                helper.setText(R.id.content1, StringUtil.toString(item.getContentStr()));

                helper.setText(R.id.title, StringUtil.toString(item.getTitle()));
                helper.setText(R.id.date, StringUtil.toString(item.getLastIssueDateString()));
                helper.setText(R.id.readNum, StringUtil.toIntString(item.getHitCount()) + "阅读");
                // The listener is replaced on each bind and captures this row's item. The address
                // is docViewUrl followed directly by the item's link, with no separator added.
                helper.getView(R.id.rootView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebActivity.url = userInfoSave.docViewUrl + item.getLinkAddr();
                        jump2Activity(WebActivity.class);
                    }
                });
            }
        };
        listView.setAdapter(mAdapter);
        // If the article list is empty, nothing is added and the adapter stays at 0 rows, which
        // falls into the no-data branch below.
        if (this.userInfoSave.homePageInfo.getArticle_List().size() > 0)
            mAdapter.addAll(this.userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList());
        if (mAdapter.getCount() == 0) {
            showNoData(listView, false);
        } else {
            showData(listView, false);
        }
        // Only the first page sizes the pager at init, using its own row count.
        if (position == 0)
            resetViewViewPagerHeight();
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    public void onSingleClick(View v) {

    }

    /**
     * Sets the pager height to rows × px(120.5dp) + px(10dp); with 4 articles this is 4 ×
     * px(120.5dp) + px(10dp). A group with 0 articles instead gets screenHeight minus the status
     * bar minus px(149dp). An empty article list gives height 0. requestLayout makes the new
     * LayoutParams height take effect.
     */
    public void resetViewViewPagerHeight() {
        if (mAct != null) {
            if (tab1Activity != null) {
                if (this.userInfoSave.homePageInfo.getArticle_List().size() > 0) {
                    tab1Activity.pager.getLayoutParams().height = NumberUtil.dip2px(mAct, 120.5f) * this.userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList().size() + NumberUtil.dip2px(mAct, 10);
                    if(this.userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList().size()==0){
                        tab1Activity.pager.getLayoutParams().height = screenHeight - StatusBarUtil.getStatusBarHeight(mAct) - NumberUtil.dip2px(mAct, 149);
                    }
                }else{
                    tab1Activity.pager.getLayoutParams().height=0;
                }
                // Without requestLayout, the changed height would not be applied until some other
                // layout pass.
                tab1Activity.pager.requestLayout();
            } else if (tab22Activity != null) {
                if (this.userInfoSave.homePageInfo.getArticle_List().size() > 0) {
                    tab22Activity.pager.getLayoutParams().height = NumberUtil.dip2px(mAct, 120.5f) * this.userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList().size() + NumberUtil.dip2px(mAct, 10);
                    if(this.userInfoSave.homePageInfo.getArticle_List().get(position).getArticleInfoList().size()==0){
                        tab22Activity.pager.getLayoutParams().height = screenHeight - StatusBarUtil.getStatusBarHeight(mAct) - NumberUtil.dip2px(mAct, 149);
                    }
                } else {
                    tab22Activity.pager.getLayoutParams().height = 0;
                }
                tab22Activity.pager.requestLayout();
            }
        }
    }
}
