/*
 * Builds a three-part title bar by inflating the base_title layout into this LinearLayout, then
 * fills it from XML attributes. The constructors first look up the nav, left, center and right
 * containers and the split line, and only then call init, which reads the attributes. For each of
 * the left, center and right sections, init shows the text if the text attribute is non-empty and
 * otherwise shows the image. It also applies the background and text colors, optional bold on the
 * right text, and the split line. The getters expose the same child views so callers can change
 * them after construction.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.StringUtil;

public class BaseTitleView extends LinearLayout {

    private TextView navLeftText;
    private ImageView navLeftImage;
    private TextView navRightText;
    private ImageView navRightImage;
    private View v_split;
    private TextView mTextViewTitle;
    private ImageView mTitleImage;
    private LinearLayout mLinearLayoutLeft;
    private LinearLayout mLinearLayoutNav;
    private LinearLayout mLinearLayoutTitle;
    private LinearLayout mLinearLayoutRight;

    public BaseTitleView(Context context) {
        this(context, null);
    }

    public BaseTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With a non-null root, View.inflate attaches the layout's views as children of this view
        // and returns this, so the lookups below search the inflated title bar.
        View view = View.inflate(context, R.layout.base_title, this);

        mLinearLayoutNav = (LinearLayout) view.findViewById(R.id.nav);
        mLinearLayoutTitle = (LinearLayout) view.findViewById(R.id.nav_center);
        mLinearLayoutRight = (LinearLayout) view.findViewById(R.id.nav_right);
        mLinearLayoutLeft = (LinearLayout) view.findViewById(R.id.nav_left);
        this.v_split = view.findViewById(R.id.v_split);
        // init reads children of the containers found above, so it must run after these lookups or
        // it would hit null fields.
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // When the one-argument constructor passes null attrs, the styled lookups below find no
        // XML values, so colors fall back to the defaults passed in and booleans to false.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseTitleView);
        //*********************************左边相关开始
        //左边文字
        String navLeftText = ta.getString(R.styleable.BaseTitleView_navLeft_text);
        // Each section is read by position: child 0 must be a TextView and child 1 an ImageView,
        // or these casts throw ClassCastException. The local String navLeftText shadows the field,
        // so the field is always reached through this.
        this.navLeftText = (TextView) mLinearLayoutLeft.getChildAt(0);
        //左边图片
        this.navLeftImage = (ImageView) mLinearLayoutLeft.getChildAt(1);
        //如果文字不为空，则显示文字，否则显示图片
        if (StringUtil.isNotEmpty(navLeftText)) {
            //文字不为空，显示文字，隐藏图片
            navLeftImage.setVisibility(View.GONE);
            this.navLeftText.setText(navLeftText);
            this.navLeftText.setVisibility(View.VISIBLE);

        } else {
            //文字为空，显示图片
            //拿到图片资源ID，并把资源转换为图片，其实就是图片的id
            Drawable navLeftImage = ta.getDrawable(R.styleable.BaseTitleView_navLeft_image);
            //判断图片是否为空，不为空，就赋值
            if (navLeftImage != null) {
                // Without a navLeft_image attribute, the ImageView keeps whatever drawable the
                // layout gave it, yet it is still made visible below.
                this.navLeftImage.setImageDrawable(navLeftImage);
            }
            this.navLeftText.setVisibility(View.GONE);
            this.navLeftImage.setVisibility(View.VISIBLE);
        }
        //*********************************左边相关结束


        //*********************************中间相关开始
        //标题根据条件显示文字或图片
        //1 先判断是否有文字
        //  a 有 2 是
        //  b 没有 3 否
        //2 文字是否可用
        //3  文字不可用 检查是否有图标
        //  a 有 4 是
        //  b 没有 5 否
        //4 有图标所以显示图标
        //5 没有图标 显示无图标
        String titleString = ta.getString(R.styleable.BaseTitleView_titleString);
        // The title section uses the same convention: the TextView at index 0 and the ImageView at
        // index 1.
        this.mTextViewTitle = (TextView) mLinearLayoutTitle.getChildAt(0);
        this.mTitleImage = (ImageView) mLinearLayoutTitle.getChildAt(1);
        // Text takes priority: if both titleString and titleImage are set, the image is hidden and
        // its drawable is never read.
        if (StringUtil.isNotEmpty(titleString)) {
            this.mTextViewTitle.setText(titleString);
            mTextViewTitle.setVisibility(View.VISIBLE);
            mTitleImage.setVisibility(View.GONE);
        } else {
            //拿到图片资源ID，并把资源转换为图片，其实就是图片的id
            Drawable titleIamge = ta.getDrawable(R.styleable.BaseTitleView_titleImage);
            //判断图片是否为空，不为空，就赋值
            if (titleIamge != null) {
                this.mTitleImage.setImageDrawable(titleIamge);
            }
            mTextViewTitle.setVisibility(View.GONE);
            mTitleImage.setVisibility(View.VISIBLE);

        }
        //获得nav的颜色
        int navColor = ta.getColor(R.styleable.BaseTitleView_navBgColor, context.getResources().getColor(R.color.colorPrimary));
        // The bar background defaults to colorPrimary when navBgColor is absent.
        mLinearLayoutNav.setBackgroundColor(navColor);
        //获得title的颜色
        int titleColor = ta.getColor(R.styleable.BaseTitleView_titleColor, context.getResources().getColor(R.color.white));
        // The title color is applied even when the text is hidden, so text set later through
        // getTextViewTitle uses it.
        mTextViewTitle.setTextColor(titleColor);
        //*********************************中间相关结束


        //*********************************右边相关开始
        String navRightText = ta.getString(R.styleable.BaseTitleView_navRightText);
        this.navRightText = (TextView) mLinearLayoutRight.getChildAt(0);
        this.navRightImage = (ImageView) mLinearLayoutRight.getChildAt(1);

        //获得字体的样式
        boolean bold = ta.getBoolean(R.styleable.BaseTitleView_navRightStyleBold, false);

        //如果文字不为空，则显示文字，否则显示图片
        if (StringUtil.isNotEmpty(navRightText)) {
            //文字不为空，显示文字，隐藏图片
            this.navRightText.setText(navRightText);
            //判断是否是加粗
            if (bold) {
                // Bold is applied twice, through the bold typeface and through fake bold on the
                // paint. When bold is false, the paint's fake bold is explicitly turned off.
                this.navRightText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            //加粗函数
            this.navRightText.getPaint().setFakeBoldText(bold);

            this.navRightText.setVisibility(View.VISIBLE);
            navRightImage.setVisibility(View.GONE);

        } else {
            //文字为空，显示图片
            //拿到图片资源ID，并把资源转换为图片，其实就是图片的id
            Drawable navRightImage = ta.getDrawable(R.styleable.BaseTitleView_navRightImage);
            //判断图片是否为空，不为空，就赋值
            if (navRightImage != null) {
                // As on the left, a missing navRightImage leaves the layout's own drawable in
                // place while the view is still shown.
                this.navRightImage.setImageDrawable(navRightImage);
            }
            this.navRightText.setVisibility(View.GONE);
            this.navRightImage.setVisibility(View.VISIBLE);
        }
        //获得右边文字的颜色
        int navRightColor = ta.getColor(R.styleable.BaseTitleView_navRightColor, context.getResources().getColor(R.color.white));
        // The right text color is set in both branches, so text assigned later through
        // getNavRightText still gets navRightColor, which defaults to white.
        this.navRightText.setTextColor(navRightColor);
        //*********************************右边相关结束

        //*********************************分隔线相关开始
        //获取分隔线
        boolean sp = ta.getBoolean(R.styleable.BaseTitleView_navSplitLine, false);
        // The split line is hidden unless navSplitLine is true.
        v_split.setVisibility(sp?View.VISIBLE:View.GONE);
        //*********************************分隔线相关结束
        //必须调用,否则出问题
        ta.recycle();

    }



    /**
     * These getters return the exact views init configured. Changing visibility through them
     * overrides the text-or-image choice made from the attributes.
     */
    public TextView getNavLeftText() {
        return navLeftText;
    }

    public View getV_split() {
        return v_split;
    }

    public ImageView getNavLeftImage() {
        return navLeftImage;
    }

    public ImageView getNavRightImage() {
        return navRightImage;
    }

    public TextView getNavRightText() {
        return navRightText;
    }

    public TextView getTextViewTitle() {
        return mTextViewTitle;
    }

    public LinearLayout getLinearLayoutLeft() {
        return mLinearLayoutLeft;
    }

    public LinearLayout getLinearLayoutRight() {
        return mLinearLayoutRight;
    }

    public LinearLayout getLinearLayoutTitle() {
        return mLinearLayoutTitle;
    }

    public ImageView getTitleImage() {
        return mTitleImage;
    }
}
