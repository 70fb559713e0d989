/*
 * Robolectric tests for DownloadSaveFileUtil.downloadFile, started from the home tab against
 * StandInServerRule's server. Each test waits with StandInServerRule.idleUntil for the dialog or
 * toast the download produces. It then checks the saved file, the dialog text and what the dialog
 * buttons start. The static helpers dialogWith and toastText are also used by
 * DownloadSaveImgUtilTest.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.constants.Constants;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.PreviewPDFActivity;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServer;
import com.selrovex.standin.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * 下载文件：服务器文件按 filename= 存到下载目录，成功弹框可预览（pdf）或分享；失败提示重新下载
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSaveFileUtilTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();
    @Rule
    public H5Page.AppStorage storage = new H5Page.AppStorage();

    private MainTabActivity tabs;

    @Before
    public void openHomeTab() throws Exception {
        MainTabActivity.tabId = 0;
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Relative download URLs are joined to docViewUrl, so every test waits until it is
        // non-empty.
        StandInServerRule.idleUntil(() -> !StringUtil.isEmpty(WhawkApplication.userInfoSave.docViewUrl));
    }

    /** 最后弹出的带有该控件的对话框（其后可能还有别的请求弹出加载框） */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and returns the first one holding the view,
        // or null if none does.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    static String toastText() {
        // Returns null, not an empty string, when no toast has been shown, which is the state the
        // idleUntil conditions test against.
        return ShadowToast.getLatestToast() == null ? null
                : String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    @Test
    public void relativePathIsSavedUnderItsFileNameAndPdfCanBePreviewed() throws Exception {
        // The filename value includes a folder, yet the file is saved under its last segment,
        // guide.pdf, in SDCARD_DOWNLOAD_PATH.
        DownloadSaveFileUtil.getInstance().downloadFile(tabs, "/FileOperate/Download?filename=docs/guide.pdf");
        StandInServerRule.idleUntil(() -> dialogWith(R.id.preview_container) != null);
        Dialog done = dialogWith(R.id.preview_container);
        assertEquals("设备根目录/jzrealestateregistrationapp/download/guide.pdf下载成功，是否需要：",
                ((TextView) done.findViewById(R.id.dialog_content)).getText().toString());
        // The saved bytes must equal files/guide.pdf in the server's default data.
        assertArrayEquals(Files.readAllBytes(new File(StandInServer.DEFAULT_DATA_DIR, "files/guide.pdf").toPath()),
                Files.readAllBytes(new File(Constants.SDCARD_DOWNLOAD_PATH + "guide.pdf").toPath()));

        View preview = done.findViewById(R.id.preview_container);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PreviewPDFActivity.class.getName(), next.getComponent().getClassName());
        // PreviewPDFActivity reads both paths from static fields: the local copy, and docViewUrl
        // joined with the relative URL passed to downloadFile.
        assertEquals(Constants.SDCARD_DOWNLOAD_PATH + "guide.pdf", PreviewPDFActivity.filePath);
        assertEquals(WhawkApplication.userInfoSave.docViewUrl + "/FileOperate/Download?filename=docs/guide.pdf", PreviewPDFActivity.filePathUrl);
    }

    @Test
    public void fileTheServerLacksToastsFailure() throws Exception {
        DownloadSaveFileUtil.getInstance().downloadFile(tabs, "/FileOperate/Download?filename=none.pdf");
        StandInServerRule.idleUntil(() -> toastText() != null);
        assertEquals("文件下载失败，请重新下载！", toastText());
        // A failed download leaves no file of that name behind.
        assertFalse(new File(Constants.SDCARD_DOWNLOAD_PATH + "none.pdf").exists());
    }

    /** 分享文件：分享框只有微信，本机没有微信时提示安装 */
    @Test
    public void sharingTheDownloadOffersOnlyWeChat() throws Exception {
        DownloadSaveFileUtil.getInstance().downloadFile(tabs, "/FileOperate/Download?filename=guide.pdf");
        StandInServerRule.idleUntil(() -> dialogWith(R.id.share_container) != null);
        dialogWith(R.id.share_container).findViewById(R.id.share_container).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        // Choosing share stores the local path, not the URL, in the activity's shareUrl.
        assertEquals(Constants.SDCARD_DOWNLOAD_PATH + "guide.pdf", tabs.shareUrl);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.weixin).getVisibility());
        for (int id : new int[]{R.id.weixin_circle, R.id.qqFriend, R.id.qqZone, R.id.weibo}) {
            assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
        }
        sheet.findViewById(R.id.weixin).performClick();
        StandInServerRule.idleUntil(() -> toastText() != null);
        // The Robolectric device has no WeChat app, so the click ends in the install prompt, and
        // the sheet is expected to be closed afterwards.
        assertEquals("请安装微信客户端后再试！", toastText());
        assertFalse(sheet.isShowing());
    }
}
