package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

/**
 * Stand-in for LFilePicker's com.leon.lfilepickerlibrary.LFilePicker (com.leon:lfilepickerlibrary,
 * JitPack only, served by no registry used here): collects the picker's settings and starts
 * LFilePickerActivity for a result, from the activity or the support Fragment that asks.
 */
public class LFilePicker {

    private Activity mActivity;
    private Fragment mFragment;
    private int mRequestCode;
    private String mTitle;
    private int mMaxNum = Integer.MAX_VALUE;
    private String mStartPath;
    private String mNotFoundFiles;
    private String[] mFileFilter;

    public LFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * The result goes to this fragment's onActivityResult.
     */
    public LFilePicker withFragment(Fragment fragment) {
        mFragment = fragment;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Picks the stock picker's icon set; this plain list draws no icons.
     */
    public LFilePicker withIconStyle(int iconStyle) {
        return this;
    }

    /**
     * Picks the stock picker's back arrow; this list uses the system title bar.
     */
    public LFilePicker withBackIcon(int backIcon) {
        return this;
    }

    /**
     * Every caller picks several files; this list always lets several be checked.
     */
    public LFilePicker withMutilyMode(boolean mutilyMode) {
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        mMaxNum = maxNum;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        mStartPath = startPath;
        return this;
    }

    /**
     * Toast shown when confirming with nothing picked.
     */
    public LFilePicker withNotFoundBooks(String notFoundFiles) {
        mNotFoundFiles = notFoundFiles;
        return this;
    }

    /**
     * Every caller picks files (true); this list always shows files.
     */
    public LFilePicker withChooseMode(boolean chooseMode) {
        return this;
    }

    /**
     * Bare suffixes such as "pdf"; null or empty lists every file.
     */
    public LFilePicker withFileFilter(String[] fileFilter) {
        mFileFilter = fileFilter;
        return this;
    }

    public void start() {
        Activity context = mFragment != null ? mFragment.getActivity() : mActivity;
        Intent intent = new Intent(context, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_TITLE, mTitle);
        intent.putExtra(LFilePickerActivity.EXTRA_START_PATH, mStartPath);
        intent.putExtra(LFilePickerActivity.EXTRA_FILE_FILTER, mFileFilter);
        intent.putExtra(LFilePickerActivity.EXTRA_MAX_NUM, mMaxNum);
        intent.putExtra(LFilePickerActivity.EXTRA_NOT_FOUND_FILES, mNotFoundFiles);
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, mRequestCode);
        } else {
            mActivity.startActivityForResult(intent, mRequestCode);
        }
    }
}
