package com.selrovex.frame.component;

/**
 * 为SwipeMenuListView的每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {

    /**
     * 向一行的菜单中添加菜单项
     */
    void create(SwipeMenu menu);

    /**
     * @param position 适配器中的行号（不含列表头）
     * @return false 该行不可侧滑
     */
    boolean isSwipeEnable(int position);
}
