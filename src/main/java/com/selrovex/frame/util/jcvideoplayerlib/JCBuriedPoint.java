package com.selrovex.frame.util.jcvideoplayerlib;

/**
 * 播放器埋点（统计）回调
 */
public interface JCBuriedPoint {

    /** 开始播放 */
    void onStartPlay(String url, Object... objects);

    /** 暂停 */
    void onPause(String url, Object... objects);

    /** 继续播放 */
    void onResume(String url, Object... objects);

    /** 播放完成 */
    void onAutoComplete(String url, Object... objects);

    /** 进入全屏 */
    void onEnterFullscreen(String url, Object... objects);

    /** 退出全屏 */
    void onQuitFullscreen(String url, Object... objects);
}
