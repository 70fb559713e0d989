package com.selrovex.frame.component;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FunctionIntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 下拉选择控件：WHawkSpinner 点开弹出选项，选中后显示名称并回报值；WHawkSlideMenu 每栏一个下拉列表，空栏提示错误
 */
@RunWith(RobolectricTestRunner.class)
public class WHawkSlideMenuTest {

    private static ArrayList<Map<String, Object>> options(String... names) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> option = new HashMap<>();
            option.put("name", names[i]);
            option.put("value", "v" + i);
            list.add(option);
        }
        return list;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View option(PopupWindow pop, int position) {
        ListView lv = (ListView) pop.getContentView();
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void spinnerPicksAnOption() {
        Activity act = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        WHawkSpinner spinner = new WHawkSpinner(act, Robolectric.buildAttributeSet().build());
        ((ViewGroup) act.findViewById(R.id.list_view).getParent()).addView(spinner);
        final List<String> picked = new ArrayList<>();
        spinner.setOnSpinnerItemClickListener((s, position, value, name, id) -> picked.add(position + ":" + value + ":" + name));
        spinner.init(options("住宅", "商铺"), false);

        spinner.performClick();
        PopupWindow pop = latestPopup();
        assertTrue(pop.isShowing());
        option(pop, 1).performClick();
        assertFalse(pop.isShowing());
        assertEquals("商铺", spinner.getText().toString());
        assertEquals("v1", spinner.getValue());
        assertEquals("[1:v1:商铺]", picked.toString());
    }

    @Test
    public void slideMenuOpensEachTabList() {
        Activity act = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.number, "2")
                .addAttribute(R.attr.titles, "区域,类型")
                .addAttribute(R.attr.errors, "请先选择区域,暂无类型")
                .build();
        WHawkSlideMenu menu = new WHawkSlideMenu(act, attrs);
        ((ViewGroup) act.findViewById(R.id.list_view).getParent()).addView(menu);
        List<ArrayList<Map<String, Object>>> datas = new ArrayList<>();
        datas.add(options("不限", "城区", "郊区"));
        datas.add(options());
        menu.init(datas);
        final List<String> picked = new ArrayList<>();
        menu.setOnSlideMenuClickListener((value, nowItem, data) -> picked.add(nowItem + ":" + value));

        menu.getChildAt(0).performClick();
        assertTrue(menu.isShowPop());
        option(latestPopup(), 1).findViewById(R.id.select_name).performClick();
        assertFalse(menu.isShowPop());
        assertEquals("城区", ((WHawkSlideMenu.SlideText) menu.getChildAt(0)).getText().toString());
        assertEquals("[0:v1]", picked.toString());

        menu.getChildAt(1).performClick();
        assertFalse(menu.isShowPop());
        assertEquals("暂无类型", ShadowToast.getTextOfLatestToast());
    }
}
