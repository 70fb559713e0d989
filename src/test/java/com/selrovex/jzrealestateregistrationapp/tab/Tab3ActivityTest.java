/*
 * Robolectric test that opens the main tab activity on its complaints tab and drives that tab's
 * WebView by calling its shadowed chrome and web clients directly, as the loaded page would.
 * Requests go to the server of StandInServerRule. The H5Page.PageHistory shadow lets H5Page.page
 * report the URL the WebView holds, which later steps compare against.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * “投诉建议”标签（Tab3Activity）的网页
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.PageHistory.class)
public class Tab3ActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();
    @Rule
    public H5Page.AppStorage storage = new H5Page.AppStorage();

    /** 打开本单位的投诉列表；页面选图时由本标签打开选图页，选中的图片交回页面；外站链接交给系统浏览器；图片加载失败不显示无数据页 */
    @Test
    public void complaintsLoadAndImageInputAnswersPage() throws Exception {
        H5Page.loadConfig();
        // tabId is static and is read while MainTabActivity is built, so it is set before setup();
        // the value 2 lands on the tab holding Tab3Activity.
        MainTabActivity.tabId = 2;
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View tab = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab3Activity) {
                tab = f.getView();
            }
        }
        WebView wv = tab.findViewById(R.id.webView);
        // Only a prefix is compared, because the time value at the end of the URL is not fixed by
        // the test.
        assertTrue(H5Page.page(wv).startsWith(WhawkApplication.userInfoSave.docViewUrl + "/Content/ComplainList?com=C001&time="));

        H5Page.Picked picked = new H5Page.Picked();
        // picked receives whatever the tab hands back to the page's file callback; nothing reaches
        // it until the picker result below arrives.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, picked, H5Page.accept("image/*"));
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ImagePickFilePickerActivity.class.getName(), pick.getComponent().getClassName());
        File img = new File(Constants.SDCARD_IMG_PATH, "complaint.jpg");
        img.getParentFile().mkdirs();
        img.createNewFile();
        // The result must go to the same intent the tab started. One ImageFile under
        // ResultPickImage should come back to the page as one entry whose first Uri ends with the
        // file name.
        shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickImage", new ArrayList<>(Arrays.asList(new ImageFile(img.getPath())))));
        assertEquals(1, picked.got.size());
        assertTrue(picked.got.get(0)[0].toString().endsWith("complaint.jpg"));

        // 外站链接交给系统浏览器，投诉页面留在本页
        String page = H5Page.page(wv);
        // A true return means the WebView does not load the link itself, so the page URL stays as
        // it was read just before.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://news.example.org/a.html"));
        assertEquals(page, H5Page.page(wv));
        assertEquals("https://news.example.org/a.html", shadowOf(tabs).getNextStartedActivity().getDataString());

        // 页面中的图片加载失败时不显示无数据页
        shadowOf(wv).getWebViewClient().onReceivedError(wv, H5Page.subresource(page), null);
        // The error argument is null, so only the subresource request built for the current page
        // decides the outcome.
        assertEquals(View.GONE, tab.findViewById(R.id.noData_container).getVisibility());
    }
}
