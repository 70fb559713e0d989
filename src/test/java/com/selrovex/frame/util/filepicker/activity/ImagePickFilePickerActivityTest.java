/*
 * Drives the image picker activity against a media library served by MediaProvider, registered
 * under the MediaStore authority, whose rows come from the static MEDIA list. setUp fills MEDIA
 * with two real temporary files and one path that does not exist, registers the provider and
 * grants read-storage permission. start then builds the activity with the camera tile, a pick
 * limit and the folder list enabled, and pumps the main looper until the grid fills. The tests
 * click grid positions and the done view, then read the result intent.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 选图：从媒体库列出图片，按上限多选，“完成”返回选中的ImageFile列表（没选也返回空列表），返回键取消
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickFilePickerActivityTest {

    /**
     * Gives each test a fresh folder, so the listed image files really exist on disk.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 媒体库：按添加时间倒序的图片路径 */
    static final List<String> MEDIA = new ArrayList<>();

    /**
     * Stands in for the media store query: the activity's query lands here and sees the MEDIA
     * paths in list order.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The cursor takes the projection the activity asks for, but each row carries one value,
         * the path, so a single-column projection is expected. Selection, arguments and sort order
         * are ignored, so the row order is the MEDIA order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : MEDIA) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Absolute paths of the two existing files. a is listed first in MEDIA, so it lands at grid
     * position 1 and b at position 2.
     */
    private String a;
    private String b;

    @Before
    public void setUp() throws Exception {
        a = tmp.newFile("a.jpg").getAbsolutePath();
        b = tmp.newFile("b.jpg").getAbsolutePath();
        // MEDIA is static, so it is cleared before each test to drop the previous test's rows.
        MEDIA.clear();
        MEDIA.add(a);
        MEDIA.add(b);
        // 媒体库里已删除的文件不列出
        MEDIA.add(new File(tmp.getRoot(), "gone.jpg").getAbsolutePath());
        // Routes the activity's media queries to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The permission is granted before any activity is built in start.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Builds the picker with the given MaxNumber and waits for the grid to list the camera tile
     * plus the two existing files.
     */
    private ImagePickFilePickerActivity start(int max) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePickFilePickerActivity.class);
        intent.putExtra("IsNeedCamera", true);
        intent.putExtra("MaxNumber", max);
        intent.putExtra("isNeedFolderList", true);
        ActivityController<ImagePickFilePickerActivity> controller =
                Robolectric.buildActivity(ImagePickFilePickerActivity.class, intent).setup();
        GridView grid = (GridView) controller.get().findViewById(R.id.filepicker_grid);
        // 媒体库在子线程读取
        for (int i = 0; i < 200 && grid.getAdapter().getCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return controller.get();
    }

    private static void click(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.filepicker_grid);
        // Passes null as the view and the position as the row id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void doneReturnsThePickedImagesUpToTheLimit() {
        // With a limit of 1, position 2 (b) is clicked first and position 1 (a) second. The result
        // holds only b, so the second pick is refused once the limit is reached.
        ImagePickFilePickerActivity activity = start(1);
        GridView grid = (GridView) activity.findViewById(R.id.filepicker_grid);
        // 拍照格子 + 两张存在的图片
        assertEquals(3, grid.getAdapter().getCount());

        click(activity, 2);
        click(activity, 1);
        activity.findViewById(R.id.filepicker_done).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // 结果经过Parcel传回调用方
        Intent result = shadow.getResultIntent();
        // The intent is written to a Parcel and read back, so the ImageFile list must survive
        // parceling. The extras class loader is set so the ImageFile entries can be rebuilt.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        received.setExtrasClassLoader(ImageFile.class.getClassLoader());
        List<ImageFile> files = received.getParcelableArrayListExtra("ResultPickImage");
        assertEquals(1, files.size());
        assertEquals(b, files.get(0).getPath());
    }

    @Test
    public void doneWithoutPickingReturnsAnEmptyListAndBackCancels() {
        ImagePickFilePickerActivity activity = start(9);
        // Done with nothing picked still returns a non-null, empty list.
        activity.findViewById(R.id.filepicker_done).performClick();
        List<ImageFile> files = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("ResultPickImage");
        assertNotNull(files);
        assertEquals(0, files.size());

        // A second activity is built for the back press, because the first one has already set its
        // result through done.
        ImagePickFilePickerActivity other = start(9);
        other.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
