/*
 * Implements every JCBuriedPoint callback the same way: each one writes a single info-level log
 * line under the JCBuriedPoint tag, made of the event name and the video url. The extra objects
 * passed with every event are ignored, so nothing is recorded beyond what the log shows.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

import android.util.Log;

/**
 * 默认埋点：只打日志
 */
public class MyJCBuriedPointStandard implements JCBuriedPoint {

    private static final String TAG = "JCBuriedPoint";

    @Override
    public void onStartPlay(String url, Object... objects) {
        Log.i(TAG, "onStartPlay " + url);
    }

    @Override
    public void onPause(String url, Object... objects) {
        Log.i(TAG, "onPause " + url);
    }

    @Override
    public void onResume(String url, Object... objects) {
        Log.i(TAG, "onResume " + url);
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
        Log.i(TAG, "onAutoComplete " + url);
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
        Log.i(TAG, "onEnterFullscreen " + url);
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        Log.i(TAG, "onQuitFullscreen " + url);
    }
}
