/*
 * Shows one entry handed over through the static functionIntroductionBean field. init puts its
 * title in the title bar and makes each string of its content list one row of the list. The field
 * has to be set before this activity starts, because init calls its getters straight away.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.os.Handler;
import android.view.View;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.bean.FunctionIntroductionBean;

@Inject(value = R.layout.a_function_introduction_details, back = true)
public class FunctionIntroductionDetailsActivity extends ClickActivity implements OnWheelViewListener {
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

    @Inject(R.id.list_view)
    private SwipeMenuListView listView;

    private WhawkScrollJsonAdapter mAdapter;
    /**
     * This is the handoff slot filled by the introduction list just before it opens this screen.
     * It holds the last tapped entry until it is overwritten.
     */
    public static FunctionIntroductionBean functionIntroductionBean;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        //状态栏文字颜色
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onDTListRefresh() {
        listView.setHeaderComplete();
        // This mirrors the list screen: the refresh is stopped 500 ms after the header is marked
        // complete.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                listView.stopRefresh();
            }
        }, 500);
    }

    @Override
    public void onDTListLoadMore() {

    }


    @Override
    protected void init() {
        baseTitleView.getTextViewTitle().setText(StringUtil.toString(functionIntroductionBean.getTitle()));


        mAdapter = new WhawkScrollJsonAdapter<String>(this, R.layout.ad_function_introduction_details) {
            @Override
            protected void convert(BaseAdapterHelper helper, final String item) {

                helper.setText(R.id.content, item);

            }

        };

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(mAdapter);
        mAdapter.clear();

        // Each string in the content list becomes one row in the same order. An empty list makes
        // the count 0 and shows the no-data view.
        mAdapter.addAll(functionIntroductionBean.getContentList());
        if (mAdapter.getCount() > 0) {
            showData(listView, false);
        } else {
            showNoData(listView, false);
        }

    }

    @Override
    public void onSingleClick(View view) {

    }
}
