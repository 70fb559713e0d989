/*
 * Builds a horizontal row of tabs, one per column, and each tab opens a full-screen-width dropdown
 * list of the option maps supplied for its index. Tapping a tab builds a fresh ListView from that
 * tab's list. It then shows a translucent mask popup and the list popup below the bar. Picking a
 * row retitles the tab, records its value, moves the "checked" flag to that row and notifies the
 * listener. The fields nowItem, nowData, lv and pop are shared by all tabs, the adapter and the
 * dismiss callback, so only one list is open at a time. init must supply the per-tab lists, and a
 * listener must be set, before any tab or option is tapped.
 */
package com.selrovex.frame.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tab bar whose children are SlideText views, created in initMeasure.
 */
public class WHawkSlideMenu extends LinearLayout {
    private PopupWindow pop;
    private PopupWindow maskPop;// 透明层
    private Context ctx;
    /**
     * Fixed size that every SlideText reports from onMeasure, so the tabs never size themselves to
     * their text.
     */
    private int height;// 每个Menu的高度
    private int width;// 每个Menu的宽度

    private int itemPaddingDp = 15;// 下拉列表的每栏下内边距
    private int normalColor = Color.parseColor("#ffffff");
    private int normalTextColor = Color.parseColor("#2b2b2b");// 非默认选项时的文字颜色
    private int defaultTextColor = Color.parseColor("#7e7e7e");// 默认的文字颜色
    private float menuTextSizeSp = 14.0f;// 上面菜单的字体大小
    /**
     * Holds the sp number until setTitles converts it to pixels, so the arrow offset in onDraw
     * changes scale after setTitles.
     */
    private float menuTextSize = menuTextSizeSp;// 箭头位置按它计算，setTitles后为px
    private float optionTextSize = 14.0f;// 下拉起的字体大小
    private ArrayList<Map<String, Object>> nowData;
    /**
     * One flag for the whole bar, so the last pick in any tab sets the text colour drawn on every
     * tab.
     */
    private boolean isSelectedDefault = true;// 如果选择的是默认值

    private String[] titles;
    private String[] errorInfos;// 点击下拉菜单的错误提示
    private List<SlideText> views;
    private int number;// 总栏位
    /**
     * Last tab tapped; it is set even when the tap only closes the list or the list turns out
     * empty.
     */
    private int nowIndex = -1;// 无选中
    /**
     * Index of the tab whose list is open or being opened, and -1 once the list popup is
     * dismissed.
     */
    private int nowItem = -1;// 无选中
    private ListView lv;
    private int popHeight;
    private int popWidth;
    /**
     * One slot per tab, written when an option is picked; slots stay null until then.
     */
    private Object[] values;// 每个选项的value

    private SlideMenuClickListener mListener = null;
    private List<ArrayList<Map<String, Object>>> datas;

    public WHawkSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.whawkslideMenu);
        // Without the attribute the bar has five tabs, and the titles attribute must then hold at
        // least five comma-separated entries, because initMeasure reads titles[i] for each tab.
        this.number = array.getInt(R.styleable.whawkslideMenu_number, 5);
        String title = array.getString(R.styleable.whawkslideMenu_titles);
        String errorInfo = array.getString(R.styleable.whawkslideMenu_errors);
        array.recycle();
        this.titles = title.split(",");
        this.views = new ArrayList<WHawkSlideMenu.SlideText>();
        this.values = new Object[this.number];
        // The errors attribute must be present and must hold an entry for every tab that can have
        // an empty list, because initListView shows errorInfos[nowItem].
        this.errorInfos = errorInfo.split(",");
        initMeasure();
    }

    /**
     * Lays out the tabs: the list popup gets half the screen height, and each tab gets an equal
     * share of the screen width (1080 px over 5 tabs gives 216 px each) and a height of 44 dp.
     */
    private void initMeasure() {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        this.popHeight = display.getHeight() / 2;
        this.popWidth = display.getWidth();// 全屏
        this.width = this.popWidth / this.number;
        this.height = NumberUtil.dip2px(ctx, 44);
        // Clearing first lets setTitles call this again without doubling the tabs or the views
        // list.
        removeAllViews();
        this.views.clear();
        for (int i = 0; i < this.number; i++) {
            SlideText text = new SlideText(ctx, i, this.number);
            text.setText(this.titles[i]);
            text.setWidth(width);
            text.setHeight(height);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuTextSizeSp);
            text.setTextColor(Color.parseColor("#7e7e7e"));
            this.views.add(text);
            addView(text);
        }

    }

    /**
     * One tab. Its index ties it to a position in datas, values and errorInfos, and the same index
     * is used for getChildAt(nowItem).
     */
    public class SlideText extends AppCompatTextView implements OnClickListener {

        private int index;
        private int total;

        public SlideText(Context context, int index, int total) {
            super(context);
            this.index = index;
            this.total = total;
            this.setOnClickListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(width, height);
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Always true as built, because initMeasure passes indices 0 to number-1 with total
            // equal to number.
            if (index < total) {
                Paint paint = new Paint();
                paint.setStrokeJoin(Paint.Join.ROUND);// 结合处为圆形
                paint.setStrokeCap(Paint.Cap.ROUND);// 画笔属性为圆形
                paint.setStrokeWidth(NumberUtil.dip2px(ctx, 1));// 画笔
                paint.setAntiAlias(true);
                paint.setColor(normalColor);
                // White divider on the tab's right edge, inset 6 px at the top and bottom.
                canvas.drawLine(width, 6, width, height - 6, paint);
                // pop stays null until a tab with a non-empty list first opens it.
                if (index != nowItem || pop == null || !pop.isShowing()) {// 下拉未展开时绘制箭头
                    if (isSelectedDefault) {
                        setTextColor(defaultTextColor);
                    } else {
                        setTextColor(normalTextColor);
                    }
                    paint.setColor(normalColor);
                    paint.setStrokeWidth(NumberUtil.dip2px(ctx, 2));// 画笔
                    canvas.drawLine(0, height, width, height, paint);
                    Bitmap bitmap = BitmapFactory.decodeResource(
                            getResources(), R.mipmap.arr_choose);
                    int bw = bitmap.getWidth();
                    int bh = bitmap.getHeight();
                    // Arrow x starts near the middle and moves right by the text length times
                    // menuTextSize/2.5, plus the bitmap height. With width 216, a 20 px bitmap, 2
                    // characters and a size of 14, left is 108 and the arrow is drawn at 108 + 11
                    // + 20 = 139.
                    int left = (width - bw + 20) / 2;// 防止文字挡住图片
                    int len = getText().toString().length();
                    int top = (height - bh - 3) / 2;

                    canvas.drawBitmap(bitmap, left + (int) (len * (menuTextSize / 2.5)) + bh, top + (int) (menuTextSize / 2.5) - 3, paint);
                }
            }
        }

        @Override
        public void onClick(View view) {
            doClick();
        }

        public void doClick() {
            // A tap on the tab whose list is already open closes it; a tap on any other tab
            // reopens the one shared popup with the new tab's list.
            nowIndex = index;
            if (nowItem == index && pop != null && pop.isShowing()) {
                closePop();
            } else {// 打开下拉箭头
                nowItem = index;
                int height = initListView();
                // A height of 0 means no list to show, and initListView has already raised a
                // toast; nowItem keeps the new index all the same.
                if (height == 0) {
                    return;
                }
                // Redraws the tab so that onDraw, seeing its list as open, leaves out the arrow.
                getChildAt(nowItem).invalidate();
                // The mask is built once and reused.
                if (maskPop == null) {
                    maskPop = new PopupWindow(ctx);
                    maskPop.setWidth(popWidth);
                    int[] location = new int[2];
                    WHawkSlideMenu.this.getLocationOnScreen(location);
                    // The mask covers from the bar's top on screen down to about the bottom of the
                    // screen: on a 1920 px screen with the bar at y 300 it is 1620 px tall.
                    maskPop.setHeight((popHeight * 2) - location[1]);
                    maskPop.setBackgroundDrawable(ctx.getResources().getDrawable(
                            R.mipmap.alpha_gray_back));
                    maskPop.setOutsideTouchable(true);
                    FrameLayout layout = new FrameLayout(ctx);
                    View view = new View(ctx);
                    layout.addView(view);
                    view.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    // A tap on the mask closes only the mask; the list popup closes through its
                    // own outside touch, and its dismiss listener then closes the mask too.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 关闭
                            maskPop.dismiss();
                        }
                    });
                    maskPop.setContentView(layout);
                }
                maskPop.showAsDropDown((WHawkSlideMenu)getParent(),0,0);
                if (pop == null) {// 只创建一次
                    pop = new PopupWindow(ctx);
                    pop.setAnimationStyle(R.style.pop_style);
                    pop.setWidth(popWidth);
                    pop.setBackgroundDrawable(ctx.getResources().getDrawable(
                            R.drawable.dialog_no_radius_background));
                    pop.setOutsideTouchable(true);
                }
                // The popup is reused, so its height and content are reset on every open to fit
                // the current tab's list.
                pop.setHeight(height);// 实现局部高度
                pop.setContentView(lv);
                // 默认从当前view的偏移距离
                pop.showAsDropDown((WHawkSlideMenu) getParent(), 0, 0);
                // Every dismissal path, whether an outside touch, closePop or picking an option,
                // ends here: the tab is redrawn with its arrow, nowItem returns to -1 and the mask
                // is hidden.
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {// 界面退出,界面调整
                        if (getChildAt(nowItem) != null) {
                            getChildAt(nowItem).invalidate();
                        }
                        nowItem = -1;
                        maskPop.dismiss();
                    }
                });
            }
        }
    }

    private void closePop() {
        pop.dismiss();
    }

    /**
     * Returns the pixel height for the current tab's list, or 0 after showing a toast when there
     * is no list or the list is empty. The returned value also decides whether doClick opens
     * anything.
     */
    private int initListView() {
        // Tabs past the end of datas get a generic toast instead of an index error.
        if (this.datas.size() <= this.nowItem) {
            Toast.makeText(ctx, "数据不足", Toast.LENGTH_SHORT).show();
            return 0;
        }
        nowData = datas.get(nowItem);
        if (nowData.size() == 0) {
            Toast.makeText(ctx, errorInfos[nowItem], Toast.LENGTH_SHORT)
                    .show();
            return 0;
        } else {
            // A new ListView and adapter are made on each open, reading the shared nowData.
            lv = new ListView(ctx);
            lv.setVerticalScrollBarEnabled(false);// 隐藏滚动条
            lv.setDivider(null);
            lv.setAdapter(new ListAdapter());
        }
        // Each row takes 40 dp, capped at popHeight: at 3 px per dp, 6 rows give 720 px, and 10
        // rows give 1200 px, cut to 960 on a 1920 px screen.
        int listHeight = nowData.size() * NumberUtil.dip2px(ctx, 40);// 显示更多
        if (listHeight > popHeight) {
            listHeight = popHeight;
        }
        return listHeight;
    }

    /**
     * Adapter over nowData, which is replaced whenever a tab opens.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nowData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(ctx, R.layout.ad_slide_menu_select, null);
            }
            Map<String, Object> data = nowData.get(position);
            TextView nameView = (TextView) view.findViewById(R.id.select_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionTextSize);
            nameView.setText((String) data.get("name"));
            if (StringUtil.toDouble(data.get("checked")) == 1) {
                nameView.setTextColor(Color.parseColor("#2b2b2b"));
                nameView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                nameView.setTextColor(Color.parseColor("#2b2b2b"));
                nameView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            nameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is read again at click time from the shared nowData, at the position
                    // captured when the view was bound.
                    Map<String, Object> data = nowData.get(position);
                    SlideText view = (SlideText) getChildAt(nowItem);
                    String name = (String) data.get("name");
                    // Only the name 不限 marks the choice as the default and greys the tab text.
                    isSelectedDefault = ("不限".equals(name)) ? true : false;
                    view.setText(name);
                    values[nowItem] = data.get("value");
                    // Clears the flag on every row so that only the picked row stays checked the
                    // next time this list opens.
                    for (Map<String, Object> map : nowData) {
                        map.put("checked", 0);
                    }
                    data.put("checked", 1);
                    // The listener is called before closePop, so nowItem still holds the tab index
                    // during the callback; a listener must have been set, since it is called
                    // without a null check.
                    mListener.onSlideMenuClickListener(data.get("value"),
                            nowItem,data);
                    closePop();
                }
            });
            return view;
        }
    }

    /**
     * Rebuilds all tabs from the new titles, which need at least number entries, and from then on
     * computes the arrow offset in pixels.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
        initMeasure();
        menuTextSize = NumberUtil.sp2px(ctx, menuTextSizeSp);// 转化为px
    }

    /**
     * Puts back the configured title for one tab; the stored value, the checked flags and
     * isSelectedDefault are left as they are.
     */
    public void resumeTitle(int nowItem) {
        views.get(nowItem).setText(titles[nowItem]);
    }

    public interface SlideMenuClickListener {
        /**
         * 点击slide触发事件，当值改变的时候
         *
         * @param value 点击项目中的第二个元素，value
         * @param nowItem 是第几个slide
         */
        void onSlideMenuClickListener(Object value, int nowItem, Map<String, Object> nowData);
    }

    public void setOnSlideMenuClickListener(
            SlideMenuClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Keeps the given list itself, one inner list per tab index; setDatas later edits this same
     * list.
     */
    public void init(List<ArrayList<Map<String, Object>>> datas) {
        this.datas = datas;
    }

    /**
     * @param index 更换第几项的数组
     */
    public void setDatas(ArrayList<Map<String, Object>> datas, int index) {
        // Replaces the entry in place by inserting and then removing the old entry, now one slot
        // further on: [A,B,C] with index 1 becomes [A,X,B,C] and then [A,X,C]. The list must
        // accept add and remove, and index must be below its size.
        this.datas.add(index, datas);
        this.datas.remove(index + 1);
    }

    public boolean isShowPop() {
        return pop != null && pop.isShowing();
    }

    public int getNowIndex() {
        return nowIndex;
    }
}
