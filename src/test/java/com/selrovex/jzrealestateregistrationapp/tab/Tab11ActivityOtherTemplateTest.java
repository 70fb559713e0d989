/*
 * Opens the home tab under template 104, which puts a Tab11Activity under the tag tab_home, and
 * checks the sections built from the server data. It reuses the static helpers of
 * Tab11ActivityTest to open the home and read grid cells. The title of the other-services section
 * has no link and shows a development toast. The free query cell opens WebActivity at an address
 * based on docViewUrl.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 其他版式（非101/102/103）由 Tab11Activity 按 201–206 建各区
 */
@RunWith(RobolectricTestRunner.class)
public class Tab11ActivityOtherTemplateTest {

    @Rule
    public TemplateServerRule server = new TemplateServerRule("104", "103");

    /** 各区建成；空链接提示开发中；“不动产任意查”免登录打开 */
    @Test
    public void otherTemplateBuildsSectionsAndOpensCells() throws Exception {
        // A one-element array lets openHome return the activity as well as the header view.
        MainTabActivity[] act = new MainTabActivity[1];
        View header = Tab11ActivityTest.openHome(act);
        assertTrue(act[0].getSupportFragmentManager().findFragmentByTag("tab_home") instanceof Tab11Activity);
        assertEquals(View.VISIBLE, header.findViewById(R.id.tab111_container).getVisibility());
        // Reads row 0, column 0 of the business grid; this template uses the container id ending
        // in 111.
        assertEquals("不动产证书查询", Tab11ActivityTest.name(Tab11ActivityTest.cell(header, R.id.myBusiness_total_container111, 0, 0)));
        assertEquals(View.VISIBLE, header.findViewById(R.id.mySearch_total_container).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.checkInGuide_total_container).getVisibility());

        // 其他服务：第一项作标题，其余两项一行
        ViewGroup other = header.findViewById(R.id.otherService_total_container);
        // Two children: the title built from the first item, and one row that holds the other two
        // items.
        assertEquals(2, other.getChildCount());
        View title = other.getChildAt(0);
        assertEquals("其他服务", ((TextView) title.findViewById(R.id.name)).getText().toString());
        // The title item has an empty link. started idles the looper, so the toast exists before
        // it is read.
        title.performClick();
        Tab11ActivityTest.started(act[0]);
        assertEquals("当前功能正在开发中！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // Row 1, column 1 of the check-in grid opens without login, unlike the business cells in
        // the 102 test.
        View free = Tab11ActivityTest.cell(header, R.id.myCheckIn_total_container, 1, 1);
        assertEquals("不动产任意查", Tab11ActivityTest.name(free));
        free.performClick();
        Intent next = Tab11ActivityTest.started(act[0]);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The static WebActivity.url must equal docViewUrl plus the notice path with bt=104008.
        assertEquals(WhawkApplication.userInfoSave.docViewUrl + "/Biz/Notice?bt=104008", WebActivity.url);
    }
}
