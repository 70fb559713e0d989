package com.selrovex.frame.util.photo;

import android.util.SparseBooleanArray;

/**
 * 图片选择预览共用的状态
 */
public class Utility {

    //预览中各图片是否选中（下标 -> 是否选中）
    public static SparseBooleanArray mSelectTemp = new SparseBooleanArray();

}
