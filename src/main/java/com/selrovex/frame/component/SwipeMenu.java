package com.selrovex.frame.component;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表中一行的侧滑菜单，由SwipeMenuCreator.create填充
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<>();

    SwipeMenu(Context context) {
        mContext = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    Context getContext() {
        return mContext;
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
