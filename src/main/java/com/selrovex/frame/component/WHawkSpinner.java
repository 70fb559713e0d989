/*
 * Text view that acts as a dropdown. A tap builds a ListView over a list of maps with "name" and
 * "value" keys and shows it in a PopupWindow anchored below the view. Picking a row moves the
 * "selected" flag to it, stores its value, updates the text unless the type is pop, closes the
 * popup and calls the listener. With a spacer view set, the popup is not touchable from outside,
 * and the spacer is opened to the list height and later hidden again. Without one, the popup is
 * focusable and clears its own reference on dismiss. One of the init methods must supply the data
 * before the list can open.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WHawkSpinner extends AppCompatTextView implements View.OnClickListener {
    private PopupWindow pop;
    private List<Map<String, Object>> datas;
    /**
     * Null unless set by the caller; only the value pop changes behaviour, switching the
     * background, adding 30 px of height and leaving the text unchanged on selection.
     */
    public WHawkSpinnerType type;
    /**
     * Names longer than this are shortened to three characters plus "..".
     */
    public int maxSize = 100;// 最大显示长度
    public int TEXT_SIZE = 13;// 字体大小
    private ListView lv;
    private boolean enable = true;
    private boolean scrollBar = false;
    private int screenHeight = 200;
    /**
     * Value of the last picked row, read from its "value" entry with StringUtil.toString, or the
     * value passed to setValue or init.
     */
    private String value = "";// 最终返回对象的valueid
    private OnSpinnerItemClickListener mListener = null;
    private View mShowSpacerByPop = null;
    private Context mContext;
    private String errorInfo;// 没有获取选项的时候的显示内容
    /**
     * Taken from getId() in the constructor, so the XML constructor picks up android:id, while the
     * plain constructor keeps the id the view had then. A later setId does not change it.
     */
    public int viewId;

    public WHawkSpinner(Context context) {
        super(context);
        this.mContext = context;
        setOnClickListener(this);
        viewId = getId();
    }

    /**
     * Reads the errorInfo attribute and falls back to a fixed message when it is absent or empty.
     */
    public WHawkSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        setOnClickListener(this);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.whawkpoplist);
        this.errorInfo = array.getString(R.styleable.whawkpoplist_errorInfo);
        array.recycle();
        if (this.errorInfo == null || "".equals(errorInfo)) {
            this.errorInfo = "请先选择上级元素";
        }
        viewId = getId();
    }

    public void setValue(String name, String value) {
        this.value = value;
        this.setText(name);
    }

    /**
     * Taps are ignored while disabled or while there is no data. Otherwise a tap closes an open
     * popup, and when none is open it builds and shows a new one.
     */
    @Override
    public void onClick(View view) {
        if (!enable) {
            return;
        } else {
            // Runs before the open check, so a new list view is built even on a tap that only
            // closes the popup.
            int height = initListView();
            if (height == 0) {
                return;
            }
            if (pop != null) {
                if (mShowSpacerByPop != null) {// 隐藏spacer
                    mShowSpacerByPop.setVisibility(View.GONE);
                }
                pop.dismiss();
                pop = null;
                return;// 关闭
            }
            pop = new PopupWindow(mContext);
            pop.setWidth(getWidth());
            if (type == WHawkSpinnerType.pop) {
                pop.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.select_back_2));
            } else {
                pop.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.spinner_bg_border));
            }
            pop.setHeight(height);
            pop.setContentView(lv);
            if (mShowSpacerByPop != null) {
                pop.setOutsideTouchable(false);
                mShowSpacerByPop.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mShowSpacerByPop.getLayoutParams();
                params.height = height;
                mShowSpacerByPop.setLayoutParams(params);
                // In spacer mode the spacer is opened to the list height, and the popup is lifted
                // by half that height so it partly overlaps the view.
                pop.showAsDropDown(this, 0, -height / 2);
            } else {
                pop.setOutsideTouchable(true);
                // The outside touch that closes it is used up, so a tap on the spinner only closes.
                pop.setFocusable(true);
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        pop = null;
                    }
                });
                pop.showAsDropDown(this, 0, NumberUtil.dip2px(mContext, 10));
            }
        }
    }

    /**
     * Returns 0 when there is no data. Otherwise it sizes the list at 29.5 dp per row, adds 30 px
     * for the pop type and caps the total at five rows. If a row comes to 59 px, 3 rows give 177
     * px, or 207 px for pop, while 8 rows are capped at 295 px.
     */
    private int initListView() {
        if (datas == null || datas.size() == 0) {
            return 0;
        }
        lv = new ListView(mContext);
        lv.setVerticalScrollBarEnabled(scrollBar);// 是否显示滚动条
        lv.setDivider(getResources().getDrawable(R.drawable.gray_line));// 分割线
        lv.setDividerHeight(NumberUtil.dip2px(mContext, 0.5f));
        lv.setAdapter(new ListAdapter());
        // 最多显示5项的高度
        int listHeight = datas.size() * NumberUtil.dip2px(mContext, 29.5f);
        if (type == WHawkSpinnerType.pop) {
            listHeight += 30;
        }
        if (listHeight > NumberUtil.dip2px(mContext, 29.5f) * 5) {
            listHeight = NumberUtil.dip2px(mContext, 29.5f) * 5;
        }
        return listHeight;
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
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
                view = View.inflate(mContext, R.layout.ad_select_nomargin,
                        null);
            }
            TextView nameView = (TextView) view.findViewById(R.id.select_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
            final Map<String, Object> data = datas.get(position);
            nameView.setText(String.valueOf(data.get("name")));
            // The "selected" flag drives the row's selected state, which a state-list background
            // or text colour can show.
            if (StringUtil.toInt(data.get("selected")) == 1) {// 选中
                nameView.setSelected(true);
            } else {
                nameView.setSelected(false);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the flag on every row so that only the picked row shows as selected
                    // next time.
                    for (Map<String, Object> map : datas) {
                        map.put("selected", 0);
                    }
                    Map<String, Object> now_data = datas.get(position);
                    now_data.put("selected", 1);
                    String temp = String.valueOf(now_data.get("name"));
                    // A long name is cut to its first three characters and passed with ".." to
                    // StringUtil.append, and the view's font is set to 13 sp; otherwise the size
                    // goes back to TEXT_SIZE.
                    if (temp.length() > maxSize) {
                        temp = temp.substring(0, 3);
                        temp = StringUtil.append(temp, "..");
                        WHawkSpinner.this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                    } else {
                        WHawkSpinner.this.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
                    }
                    if (type != WHawkSpinnerType.pop) {
                        WHawkSpinner.this.setText(temp);
                    }
                    value = StringUtil.toString(now_data.get("value"));
                    if (mShowSpacerByPop != null) {// 隐藏spacer
                        mShowSpacerByPop.setVisibility(View.GONE);
                    }
                    // Refreshes the rows so the moved selected flag shows, in case this list is
                    // displayed again.
                    notifyDataSetChanged();
                    // The popup is closed and its reference cleared before the listener runs, so
                    // the next tap opens a fresh popup.
                    pop.dismiss();
                    pop = null;
                    if (mListener != null) {
                        mListener.onSpinnerClickListener(WHawkSpinner.this, position, value, temp, viewId);
                    }
                }
            });
            return view;
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the map at that index from the current data list, with no bounds handling.
     */
    public Map<String, Object> getValueObject(int index) {
        return datas.get(index);
    }

    /**
     * Blocks taps and shows a fixed message until enable or an init method runs.
     */
    public void disable() {
        this.setText("不需要选择");
        enable = false;
    }

    /**
     * Clears the text as well, so each init starts from empty text before it sets a hint or the
     * given text.
     */
    public void enable() {
        this.setText("");
        enable = true;
    }

    @Deprecated
    public void init(int height, List<Map<String, Object>> datas, boolean isHide) {
        enable();
        this.scrollBar = isHide;
        if (type != WHawkSpinnerType.pop) {
            this.setHint("请选择");
        }
        this.screenHeight = height;
        this.datas = datas;
    }

    /**
     * Stores the list itself, not a copy, so later changes to it, such as those from addOption,
     * show on the next open.
     */
    public void init(List<Map<String, Object>> datas, boolean isHide) {
        enable();
        this.scrollBar = isHide;
        if (type != WHawkSpinnerType.pop) {
            this.setHint("请选择");
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.screenHeight = wm.getDefaultDisplay().getHeight();
        this.datas = datas;
    }

    /**
     * 添加选项
     *
     * @param name
     * @param value
     */
    public void addOption(String name, Object value) {
        Map<String, Object> option = new HashMap<String, Object>();
        option.put("name", name);
        option.put("value", value);
        datas.add(option);
    }

    /**
     * 初始化选择框
     *
     * @param height   屏幕高度
     * @param datas
     * @param value    选中项的值
     * @param showText 显示的文字
     */
    public void init(int height, List<Map<String, Object>> datas,
                     String value, String showText, boolean isHide) {
        enable();
        this.scrollBar = isHide;
        this.value = value;
        this.screenHeight = height;
        this.datas = datas;
        this.setText(showText);
    }

    /**
     * 初始化选择框
     *
     * @param height   屏幕高度
     * @param options
     * @param value    选中项的值
     * @param showText 显示的文字
     */
    public void init(int height, int[] options, String value, String showText,
                     boolean isHide) {
        enable();
        this.scrollBar = isHide;
        this.value = value;
        this.screenHeight = height;
        // Turns each number into a row whose name is its string form and whose value is the
        // Integer itself.
        List<Map<String, Object>> options_ = new ArrayList<Map<String, Object>>();
        for (int temp : options) {
            Map<String, Object> option = new HashMap<String, Object>();
            option.put("name", String.valueOf(temp));
            option.put("value", temp);
            options_.add(option);
        }
        this.datas = options_;
        this.setText(showText);
    }

    public interface OnSpinnerItemClickListener {
        public void onSpinnerClickListener(WHawkSpinner spinner, int position, String value, String name, int id);
    }

    /**
     * 监听事件
     *
     * @param listener
     */
    public void setOnSpinnerItemClickListener(
            OnSpinnerItemClickListener listener) {
        this.mListener = listener;
    }

    public enum WHawkSpinnerType {normal, pop;}

    /**
     * The spacer's layout params must be LinearLayout.LayoutParams, because onClick casts them to
     * set the spacer's height to the list height.
     */
    public void setOnShowPopSpacerByPop(View view) {
        this.mShowSpacerByPop = view;
    }
}
