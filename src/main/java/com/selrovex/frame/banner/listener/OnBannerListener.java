package com.selrovex.frame.banner.listener;

/**
 * banner点击监听
 */
public interface OnBannerListener {
    /**
     * @param position 图片在图片集合中的位置（从0开始）
     */
    void OnBannerClick(int position);
}
