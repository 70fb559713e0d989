/*
 * Checks the DWebView JavaScript bridge from the native side. The "我的办件" tab (tabId 1) hosts a
 * DWebView with JsApi registered. pageCall gets the _dsbridge interface object from the shadow and
 * calls its call(String, String) by reflection, as the page script would. The answers are checked
 * either from the returned JSON, or from the last JavaScript the WebView evaluated for
 * asynchronous methods.
 */
package com.selrovex.jzrealestateregistrationapp.utils.dsbridge;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.tab.Tab2Activity;
import com.selrovex.standin.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * js桥：页面经 window._dsbridge.call 调用 JsApi 并取得答复；原生经 callHandler 调用页面的js
 */
@RunWith(RobolectricTestRunner.class)
public class DWebViewTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();
    private MainTabActivity act;
    private DWebView wv;

    @Before
    public void setUp() throws Exception {
        // “我的办件”标签页的网页注册了 JsApi
        MainTabActivity.tabId = 1;
        act = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The tab's web view lives in the Tab2Activity fragment, so the test searches the fragment
        // list for it.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab2Activity) {
                wv = (DWebView) f.getView().findViewById(R.id.webView);
            }
        }
    }

    /** 页面中 dsbridge.js 所做的调用 */
    private String pageCall(String method, String argJson) throws Exception {
        Object bridge = shadowOf(wv).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // Lets the reflective call succeed even when the interface object's class is not
        // accessible from the test.
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, argJson);
    }

    @Test
    public void pageCallsReachJsApiAndAnswersComeBack() throws Exception {
        // 异步方法：答复交给页面的回调函数
        assertEquals("{\"code\":0}", pageCall("getDate", "{\"data\":\"2020\",\"_dscbstub\":\"dscb7\"}"));
        // _dscbstub names the page callback, dscb7. The answer is evaluated later as a call to
        // dscb7 with the data, followed by deleting that global.
        assertEquals("dscb7({\"code\":0,\"data\":\"2020-09-26\"}.data);delete window.dscb7", shadowOf(wv).getLastEvaluatedJavascript());

        // 同步方法，对象参数：未读数显示在“我的”标签上
        assertEquals("{\"code\":0}", pageCall("SendLogNoReadCount", "{\"data\":{\"noReadCount\":\"120\",\"showDesktopBadge\":\"0\"}}"));
        // The badge update is posted to the main thread, so the test runs it before reading the
        // tab.
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 120 is shown as 99+.
        assertEquals("99+", ((TextView) act.bottomBarItem3.findViewById(R.id.bottom_bar_unread)).getText().toString());

        // 没有的方法
        assertEquals("{\"code\":-1}", pageCall("noSuchMethod", "{\"data\":null}"));
    }
}
