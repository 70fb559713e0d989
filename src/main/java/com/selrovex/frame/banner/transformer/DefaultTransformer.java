/*
 * A page transformer that changes nothing, so pages keep the pager's plain sliding motion.
 */
package com.selrovex.frame.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 默认切换效果：普通平移，不做额外变换
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
    }
}
