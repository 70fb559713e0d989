/*
 * Robolectric tests for three QuickAdapter-based adapters: the option sheet that OptionUtil shows
 * in a dialog, WhawkScrollAdapter over a list the caller owns, and WhawkScrollJsonAdapter with its
 * own item store. Each test creates an Activity, calls getView or the list methods directly
 * instead of going through a real layout pass, and checks the row views it finds by id.
 */
package com.selrovex.frame.adapter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuickAdapterTest {

    /**
     * 选项弹框（OptionUtil）的各行：除最后一行外有分隔线，隐藏项整行不显示，点击回调该项；
     * 复用的行按新位置绑定
     */
    @Test
    public void optionSheetRowsBindByCurrentPosition() {
        // The Activity hosts the option dialog, which ShadowDialog hands back after showPopWin.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each click is stored as "name/code"; the list is final so the anonymous listener can add
        // to it.
        final List<String> clicked = new ArrayList<>();
        OptionUtil util = new OptionUtil();
        // initData is called before the three puts, and the count assertion below expects exactly
        // those three options.
        util.initData();
        util.putData("指纹登录", true);
        // This option's value is false, and the test expects its row root to be GONE.
        util.putData("手势登录", false);
        // The String value comes back as the code in the click callback, giving "账号切换/3".
        util.putData("账号切换", "3");
        util.showPopWin(activity, "更多", "", new OptionUtil.OnOptionItemClickListener() {
            @Override
            public void onClickOptionItem(Map<String, Object> item, String name, String code) {
                clicked.add(name + "/" + code);
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView listView = (ListView) dialog.findViewById(R.id.list_view);
        // The cast only works if the dialog's list is backed by a QuickAdapter.
        QuickAdapter<?> adapter = (QuickAdapter<?>) listView.getAdapter();
        // The hidden option still counts as a row: three puts give three rows.
        assertEquals(3, adapter.getCount());

        // A null convertView makes the adapter inflate a new row.
        View row0 = adapter.getView(0, null, listView);
        assertEquals("指纹登录", ((TextView) row0.findViewById(R.id.btn_item)).getText().toString());
        // Row 0 is not the last row, so its divider is shown.
        assertEquals(View.VISIBLE, row0.findViewById(R.id.line).getVisibility());
        View row1 = adapter.getView(1, null, listView);
        assertEquals(View.GONE, row1.findViewById(R.id.rootView).getVisibility());

        // 第0行的视图复用给第2行：内容和分隔线按第2行来
        View row2 = adapter.getView(2, row0, listView);
        // assertSame shows that the adapter binds into the view passed in and does not inflate a
        // new one.
        assertSame(row0, row2);
        assertEquals("账号切换", ((TextView) row2.findViewById(R.id.btn_item)).getText().toString());
        // Position 2 is the last of three rows, so the divider is now GONE even though this view
        // showed it for position 0.
        assertEquals(View.GONE, row2.findViewById(R.id.line).getVisibility());
        assertEquals(View.VISIBLE, row2.findViewById(R.id.rootView).getVisibility());

        // Clicking the button reports the bound item's name and code and closes the dialog.
        row2.findViewById(R.id.btn_item).performClick();
        assertEquals("[账号切换/3]", clicked.toString());
        assertEquals(false, dialog.isShowing());
    }

    /**
     * 账号切换列表（WhawkScrollAdapter）：直接操作调用方的列表，remove后调用方的列表随之变短，
     * 行内按调用方列表判断最后一行
     */
    @Test
    public void scrollAdapterWorksOnTheCallersList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter gets this list itself, so the changes made through the adapter below show up
        // in datas.
        final List<Map<String, Object>> datas = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("name", "u" + i);
            datas.add(row);
        }
        WhawkScrollAdapter adapter = new WhawkScrollAdapter(activity, R.layout.ad_account_change, datas) {
            @Override
            protected void convert(BaseAdapterHelper holder, Map<String, Object> item) {
                // Last-row test against the caller's list: once datas shrinks to 2, position 1 is
                // last because 1 == 2 - 1.
                holder.setVisible(R.id.bottom_line, holder.getPosition() != datas.size() - 1);
                holder.setText(R.id.loginId, (String) item.get("name"));
            }
        };
        ListView listView = new ListView(activity);
        // getItem returns the same map instance that is stored in datas.
        assertSame(datas.get(1), adapter.getItem(1));

        // Removing through the adapter shortens datas from 3 to 2, and the adapter count follows.
        adapter.remove(datas.get(2));
        assertEquals(2, datas.size());
        assertEquals(2, adapter.getCount());
        View last = adapter.getView(1, null, listView);
        assertEquals("u1", ((TextView) last.findViewById(R.id.loginId)).getText().toString());
        // Position 1 is now last, so its bottom line is hidden.
        assertEquals(View.GONE, last.findViewById(R.id.bottom_line).getVisibility());
        // Position 0 is not last, so its bottom line stays visible.
        assertEquals(View.VISIBLE, adapter.getView(0, null, listView).findViewById(R.id.bottom_line).getVisibility());

        adapter.clear();
        // clear empties the caller's list as well.
        assertEquals(0, datas.size());
    }

    /**
     * 实体列表（WhawkScrollJsonAdapter）：addAll追加，null（资源文件缺失时）不处理，clear清空
     */
    @Test
    public void jsonAdapterAppendsIgnoresNullAndClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This adapter is built with no list; convert is empty because only the counts are
        // checked.
        WhawkScrollJsonAdapter<String> adapter = new WhawkScrollJsonAdapter<String>(activity, R.layout.ad_function_introduction_details) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
            }
        };
        List<String> page = new ArrayList<>();
        page.add("a");
        page.add("b");
        adapter.addAll(page);
        // Adding the same page a second time appends it again: 2 + 2 = 4, with no duplicate check.
        adapter.addAll(page);
        // A null list is skipped without an exception, so the count stays at 4.
        adapter.addAll(null);
        assertEquals(4, adapter.getCount());
        adapter.clear();
        assertEquals(0, adapter.getCount());
        // clear leaves page with its two items, so the adapter keeps its own store and not a
        // reference to page.
        assertEquals(2, page.size());
    }
}
