package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.leon.lfilepickerlibrary.utils.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LFilePickerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 列出起始目录下（含子目录）后缀匹配（不分大小写）的文件，确认后把勾选的路径交回发起的界面 */
    @Test
    public void listsMatchingFilesAndReturnsCheckedPaths() throws Exception {
        File root = tmp.getRoot();
        File a = tmp.newFile("a.pdf");
        File b = tmp.newFile("B.PDF");
        tmp.newFile("c.txt");
        tmp.newFile("xpdf");
        new File(root, "sub").mkdir();
        File d = new File(root, "sub/d.doc");
        d.createNewFile();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LFilePicker().withActivity(host).withRequestCode(1024).withTitle("文件选择").withMutilyMode(true)
                .withMaxNum(9).withStartPath(root.getPath()).withNotFoundBooks("至少选择一个文件")
                .withChooseMode(true).withFileFilter(new String[]{"pdf", "doc"}).start();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1024, started.requestCode);

        LFilePickerActivity picker = Robolectric.buildActivity(LFilePickerActivity.class, started.intent).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) content.getChildAt(0);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add((String) list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("B.PDF", "a.pdf", "sub" + File.separator + "d.doc"), shown);

        // 什么都没选时不返回
        content.getChildAt(1).performClick();
        assertFalse(picker.isFinishing());

        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        content.getChildAt(1).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(a.getAbsolutePath(), d.getAbsolutePath()), result.getStringArrayListExtra(Constant.RESULT_INFO));
    }
}
