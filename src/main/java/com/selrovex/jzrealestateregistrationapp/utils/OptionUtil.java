/*
 * Shows a full-width list of options pinned to the bottom of the screen, with an optional title
 * and description, and passes the tapped option to a callback. Callers fill the option list with
 * initData and the putData/putAllData methods, then call showPopWin, which hands that list to a
 * new adapter. The list lives in the instance and is not cleared by showing or hiding, so initData
 * is needed before building a new set. Each option is a map holding a name, an optional code and
 * an isShow flag. Tapping an option or the cancel button closes the dialog through hideDialog.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.QuickAdapter;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionUtil {

    /**
     * Map key for the code that putData(name, code) stores; the click callback reads the same
     * literal key.
     */
    public static final String KEY = "code";

    /**
     * Map key for the label shown on each row and passed to the callback as name.
     */
    public static final String VALUE = "name";

    /**
     * Shared instance from getInstance; it keeps the option list and the current dialog's views
     * between calls.
     */
    private static OptionUtil util;

    private Dialog mCustomProgressDialog;

    private View v_top_bac;
    private LinearLayout ll_title_container;
    private TextView tv_title;
    private TextView tv_describe;
    private ListView listView;
    private Button btn_cancel;

    /**
     * Options waiting to be shown; the put methods create the list lazily and only initData
     * empties it.
     */
    private List<Map<String,Object>> datas;
    private Map<String,Object> map;
    private QuickAdapter<Map<String,Object>> quickAdapter;

    /**
     * Changed only by showPopWin and hideDialog, so it does not reflect dismissals the dialog
     * makes by itself, such as an outside tap.
     */
    private boolean isShowing;

    public static OptionUtil getInstance(){
        if(util == null)
            util = new OptionUtil();
        return util;
    }

    public OptionUtil(){

    }

    public void showPopWin(final Activity activity, String title, String describe,
                           final OnOptionItemClickListener onOptionItemClickListener){
        // Releases any dialog this instance still holds, so the view fields below are rebound to
        // the new one.
        hideDialog();
        mCustomProgressDialog = new Dialog(activity, R.style.CustomProgressBottomDialog);
        mCustomProgressDialog.setContentView(R.layout.pop_option);
        mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        // 返回键不可取消
        mCustomProgressDialog.setCancelable(false);
        // 点击外部,消失
        mCustomProgressDialog.setCanceledOnTouchOutside(true);
        // An empty listener makes the root view clickable, so it consumes taps on the panel's
        // blank area.
        mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mCustomProgressDialog.getWindow().setGravity(Gravity.BOTTOM);

        v_top_bac = mCustomProgressDialog.findViewById(R.id.top_bac);
        ll_title_container = (LinearLayout) mCustomProgressDialog.findViewById(R.id.title_container);
        tv_title = (TextView) mCustomProgressDialog.findViewById(R.id.title);
        tv_describe = (TextView) mCustomProgressDialog.findViewById(R.id.describe);
        listView = (ListView)mCustomProgressDialog.findViewById(R.id.list_view);
        btn_cancel = (Button)mCustomProgressDialog.findViewById(R.id.cancel);

        // The title block shows if either text is present, and the top spacer shows only when both
        // are empty; e.g. title "A" with an empty describe shows the container and title, and
        // hides the describe text and spacer.
        ll_title_container.setVisibility(StringUtil.isEmpty(title) && StringUtil.isEmpty(describe) ? View.GONE : View.VISIBLE);
        v_top_bac.setVisibility(StringUtil.isEmpty(title) && StringUtil.isEmpty(describe) ? View.VISIBLE : View.GONE);
        tv_title.setText(StringUtil.toString(title));
        tv_title.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
        tv_describe.setText(StringUtil.toString(describe));
        tv_describe.setVisibility(StringUtil.isEmpty(describe) ? View.GONE : View.VISIBLE);

        quickAdapter = new QuickAdapter<Map<String,Object>>(activity,R.layout.ad_pop_option) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String,Object> item) {
                // Hides the divider on the last row: with 3 items, positions 0 and 1 show it and
                // position 2 does not.
                helper.setVisible(R.id.line, helper.getPosition() < quickAdapter.getCount() - 1);
                // Unboxes isShow, which every put method sets; a map added any other way without
                // it would fail here.
                helper.setVisible(R.id.rootView, (boolean)item.get("isShow"));
                helper.setText(R.id.btn_item, StringUtil.toString(item.get("name")));

                helper.setOnClickListener(R.id.btn_item,new SingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // The listener is optional; item is the stored map itself, and the code is
                        // read from the "code" entry, which putData(name) does not set.
                        if (onOptionItemClickListener != null)
                            onOptionItemClickListener.onClickOptionItem(item,StringUtil.toString(item.get("name")),StringUtil.toString(item.get("code")));

                        // Closes after the callback, so a callback that opens a new option list on
                        // this instance has that dialog closed here.
                        hideDialog();
                    }
                });
            }
        };
        listView.setAdapter(quickAdapter);
        // Requires datas to exist, so initData or a put call must come before showPopWin.
        quickAdapter.addAll(datas);

        // 自定义list控件大小
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();

        // Estimated height of the whole panel: with dip2px(45)=135, dip2px(300)=900, a status bar
        // of 75 and 10 items, this is 1350+900+75=2325.
        int lvHeight = NumberUtil.dip2px(activity, 45) * datas.size() + NumberUtil.dip2px(activity, 300) + StatusBarUtil.getStatusBarHeight(activity);
        int screenHeight = NumberUtil.getScreenHeight(activity);
        if (lvHeight >= screenHeight) {
            // On a 2200-pixel screen the estimate above overflows, so with dip2px(200)=600 the
            // list is capped at 2200-(600+75)=1525; smaller lists keep the layout's own height.
            layoutParams.height = screenHeight - (NumberUtil.dip2px(activity, 200) + StatusBarUtil.getStatusBarHeight(activity));
        }
        listView.setLayoutParams(layoutParams);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        mCustomProgressDialog.show();
        isShowing = true;
    }

    /**
     * Reports the flag described at its field, not the dialog's own state.
     */
    public boolean isShowing(){
        return isShowing;
    }

    /**
     * Can be called repeatedly; once the field is cleared, the null check skips the dismissal.
     */
    public void hideDialog() {
        if (null != mCustomProgressDialog) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
        isShowing = false;
    }

    /**
     * Empties the pending options so the next showPopWin lists only what is added afterwards.
     */
    public void initData(){
        if (null == datas) {
            datas = new ArrayList<>();
        }
        datas.clear();
    }

    /**
     * Returns 0 before any option has been added.
     */
    public int getCount(){
        return datas == null ? 0 : datas.size();
    }

    /**
     * Adds an option with no code; a hidden one still counts in getCount and in the height
     * estimate.
     */
    public void putData(String name,boolean isShow) {
        if (null == datas) {
            datas = new ArrayList<>();
        }
        map = new HashMap<>();
        map.put(VALUE, name);
        map.put("isShow", isShow);
        datas.add(map);
    }

    public void putData(String name) {
        putData(name, true);
    }

    /**
     * Only this variant stores a code under KEY.
     */
    public void putData(String name,String code) {
        if (null == datas) {
            datas = new ArrayList<>();
        }
        map = new HashMap<>();
        map.put(VALUE, name);
        map.put(KEY, code);
        map.put("isShow", true);
        datas.add(map);
    }

    /**
     * Adds isShow to the caller's own map and stores that map, so later changes to it reach the
     * list.
     */
    public void putData(Map<String,Object> map) {
        if (null == datas) {
            datas = new ArrayList<>();
        }
        if(null == map) {
            // A null argument becomes a row with no name or code.
            map = new HashMap<>();
        }
        map.put("isShow", true);
        datas.add(map);
    }

    /**
     * Marks each map in the caller's list visible and appends them in order.
     */
    public void putAllData(List<Map<String,Object>> list) {
        if (null == datas) {
            datas = new ArrayList<>();
        }
        for(Map<String,Object> map : list){
            map.put("isShow", true);
            datas.add(map);
        }

    }

    /**
     * The item is the map stored by the put methods, so extra keys added with putData(Map) reach
     * the callback.
     */
    public interface OnOptionItemClickListener {

        public void onClickOptionItem(Map<String,Object> item,String name, String code);
    }
}
