/*
 * Robolectric tests for DownloadSaveImgUtil.downloadImg, called from the home tab with image URLs
 * under serviceUrl on StandInServerRule's server. They reuse the dialog and toast helpers of
 * DownloadSaveFileUtilTest to wait for the outcome.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Dialog;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.constants.Constants;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 保存图片：服务器图片存为 JPEG 并提示保存位置；取不到图片时提示保存失败
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSaveImgUtilTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();
    @Rule
    public H5Page.AppStorage storage = new H5Page.AppStorage();

    private MainTabActivity tabs;

    @Before
    public void openHomeTab() throws Exception {
        MainTabActivity.tabId = 0;
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Image URLs are built from serviceUrl, so each test waits until the loaded config has set
        // it.
        StandInServerRule.idleUntil(() -> !StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl));
    }

    @Test
    public void serverImageIsSavedAsJpeg() throws Exception {
        DownloadSaveImgUtil.downloadImg(tabs, WhawkApplication.userInfoSave.serviceUrl + "/images/banner1.png");
        StandInServerRule.idleUntil(() -> DownloadSaveFileUtilTest.dialogWith(R.id.dialog_content) != null);
        Dialog done = DownloadSaveFileUtilTest.dialogWith(R.id.dialog_content);
        String text = ((TextView) done.findViewById(R.id.dialog_content)).getText().toString();
        // The file name is digits followed by .jpg and cannot be predicted, so the test recovers
        // it from the dialog text.
        assertTrue(text, text.matches("设备根目录/jzrealestateregistrationapp/images/\\d+\\.jpg保存成功！"));
        // For text ending in images/123.jpg保存成功！ the substring runs from after the last slash to
        // the end of .jpg, giving 123.jpg.
        String name = text.substring(text.lastIndexOf('/') + 1, text.indexOf(".jpg") + 4);
        byte[] saved = Files.readAllBytes(new File(Constants.SDCARD_IMG_PATH + name).toPath());
        // The PNG source must be re-encoded: the saved file has to start with the JPEG
        // start-of-image bytes.
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
    }

    @Test
    public void missingImageToastsFailure() throws Exception {
        DownloadSaveImgUtil.downloadImg(tabs, WhawkApplication.userInfoSave.serviceUrl + "/images/none.png");
        // A missing image produces only a toast, so the wait uses the shared toastText helper,
        // which stays null until one is shown.
        StandInServerRule.idleUntil(() -> DownloadSaveFileUtilTest.toastText() != null);
        assertEquals("图片保存失败！", DownloadSaveFileUtilTest.toastText());
    }
}
