/*
 * One bottom-bar cell built from the item_bottom_bar layout. It takes its text and icon from the
 * bbiText and bbiIcon XML attributes and can show an unread-count badge.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.jzrealestateregistrationapp.R;

/**
 * 首页底部栏的一项：图标、文字和未读数角标。选中状态用 setSelected 切换。
 */
public class BottomBarItem extends LinearLayout {

    private ImageView iv_icon;
    private TextView tv_text;
    private TextView tv_unread;
    /**
     * 角标显示的最大数字，超过时显示“最大数+”
     */
    private int unreadNumThreshold = 99;

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Attaches the inflated layout as this view's children, so the findViewById calls below
        // can reach them.
        LayoutInflater.from(context).inflate(R.layout.item_bottom_bar, this, true);
        iv_icon = (ImageView) findViewById(R.id.bottom_bar_icon);
        tv_text = (TextView) findViewById(R.id.bottom_bar_text);
        tv_unread = (TextView) findViewById(R.id.bottom_bar_unread);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem);
        tv_text.setText(ta.getString(R.styleable.BottomBarItem_bbiText));
        iv_icon.setImageDrawable(ta.getDrawable(R.styleable.BottomBarItem_bbiIcon));
        // The TypedArray is recycled once both attributes are read.
        ta.recycle();
    }

    /**
     * 设置角标显示的最大数字
     */
    public void setUnreadNumThreshold(int unreadNumThreshold) {
        // Only affects the next setUnreadNum call; a badge already shown keeps its text.
        this.unreadNumThreshold = unreadNumThreshold;
    }

    /**
     * 设置未读数：小于等于0时隐藏角标，超过最大数字时显示“最大数+”
     */
    public void setUnreadNum(int unreadNum) {
        if (unreadNum <= 0) {
            tv_unread.setVisibility(View.GONE);
            return;
        }
        // With a threshold of 99, a count of 150 shows "99+" and a count of 5 shows "5".
        tv_unread.setText(unreadNum > unreadNumThreshold ? unreadNumThreshold + "+" : String.valueOf(unreadNum));
        tv_unread.setVisibility(View.VISIBLE);
    }
}
