package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.constants.Constants;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServer;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * PDF预览：下载成功弹框“预览”设好的文件显示页码与文件名；标题右侧分享该文件（只有微信）
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewPDFActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void downloadedPdfShowsPageNumberAndSharesTheFile() throws Exception {
        File pdf = new File(Constants.SDCARD_DOWNLOAD_PATH + "guide.pdf");
        // mkdirs creates the download folder when it is missing. REPLACE_EXISTING lets a rerun
        // overwrite the copy left by an earlier run.
        pdf.getParentFile().mkdirs();
        Files.copy(new File(StandInServer.DEFAULT_DATA_DIR, "files/guide.pdf").toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The static fields are set before build, because setup() creates and resumes the screen
        // in the same call.
        PreviewPDFActivity.fileName = "guide.pdf";
        PreviewPDFActivity.filePath = pdf.getPath();

        PreviewPDFActivity act = Robolectric.buildActivity(PreviewPDFActivity.class).setup().get();
        final TextView pageNum = act.findViewById(R.id.tv_pageNum);
        // The page counter is filled after the file loads, so the test waits for any text first.
        StandInServerRule.idleUntil(() -> pageNum.getText().length() > 0);
        // The expected text begins with a space: " 1 / 1".
        assertEquals(" 1 / 1", pageNum.getText().toString());
        BaseTitleView title = act.findViewById(R.id.base_title);
        assertEquals("guide.pdf", title.getTextViewTitle().getText().toString());

        title.getLinearLayoutRight().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(pdf.getPath(), act.shareUrl);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.weixin).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.qqFriend).getVisibility());
    }
}
