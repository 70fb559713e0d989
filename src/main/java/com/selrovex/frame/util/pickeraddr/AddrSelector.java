/*
 * Runs a three-step bottom dialog in which each step lists the children of the entry picked one
 * step above. The array selected holds the pick at each level, and level is the step on screen;
 * both the list adapter and the three tabs read these, and refresh redraws them after every
 * change. show must run first, because it loads the shared tree, applies any preset and builds the
 * views. A pick at the last level joins the chosen names, closes the dialog and calls both
 * callbacks.
 */
package com.selrovex.frame.util.pickeraddr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.R;
import com.selrovex.frame.util.AddrPicker;
import com.selrovex.frame.util.pickeraddr.bean.AddrBean;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/区三级地址选择对话框。
 * 数据来自assets/pickeraddr_pca_code.json（GB/T 2260行政区划代码，省-市-区三级，北京、天津、河北三省市）。
 * 选完最后一级后回调：ResultHandler得到"省 市 区"（空格分隔），OnSelectedAddress得到三级的AddrBean。
 * setAddrSelected接受同样格式的字符串作为预选。
 */
public class AddrSelector {

    private static final String DATA_FILE = "pickeraddr_pca_code.json";
    private static final int LEVEL_COUNT = 3;
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_NORMAL = 0xFF333333;

    /**
     * Loaded once per process and shared by every selector; it is never reloaded, even after a
     * failed load left it empty.
     */
    private static List<AddrBean> provinces;

    private final Context context;
    private final ResultHandler handler;
    private final AddrPicker.OnSelectedAddress onSelectedAddress;
    private String title;
    private String addrSelected;

    // 各级已选项
    private final AddrBean[] selected = new AddrBean[LEVEL_COUNT];
    // 当前显示的级别
    private int level;

    private Dialog dialog;
    private TextView[] tv_levels;
    private final LevelAdapter adapter = new LevelAdapter();

    public AddrSelector(Context context, ResultHandler resultHandler, String addrSelected,
                        AddrPicker.OnSelectedAddress onSelectedAddress) {
        this.context = context;
        this.handler = resultHandler;
        this.addrSelected = addrSelected;
        this.onSelectedAddress = onSelectedAddress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 预选地址，格式同回调结果："省 市 区"
     */
    public void setAddrSelected(String addrSelected) {
        this.addrSelected = addrSelected;
    }

    public void show() {
        // Data must be loaded before the preset is matched, because matching walks provinces.
        loadData(context);
        applyAddrSelected();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pickeraddr_selector);
        Window window = dialog.getWindow();
        // Anchors the dialog at the bottom, full width, with its height fitted to the content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        if (title != null && title.length() > 0) {
            ((TextView) dialog.findViewById(R.id.pickeraddr_title)).setText(title);
        }
        dialog.findViewById(R.id.pickeraddr_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_levels = new TextView[]{
                (TextView) dialog.findViewById(R.id.pickeraddr_province),
                (TextView) dialog.findViewById(R.id.pickeraddr_city),
                (TextView) dialog.findViewById(R.id.pickeraddr_area)};
        for (int i = 0; i < LEVEL_COUNT; i++) {
            final int index = i;
            tv_levels[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tab opens only when the level above it is chosen, so listOfLevel always
                    // has a parent to read.
                    if (index == 0 || selected[index - 1] != null) {
                        level = index;
                        refresh();
                    }
                }
            });
        }
        ListView listView = (ListView) dialog.findViewById(R.id.pickeraddr_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(adapter.getItem(position));
            }
        });
        refresh();
        dialog.show();
    }

    private void onItemSelected(AddrBean item) {
        // A pick clears every deeper pick, because those belonged to the old parent. Example:
        // changing the province at level 0 clears the city and the district and moves on to level
        // 1.
        selected[level] = item;
        for (int i = level + 1; i < LEVEL_COUNT; i++) {
            selected[i] = null;
        }
        // Levels 0 and 1 only advance; finishing needs a pick at level 2.
        if (level < LEVEL_COUNT - 1) {
            level++;
            refresh();
            return;
        }
        // 选完最后一级
        StringBuilder text = new StringBuilder();
        // Null entries are skipped; at this point all three are set, so the names are joined by
        // single spaces.
        for (AddrBean bean : selected) {
            if (bean != null) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(bean.getName());
            }
        }
        dialog.dismiss();
        handler.handle(text.toString());
        if (onSelectedAddress != null) {
            onSelectedAddress.onSelected(selected[0], selected[1], selected[2]);
        }
    }

    private List<AddrBean> listOfLevel(int index) {
        // For an index above 0 the level above must already be chosen; both callers ensure that.
        return index == 0 ? provinces : selected[index - 1].getChildren();
    }

    private void refresh() {
        for (int i = 0; i < LEVEL_COUNT; i++) {
            TextView tv = tv_levels[i];
            boolean reachable = i == 0 || selected[i - 1] != null;
            tv.setVisibility(reachable ? View.VISIBLE : View.GONE);
            // Chosen levels show their name, unchosen ones a prompt, and the current level is
            // highlighted.
            tv.setText(selected[i] != null ? selected[i].getName() : "请选择");
            tv.setTextColor(i == level ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // The adapter re-reads listOfLevel(level), so this also swaps which level's entries are
        // listed.
        adapter.notifyDataSetChanged();
    }

    /** 按"省 市 区"字符串预选，并显示到最后一个预选到的级别 */
    private void applyAddrSelected() {
        // Picks from an earlier show are discarded, so each show starts from the preset alone.
        for (int i = 0; i < LEVEL_COUNT; i++) {
            selected[i] = null;
        }
        level = 0;
        if (addrSelected == null || addrSelected.trim().length() == 0) {
            return;
        }
        // Names are split on runs of whitespace and matched in order, each among the children of
        // the previous match. Example: for "A B X", where A and B match but X is not a child of B,
        // A and B are selected, level becomes 1 and the walk stops, so the dialog opens on the
        // city list with B highlighted.
        String[] names = addrSelected.trim().split("\\s+");
        List<AddrBean> list = provinces;
        // Names after the third are ignored, and a match whose children are null ends the walk.
        for (int i = 0; i < LEVEL_COUNT && i < names.length && list != null; i++) {
            AddrBean found = null;
            for (AddrBean bean : list) {
                if (names[i].equals(bean.getName())) {
                    found = bean;
                    break;
                }
            }
            if (found == null) {
                break;
            }
            selected[i] = found;
            level = i;
            list = found.getChildren();
        }
    }

    /**
     * Synchronized with a null check so that concurrent first calls read the file only once.
     */
    private static synchronized void loadData(Context context) {
        if (provinces != null) {
            return;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open(DATA_FILE), "UTF-8")) {
            // Gson fills the AddrBean fields from JSON keys of the same names, nesting children
            // recursively.
            provinces = new Gson().fromJson(reader, new TypeToken<List<AddrBean>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
            // After a read failure the tree is empty, so this and every later dialog opens with no
            // rows.
            provinces = new ArrayList<>();
        }
    }

    public interface ResultHandler {
        void handle(String results);
    }

    private class LevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listOfLevel(level).size();
        }

        @Override
        public AddrBean getItem(int position) {
            return listOfLevel(level).get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; only its text and color are reset below.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(parent.getContext());
                // 14 dp in pixels; for example, a density of 2.0 gives 28 px.
                int padding = (int) (14 * parent.getResources().getDisplayMetrics().density);
                tv.setPadding(padding, padding, padding, padding);
                tv.setTextSize(15);
                tv.setBackgroundColor(Color.WHITE);
            }
            AddrBean bean = getItem(position);
            tv.setText(bean.getName());
            // Compared by reference, which works because each pick is the very object taken from
            // this list.
            tv.setTextColor(bean == selected[level] ? COLOR_SELECTED : COLOR_NORMAL);
            return tv;
        }
    }
}
