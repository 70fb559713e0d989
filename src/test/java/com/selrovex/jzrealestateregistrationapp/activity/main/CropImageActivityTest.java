package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.constants.Constants;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServer;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 裁剪图片：按“我的”页给的原图与保存路径裁剪；保存成功返回路径，返回键返回空路径，保存失败返回 2001 和错误
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the screen through setup() with the three extras it reads. Only the save path varies
     * between calls.
     */
    private CropImageActivity open(String saveImagePath) {
        Intent intent = new Intent()
                .putExtra("isSaveRectangle", true)
                .putExtra("sourceImagePath", new File(StandInServer.DEFAULT_DATA_DIR, "site/api/images/banner1.png").getPath())
                .putExtra("saveImagePath", saveImagePath);
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    @Test
    public void savingReturnsTheCroppedFile() throws Exception {
        // A timestamped file name means the size check cannot pass because of a file left by an
        // earlier run.
        String path = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
        CropImageActivity act = open(path);
        ((BaseTitleView) act.findViewById(R.id.base_title)).getLinearLayoutRight().performClick();
        StandInServerRule.idleUntil(act::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(path, shadowOf(act).getResultIntent().getStringExtra("saveImagePath"));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void backGivesEmptyPathAndFailedSaveGivesError() throws Exception {
        CropImageActivity act = open(Constants.SDCARD_IMG_PATH + "x.jpg");
        // Back is handled at once. The result is asserted without idling.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("", shadowOf(act).getResultIntent().getStringExtra("saveImagePath"));

        // 保存目录的位置已是一个文件
        CropImageActivity failing = open(tmp.newFile("taken").getPath() + "/crop.jpg");
        ((BaseTitleView) failing.findViewById(R.id.base_title)).getLinearLayoutRight().performClick();
        StandInServerRule.idleUntil(failing::isFinishing);
        assertEquals(2001, shadowOf(failing).getResultCode());
        assertTrue(shadowOf(failing).getResultIntent().getSerializableExtra("error") instanceof Throwable);
    }
}
