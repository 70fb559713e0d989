package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for LFilePicker's picker screen (com.leon:lfilepickerlibrary, JitPack only, served by
 * no registry used here): lists the files under the start path whose names end in one of the
 * filter's suffixes and returns the checked paths under Constant.RESULT_INFO.
 */
public class LFilePickerActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_START_PATH = "startPath";
    public static final String EXTRA_FILE_FILTER = "fileFilter";
    public static final String EXTRA_MAX_NUM = "maxNum";
    public static final String EXTRA_NOT_FOUND_FILES = "notFoundFiles";

    private ListView mListView;
    private final List<File> mFiles = new ArrayList<>();
    private String mStartPath;
    private int mMaxNum;
    private String mNotFoundFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_TITLE));
        mStartPath = intent.getStringExtra(EXTRA_START_PATH);
        mMaxNum = intent.getIntExtra(EXTRA_MAX_NUM, Integer.MAX_VALUE);
        mNotFoundFiles = intent.getStringExtra(EXTRA_NOT_FOUND_FILES);
        final String[] filter = intent.getStringArrayExtra(EXTRA_FILE_FILTER);

        // This screen is built in code as just a list and a confirm button; the library's own
        // picker adds a toolbar, a path bar and file icons.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("选中");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // 目录可能很大，在后台线程里遍历，完成后回到主线程显示
        final File start = new File(mStartPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<>();
                collect(start, filter, found);
                Collections.sort(found);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showFiles(found);
                    }
                });
            }
        }).start();
    }

    /**
     * Walks the tree under dir and keeps the files matching a suffix.
     */
    static void collect(File dir, String[] filter, List<File> found) {
        // Recurses into every subfolder and returns one flat list, whereas LFilePicker's own
        // screen shows one folder at a time and lets the user step into subfolders.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, filter, found);
            } else if (matches(child.getName(), filter)) {
                found.add(child);
            }
        }
    }

    private static boolean matches(String name, String[] filter) {
        if (filter == null || filter.length == 0) {
            return true;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : filter) {
            if (lower.endsWith("." + suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private void showFiles(List<File> found) {
        mFiles.clear();
        mFiles.addAll(found);
        String base = new File(mStartPath).getAbsolutePath();
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            // 显示相对起始目录的路径
            names.add(file.getAbsolutePath().substring(base.length() + 1));
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void confirm() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                paths.add(mFiles.get(checked.keyAt(i)).getAbsolutePath());
            }
        }
        if (paths.isEmpty()) {
            Toast.makeText(this, mNotFoundFiles, Toast.LENGTH_SHORT).show();
            return;
        }
        if (paths.size() > mMaxNum) {
            Toast.makeText(this, "最多可以选择" + mMaxNum + "个文件", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Constant.RESULT_INFO, paths));
        finish();
    }
}
