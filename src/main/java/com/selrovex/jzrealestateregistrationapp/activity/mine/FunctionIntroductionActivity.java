/*
 * Lists entries read from "versions_history_data.json" through FileUtil.getJson, showing each
 * entry's title and time in one row. init builds the row adapter, attaches it and the refresh
 * listener to the list, then parses the JSON with Gson and fills the adapter. Tapping a row stores
 * that entry in FunctionIntroductionDetailsActivity's static field before opening that screen,
 * which reads the field in its own init.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.bean.FunctionIntroductionBean;

import java.util.List;

@Inject(value = R.layout.a_function_introduction, back = true)
public class FunctionIntroductionActivity extends ClickActivity implements OnWheelViewListener {

    @Inject(R.id.list_view)
    private SwipeMenuListView listView;

    private WhawkScrollJsonAdapter mAdapter;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        //状态栏文字颜色
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onDTListRefresh() {
        listView.setHeaderComplete();
        // The refresh header is marked complete first, and the list stops refreshing half a second
        // later on the thread that created this Handler.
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
        mAdapter = new WhawkScrollJsonAdapter<FunctionIntroductionBean>(this, R.layout.ad_function_introduction) {
            @Override
            protected void convert(BaseAdapterHelper helper, final FunctionIntroductionBean item) {

                helper.setText(R.id.title, item.getTitle());
                helper.setText(R.id.time, item.getTime());

                helper.getView().setOnClickListener(new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {

                        // This assignment has to come before the jump, because the details screen
                        // reads the field in init without any null check.
                        FunctionIntroductionDetailsActivity.functionIntroductionBean = item;
                        jump2Activity(FunctionIntroductionDetailsActivity.class);
                    }
                });
            }

        };

        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(mAdapter);

        String mJson= FileUtil.getJson(mContext, "versions_history_data.json");
        List<FunctionIntroductionBean> data= GsonUtil.jsonToObject(mJson,new TypeToken<List<FunctionIntroductionBean>>() { });
        // Clearing first means a second call to init replaces the rows instead of appending
        // duplicates.
        mAdapter.clear();
        mAdapter.addAll(data);
        // The row count picks the view to show. For example, a JSON file holding "[]" gives a
        // count of 0, so the no-data view appears.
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
