package com.selrovex.gesturelibrary.listener;

import java.util.List;

/**
 * 手势密码绘制过程的回调
 */
public interface OnGestureLockListener {

    /**
     * 手指按下并选中第一个点
     */
    void onStarted();

    /**
     * 每连接一个点后回调当前的密码
     */
    void onProgress(String progress);

    /**
     * 手指抬起
     *
     * @param password 每个连接的点一个字符，未连接任何点时为空串
     * @param indices  按连接顺序排列的点序号（0..8）
     */
    void onComplete(String password, List<Integer> indices);
}
