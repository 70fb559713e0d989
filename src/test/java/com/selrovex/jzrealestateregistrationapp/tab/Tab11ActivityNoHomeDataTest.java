/*
 * Checks that when the server has no home data for template 105, opening the home tab shows the
 * server's message as a toast.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.widget.TextView;

import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * 服务器没有该版式的首页数据：提示服务器返回的信息
 */
@RunWith(RobolectricTestRunner.class)
public class Tab11ActivityNoHomeDataTest {

    /**
     * Template 105 with a null second argument is the missing-data case under test.
     */
    @Rule
    public TemplateServerRule server = new TemplateServerRule("105", null);

    /** 失败：首页数据为空时吐司显示服务器的说明 */
    @Test
    public void missingHomeDataShowsServerMessage() throws Exception {
        MainTabActivity.tabId = 0;
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Polls, because the toast exists only after the home request has been answered.
        StandInServerRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("未找到首页配置！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
