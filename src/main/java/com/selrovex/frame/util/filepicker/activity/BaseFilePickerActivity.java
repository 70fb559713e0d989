/*
 * Shared screen for picking media files: subclasses supply the media store Uri, capture intent,
 * file type, column count and thumbnails, and this class handles loading, folder filtering,
 * selection and the result. After the storage permission is granted, loadFiles queries the store
 * on a worker thread and posts the list back to the main thread. There, updateFolders rebuilds the
 * folder names and refresh recomputes the shown subset, title, counter and grid. allFiles,
 * shownFiles, selectedFiles and folders are changed only on the main thread. When capture is
 * enabled, grid position 0 is the capture cell and every file position is shifted by one.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.util.filepicker.filter.entity.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件选择界面的公共部分：从媒体库读取文件，按文件夹筛选，多选（上限MaxNumber），可拍摄/录制新文件。
 * 点“完成”返回RESULT_OK和选中的列表（可能为空），返回键为取消。
 */
public abstract class BaseFilePickerActivity<T extends BaseFile> extends AppCompatActivity {

    /**
     * Distinct request codes tell the two permission results and the capture result apart.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 0x11;
    private static final int REQUEST_PERMISSION_CAPTURE = 0x12;
    private static final int REQUEST_CAPTURE = 0x13;

    /**
     * Read from the MaxNumber extra, 9 when absent; toggle and the capture result never add
     * selections beyond it.
     */
    protected int maxNumber;
    private boolean isNeedFolderList;
    private boolean isNeedCapture;
    private boolean isTakenAutoSelected;

    /**
     * Files in query order, with captured files inserted at the front; refresh rebuilds shownFiles
     * from it.
     */
    private final List<T> allFiles = new ArrayList<>();
    private final List<T> shownFiles = new ArrayList<>();
    /**
     * Order matters: getView numbers each check mark by its index here, and the result keeps this
     * order. Entries are matched by path, not identity.
     */
    private final ArrayList<T> selectedFiles = new ArrayList<>();
    /**
     * After updateFolders, index 0 is the "all" label and the rest are distinct folder names in
     * first-seen order.
     */
    private final List<String> folders = new ArrayList<>();
    // 当前文件夹，null为全部
    private String currentFolder;

    private TextView tv_title;
    private TextView tv_done;
    private TextView tv_empty;
    private GridView gv_files;
    private ListView lv_folders;
    private FileAdapter adapter;
    private ArrayAdapter<String> folderAdapter;

    /**
     * Worker results are posted through this so list and view changes stay on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two threads share the media query and thumbnail decoding; onDestroy shuts them down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * The default LruCache size counts entries, so at most 60 bitmaps are kept, keyed by path.
     */
    private final LruCache<String, Bitmap> thumbCache = new LruCache<>(60);

    /** 媒体库地址 */
    protected abstract Uri getContentUri();

    /** 返回结果的key */
    protected abstract String getResultKey();

    /** 标题 */
    protected abstract String getPickerTitle();

    /** 拍摄/录制格子的文字 */
    protected abstract String getCaptureText();

    /** 是否需要拍摄/录制格子 */
    protected abstract boolean isNeedCapture(Intent intent);

    /** 拍摄/录制需要的权限 */
    protected abstract String getCapturePermission();

    /** 拍摄/录制的Intent */
    protected abstract Intent createCaptureIntent();

    /** 拍摄/录制完成后得到的文件路径，失败返回null */
    protected abstract String getCapturedPath(Intent data);

    /**
     * Called on the worker thread while loading and on the main thread after a capture.
     */
    protected abstract T createFile(String path);

    /** 每行几列 */
    protected abstract int getColumns();

    /** 生成缩略图（在子线程调用），没有缩略图返回null */
    protected abstract Bitmap createThumbnail(String path);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filepicker_activity);
        Intent intent = getIntent();
        maxNumber = intent.getIntExtra("MaxNumber", 9);
        isNeedFolderList = intent.getBooleanExtra("isNeedFolderList", false);
        // Asked once here, so each subclass decides from its own extra whether the capture cell
        // appears.
        isNeedCapture = isNeedCapture(intent);
        isTakenAutoSelected = intent.getBooleanExtra("IsTakenAutoSelected", false);

        tv_title = (TextView) findViewById(R.id.filepicker_title);
        tv_done = (TextView) findViewById(R.id.filepicker_done);
        tv_empty = (TextView) findViewById(R.id.filepicker_empty);
        gv_files = (GridView) findViewById(R.id.filepicker_grid);
        lv_folders = (ListView) findViewById(R.id.filepicker_folder_list);

        findViewById(R.id.filepicker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The copy is what the caller receives; an empty selection still returns
                // RESULT_OK.
                result.putParcelableArrayListExtra(getResultKey(), new ArrayList<>(selectedFiles));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNeedFolderList) {
                    lv_folders.setVisibility(lv_folders.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folders);
        lv_folders.setAdapter(folderAdapter);
        lv_folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "all" label, mapped to null so refresh shows every file.
                currentFolder = position == 0 ? null : folders.get(position);
                lv_folders.setVisibility(View.GONE);
                refresh();
            }
        });

        gv_files.setNumColumns(getColumns());
        adapter = new FileAdapter();
        gv_files.setAdapter(adapter);
        gv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isNeedCapture && position == 0) {
                    startCapture();
                } else {
                    toggle(adapter.getItem(position));
                }
            }
        });
        // Draws the title, counter and empty state before files arrive, since loading is
        // asynchronous.
        refresh();

        // Files load only once read access is granted; otherwise loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadFiles();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list and stays on the screen; only the next back
        // cancels.
        if (lv_folders.getVisibility() == View.VISIBLE) {
            lv_folders.setVisibility(View.GONE);
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts the workers, and removing callbacks drops results already posted
        // but not yet run.
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (granted) {
                loadFiles();
            } else {
                Toast.makeText(this, "没有读取存储的权限", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_PERMISSION_CAPTURE) {
            if (granted) {
                launchCapture();
            } else {
                Toast.makeText(this, "没有拍摄/录音的权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests and captures that did not return RESULT_OK are ignored.
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = getCapturedPath(data);
        // A path that does not exist, e.g. an output file the capture app never wrote, is ignored.
        if (path == null || !new File(path).exists()) {
            return;
        }
        // Asks the media scanner to index the new file so later queries of the media store find
        // it.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        T file = createFile(path);
        // Inserted first so the new file shows at the top, in line with the newest-first query
        // order.
        allFiles.add(0, file);
        // When the limit is reached, the new file is listed but not selected.
        if (isTakenAutoSelected && selectedFiles.size() < maxNumber) {
            selectedFiles.add(file);
        }
        // Folders are rebuilt because the captured file may sit in a folder not seen before.
        updateFolders();
        refresh();
    }

    /** 在子线程查询媒体库，按添加时间倒序 */
    private void loadFiles() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<T> list = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Sorting by DATE_ADDED descending puts the newest files first.
                    cursor = getContentResolver().query(getContentUri(),
                            new String[]{MediaStore.MediaColumns.DATA}, null, null,
                            MediaStore.MediaColumns.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            // Rows with no path, or whose path is missing or a directory, are
                            // skipped.
                            if (path != null && new File(path).isFile()) {
                                list.add(createFile(path));
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // A failed query is logged, and the files gathered so far are still posted.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The list is built locally on the worker and merged only on the main thread,
                // where the adapters read the shared lists.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        allFiles.addAll(list);
                        updateFolders();
                        refresh();
                    }
                });
            }
        });
    }

    private void updateFolders() {
        folders.clear();
        folders.add("全部");
        for (T file : allFiles) {
            if (!folders.contains(file.getFolderName())) {
                folders.add(file.getFolderName());
            }
        }
        folderAdapter.notifyDataSetChanged();
    }

    private void refresh() {
        shownFiles.clear();
        for (T file : allFiles) {
            // Folders match by exact name from getFolderName; a null currentFolder keeps every
            // file.
            if (currentFolder == null || currentFolder.equals(file.getFolderName())) {
                shownFiles.add(file);
            }
        }
        // The arrow marks the title as tappable only when the folder list is enabled.
        tv_title.setText((currentFolder == null ? getPickerTitle() : currentFolder) + (isNeedFolderList ? " ▾" : ""));
        // The counter shows selected over maximum, e.g. two picks with the default limit give
        // (2/9).
        tv_done.setText("完成(" + selectedFiles.size() + "/" + maxNumber + ")");
        // The empty text stays hidden while a capture cell exists, since the grid is then never
        // empty.
        tv_empty.setVisibility(shownFiles.isEmpty() && !isNeedCapture ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches by path, so a new entity for an already selected path still counts as selected; -1
     * when not selected.
     */
    private int indexOfSelected(T file) {
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).getPath().equals(file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(T file) {
        int index = indexOfSelected(file);
        if (index >= 0) {
            // Removing one renumbers every later pick, because check numbers are indices.
            selectedFiles.remove(index);
        } else if (selectedFiles.size() >= maxNumber) {
            // At the limit a new pick is refused with a toast and nothing is redrawn.
            Toast.makeText(this, "最多只能选择" + maxNumber + "个", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedFiles.add(file);
        }
        refresh();
    }

    private void startCapture() {
        // Without auto-select, a capture is allowed even at the limit, since the new file would
        // not be selected anyway.
        if (selectedFiles.size() >= maxNumber && isTakenAutoSelected) {
            Toast.makeText(this, "最多只能选择" + maxNumber + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, getCapturePermission()) == PackageManager.PERMISSION_GRANTED) {
            launchCapture();
        } else {
            // Capture continues in onRequestPermissionsResult once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{getCapturePermission()}, REQUEST_PERMISSION_CAPTURE);
        }
    }

    private void launchCapture() {
        try {
            // createCaptureIntent runs on each launch, so a subclass can prepare a new output file
            // every time; the result arrives in onActivityResult.
            startActivityForResult(createCaptureIntent(), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // Without a matching app, a toast is shown instead of letting the exception escape.
            Toast.makeText(this, "没有可用的拍摄/录音应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadThumbnail(final String path, final ImageView imageView) {
        Bitmap cached = thumbCache.get(path);
        // The tag records which path this recycled view now shows; a late result for an earlier
        // path sees a different tag and is not drawn.
        imageView.setTag(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared so a recycled view does not show the previous file's image while decoding.
        imageView.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = createThumbnail(path);
                // A null thumbnail is not cached, so it is attempted again on the next bind.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached even if the view has moved on, so the next bind of that path is
                        // served from memory.
                        thumbCache.put(path, bitmap);
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell when capture is enabled.
            return shownFiles.size() + (isNeedCapture ? 1 : 0);
        }

        @Override
        public T getItem(int position) {
            // With capture enabled, position 0 must not be passed here, as it would index -1.
            return shownFiles.get(isNeedCapture ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.filepicker_item, parent, false);
            }
            // 多列时为正方形格子，单列时为一行
            int columns = getColumns();
            // E.g. 3 columns on a 1080 px wide grid give 360 px square cells; a single column uses
            // 56 dp rows.
            int height = columns > 1 ? gv_files.getWidth() / columns
                    : (int) (56 * getResources().getDisplayMetrics().density);
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            // Before layout the grid width is 0, so the cell falls back to wrap_content.
            lp.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(lp);

            ImageView iv_thumb = (ImageView) convertView.findViewById(R.id.filepicker_item_thumb);
            TextView tv_name = (TextView) convertView.findViewById(R.id.filepicker_item_name);
            TextView tv_check = (TextView) convertView.findViewById(R.id.filepicker_item_check);

            if (isNeedCapture && position == 0) {
                // Clearing the tag keeps a pending thumbnail for a recycled file view from landing
                // on the capture cell.
                iv_thumb.setTag(null);
                iv_thumb.setImageDrawable(null);
                tv_name.setText(getCaptureText());
                tv_check.setVisibility(View.GONE);
                return convertView;
            }
            T file = getItem(position);
            tv_name.setText(file.getName());
            loadThumbnail(file.getPath(), iv_thumb);
            // index is the file's place in the selection, shown 1-based as its check number, e.g.
            // the second pick shows 2.
            int index = indexOfSelected(file);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setStroke(2, 0xFFFFFFFF);
            // The selected and unselected fills differ; the white outline is the same for both.
            circle.setColor(index >= 0 ? 0xFF1E88E5 : 0x55000000);
            tv_check.setBackground(circle);
            tv_check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            tv_check.setVisibility(View.VISIBLE);
            return convertView;
        }
    }
}
