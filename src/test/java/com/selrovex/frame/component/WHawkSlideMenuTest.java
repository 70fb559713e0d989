/*
 * Robolectric tests for four widgets: WHawkSpinner, WHawkSlideMenu, BaseTitleView and
 * LoadProgress. Each test builds a fresh FunctionIntroductionActivity. Widgets are added to the
 * parent of its list view so they sit in a window and can show popups. A popup is found through
 * Robolectric's record of the most recent PopupWindow. An option row is made by asking that
 * popup's ListView adapter for the row view, which is then clicked directly or through a child.
 */
package com.selrovex.frame.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FunctionIntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 控件：WHawkSpinner 点开弹出选项，选中后显示名称并回报值；WHawkSlideMenu 每栏一个下拉列表，空栏提示错误；标题栏；loading 框
 */
@RunWith(RobolectricTestRunner.class)
public class WHawkSlideMenuTest {

    /**
     * Each name gets a map with "name" and a value "v" plus its index, e.g. options("a", "b")
     * gives values v0 and v1. No names gives an empty list, which is how a tab with no options is
     * built.
     */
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

    /**
     * Only the most recently shown popup is returned, so it must be fetched right after the click
     * that opens it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The row view is built fresh with no convert view. Clicking it runs only listeners the
     * adapter set on the row or its children; a ListView item-click listener is not reached this
     * way.
     */
    private static View option(PopupWindow pop, int position) {
        ListView lv = (ListView) pop.getContentView();
        return lv.getAdapter().getView(position, null, lv);
    }

    private static Activity screen() {
        return Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
    }

    private static WHawkSpinner spinner(Activity act) {
        WHawkSpinner spinner = new WHawkSpinner(act, Robolectric.buildAttributeSet().build());
        ((ViewGroup) act.findViewById(R.id.list_view).getParent()).addView(spinner);
        // Two options, values v0 and v1.
        spinner.init(options("住宅", "商铺"), false);
        return spinner;
    }

    private static WHawkSlideMenu slideMenu(Activity act) {
        // Two tabs; titles and errors are comma-separated and paired with tabs by position.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.number, "2")
                .addAttribute(R.attr.titles, "区域,类型")
                .addAttribute(R.attr.errors, "请先选择区域,暂无类型")
                .build();
        WHawkSlideMenu menu = new WHawkSlideMenu(act, attrs);
        ((ViewGroup) act.findViewById(R.id.list_view).getParent()).addView(menu);
        List<ArrayList<Map<String, Object>>> datas = new ArrayList<>();
        datas.add(options("不限", "城区", "郊区"));
        // Tab 1 gets an empty list, so clicking it shows that tab's error text instead of a popup.
        datas.add(options());
        menu.init(datas);
        return menu;
    }

    @Test
    public void spinnerPicksAnOption() {
        WHawkSpinner spinner = spinner(screen());
        final List<String> picked = new ArrayList<>();
        // The listener receives position, value and name; the test joins them so one string checks
        // all three.
        spinner.setOnSpinnerItemClickListener((s, position, value, name, id) -> picked.add(position + ":" + value + ":" + name));

        spinner.performClick();
        PopupWindow pop = latestPopup();
        assertTrue(pop.isShowing());
        // Picking row 1 closes the popup, shows its name in the spinner and reports v1.
        option(pop, 1).performClick();
        assertFalse(pop.isShowing());
        assertEquals("商铺", spinner.getText().toString());
        assertEquals("v1", spinner.getValue());
        assertEquals("[1:v1:商铺]", picked.toString());
    }

    /**
     * 点到别处关闭弹出框后，再点选择框重新弹出
     */
    @Test
    public void spinnerOpensAgainAfterOutsideClose() {
        WHawkSpinner spinner = spinner(screen());
        spinner.performClick();
        // Dismissing directly stands for a touch outside the popup; the spinner must still open on
        // the next click.
        latestPopup().dismiss();
        spinner.performClick();
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void slideMenuOpensEachTabList() {
        WHawkSlideMenu menu = slideMenu(screen());
        final List<String> picked = new ArrayList<>();
        menu.setOnSlideMenuClickListener((value, nowItem, data) -> picked.add(nowItem + ":" + value));

        // Child 0 is tab 0's SlideText; clicking it opens that tab's options.
        menu.getChildAt(0).performClick();
        assertTrue(menu.isShowPop());
        // The click goes to R.id.select_name inside the row, not to the row itself.
        option(latestPopup(), 1).findViewById(R.id.select_name).performClick();
        assertFalse(menu.isShowPop());
        assertEquals("城区", ((WHawkSlideMenu.SlideText) menu.getChildAt(0)).getText().toString());
        assertEquals("[0:v1]", picked.toString());

        // Empty tab: no popup, and the toast shows the second entry of errors.
        menu.getChildAt(1).performClick();
        assertFalse(menu.isShowPop());
        assertEquals("暂无类型", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 先点的栏没有选项：不弹出，该栏重绘不出错
     */
    @Test
    public void emptyFirstTabRedraws() {
        WHawkSlideMenu menu = slideMenu(screen());
        menu.getChildAt(1).performClick();
        // The test passes only if drawing onto a 1000×1000 bitmap throws nothing after the click.
        menu.getChildAt(1).draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
        assertFalse(menu.isShowPop());
    }

    /**
     * 再次设置标题：字号不变，恢复标题作用于显示中的栏
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void setTitlesAgainKeepsSizeAndResumesShownTab() {
        WHawkSlideMenu menu = slideMenu(screen());
        menu.setTitles(new String[]{"区域", "类型"});
        float size = ((TextView) menu.getChildAt(0)).getTextSize();
        menu.setTitles(new String[]{"地区", "用途"});
        // A zero delta: the size must be exactly unchanged after the second setTitles.
        assertEquals(size, ((TextView) menu.getChildAt(0)).getTextSize(), 0f);
        menu.setOnSlideMenuClickListener((value, nowItem, data) -> { });
        menu.getChildAt(0).performClick();
        // Picking an option replaces the tab text with the option name before resumeTitle is
        // called.
        option(latestPopup(), 1).findViewById(R.id.select_name).performClick();
        menu.resumeTitle(0);
        // resumeTitle must restore the latest titles ("地区"), not the ones set first.
        assertEquals("地区", ((TextView) menu.getChildAt(0)).getText().toString());
    }

    /**
     * 标题栏只给标题文字：标题颜色与背景色不同
     */
    @Test
    public void titleWithoutColorsIsReadable() {
        BaseTitleView title = new BaseTitleView(screen(), Robolectric.buildAttributeSet().addAttribute(R.attr.titleString, "标题").build());
        // The cast needs the nav background to be a plain ColorDrawable.
        int background = ((ColorDrawable) title.findViewById(R.id.nav).getBackground()).getColor();
        assertNotEquals(background, title.getTextViewTitle().getCurrentTextColor());
    }

    /**
     * 两个 loading 框：各自显示与关闭自己的动画
     */
    @Test
    public void progressDialogsAnimateTheirOwnIcon() {
        Activity act = screen();
        LoadProgress first = LoadProgress.createDialog(act);
        // Both dialogs come from the same activity; only the first is shown.
        LoadProgress second = LoadProgress.createDialog(act);
        first.show();
        assertNotNull(first.findViewById(R.id.loading).getBackground());
        // The second dialog's icon has no background, so the first dialog's animation did not
        // reach it.
        assertNull(second.findViewById(R.id.loading).getBackground());
        first.dismiss();
        // Dismissing clears the shown dialog's animation frame.
        assertNull(first.findViewById(R.id.loading).getBackground());
    }
}
