/*
 * Keeps one row's menu items in insertion order; the row layout later builds one button per item.
 */
package com.selrovex.frame.component;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表中一行的侧滑菜单，由SwipeMenuCreator.create填充
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
