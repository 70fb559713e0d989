/*
 * Robolectric tests for the about screen: the version label, links to the two agreement pages, and
 * the update flow from a server reporting a newer version through download to the install intent.
 * Every test builds the screen with open(), which also waits for docViewUrl to load. The update
 * tests first call serveNewerVersion, which starts a second StandInServer and points the HTTP
 * proxy port at it. They then call acceptUpdate, which drives the about screen and the update
 * dialog up to the confirm click. That second server is kept in newer so the After method can stop
 * it.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.constants.Constants;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.standin.StandInServer;
import com.selrovex.standin.StandInServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 关于我们：当前版本、协议页面链接、发现新版本后的升级下载
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /**
     * Null unless serveNewerVersion ran in this test, so stopNewer stops only a server this class
     * started; the rule's own server is left to the rule.
     */
    private StandInServer newer;

    @After
    public void stopNewer() {
        if (newer != null) {
            newer.stop();
        }
    }

    private AboutUsActivity open() throws Exception {
        // setup() takes the activity through create, start and resume; the wait that follows is
        // needed because agreementLinksOpenTheNoticePages builds its expected URLs from
        // docViewUrl.
        final AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        StandInServerRule.idleUntil(() -> !StringUtil.isEmpty(WhawkApplication.userInfoSave.docViewUrl));
        return about;
    }

    /** 服务器发布 1.0.1：复制替身服务器的数据，改版本号，可选放上安装包 */
    private byte[] serveNewerVersion(boolean withApk) throws Exception {
        File data = tmp.newFolder("data");
        // Files.walk lists a directory before its contents, so each target folder exists before
        // files are copied into it; the root itself relativizes to an empty path and resolves to
        // data, which already exists.
        try (Stream<Path> files = Files.walk(StandInServer.DEFAULT_DATA_DIR.toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(StandInServer.DEFAULT_DATA_DIR.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        File version = new File(data, "version.json");
        String json = new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8);
        // Only the quoted form "1.0.0" is replaced, so the served version becomes 1.0.1, one step
        // above the installed V1.0.0 that the first test expects.
        Files.write(version.toPath(), json.replace("\"1.0.0\"", "\"1.0.1\"").getBytes(StandardCharsets.UTF_8));
        byte[] apk = "PK apk 1.0.1".getBytes(StandardCharsets.UTF_8);
        // Leaving the package off the server makes the download fail, which
        // failedDownloadToastsUpgradeError relies on.
        if (withApk) {
            File file = new File(data, "site/api/download/jzrealestateregistrationapp.apk");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), apk);
        }
        // Port 0 lets the system pick a free port, which port() then reports.
        newer = StandInServer.start(0, data, tmp.newFolder("work"));
        // The JVM-wide http.proxyPort now names this server, so requests sent through the proxy
        // settings reach it instead of the rule's server.
        System.setProperty("http.proxyPort", String.valueOf(newer.port()));
        WhawkApplication.userInfoSave.putBoolean("noShowAgreement", true);
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        //Constants.SDCARD 在本沙箱第一次用到时取定，让外部存储（FileProvider 的根）与它一致
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.SDCARD).toPath());
        return apk;
    }

    /** 关于页显示可更新，点“版本更新”，在升级框里点确认 */
    private AboutUsActivity acceptUpdate() throws Exception {
        final AboutUsActivity about = open();
        final View goUpdate = about.findViewById(R.id.go_update);
        // The update entry appears only after the version check returns, so the wait must come
        // before the target-version text is read.
        StandInServerRule.idleUntil(() -> goUpdate.getVisibility() == View.VISIBLE);
        assertEquals("可更新至V1.0.1", ((TextView) about.findViewById(R.id.targetVersion)).getText().toString());
        goUpdate.performClick();
        StandInServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("最新版本：V1.0.1", ((TextView) update.findViewById(R.id.common_util_update_title)).getText().toString());
        update.findViewById(R.id.common_util_update_confirm).performClick();
        return about;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns "" when no toast has been shown, so idleUntil conditions can call isEmpty
        // without a null check.
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }

    @Test
    public void showsCurrentVersionAndHidesUpdateWhenServerIsNotNewer() throws Exception {
        AboutUsActivity about = open();
        assertEquals("当前版本V1.0.0", ((TextView) about.findViewById(R.id.currentVersion)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.go_update).getVisibility());

        about.findViewById(R.id.go_functionIntroduction).performClick();
        assertEquals(FunctionIntroductionActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenTheNoticePages() throws Exception {
        AboutUsActivity about = open();
        // Both links share this prefix and differ only in ct: 103121 for the account agreement,
        // 103120 for the privacy one.
        String notice = WhawkApplication.userInfoSave.docViewUrl + "/Public/NoticeContent?sc=S001&ct=";

        about.findViewById(R.id.accountAgreement).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getBooleanExtra("isLocalTitle", false));
        assertEquals(notice + "103121", WebActivity.url);

        Thread.sleep(1100);
        about.findViewById(R.id.secretAgreement).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getBooleanExtra("isLocalTitle", false));
        assertEquals(notice + "103120", WebActivity.url);
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = serveNewerVersion(true);
        final AboutUsActivity about = acceptUpdate();
        // The install intent is started after the download, so its appearance marks the point
        // where the saved file can be checked.
        StandInServerRule.idleUntil(() -> shadowOf(about).peekNextStartedActivity() != null);

        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must hold exactly the bytes serveNewerVersion served.
        assertArrayEquals(apk, Files.readAllBytes(new File(Constants.SDCARD_DOWNLOAD_PATH_APK).toPath()));
        // serveNewerVersion set both flags to true, so false here shows that the update path
        // cleared them.
        assertFalse(WhawkApplication.userInfoSave.getBoolean("noShowAgreement"));
        assertFalse(WhawkApplication.userInfoSave.getBoolean("isGranted"));
    }

    // 服务器上没有安装包
    @Test
    public void failedDownloadToastsUpgradeError() throws Exception {
        serveNewerVersion(false);
        acceptUpdate();
        // The toast follows the failed request, so the test waits for any toast text before
        // checking its wording.
        StandInServerRule.idleUntil(() -> !toastText().isEmpty());

        assertEquals("升级出现异常，请重新下载", toastText());
    }
}
