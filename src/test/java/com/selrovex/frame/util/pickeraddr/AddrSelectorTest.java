/*
 * Drives AddrPicker.selectAddr, which shows a dialog with a title and one list that the tests walk
 * level by level, choosing items by name. Picking an area closes the dialog, writes the
 * space-joined names into the TextView and calls OnSelectedAddress with three AddrBean values.
 * Their codes grow by two digits per level: 13, 1301, 130102. When the TextView already holds an
 * address, the preselection follows it rather than the string passed as the third argument.
 */
package com.selrovex.frame.util.pickeraddr;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.AddrPicker;
import com.selrovex.frame.util.pickeraddr.bean.AddrBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * 地址选择：逐级选省、市、区后写回文本框并回调三级代码；文本框已有地址时从它预选
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddrSelectorTest {

    /**
     * Holds the province, city and area from the latest callback.
     */
    private final AddrBean[] result = new AddrBean[3];

    private AddrPicker.OnSelectedAddress listener() {
        return new AddrPicker.OnSelectedAddress() {
            @Override
            public void onSelected(AddrBean province, AddrBean city, AddrBean area) {
                result[0] = province;
                result[1] = city;
                result[2] = area;
            }
        };
    }

    /**
     * Scans the list currently shown for the AddrBean with this name and clicks the first match.
     * It fails the test if the name is absent, for example when the list has not moved on to the
     * expected level.
     */
    private static void pick(Dialog dialog, String name) {
        ListView list = (ListView) dialog.findViewById(R.id.pickeraddr_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AddrBean) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void pickingThreeLevelsFillsTheTextAndReportsCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView textView = new TextView(activity);
        // An empty third argument and an empty TextView make the dialog start at the province
        // level.
        AddrPicker.selectAddr(activity, "所在地区", "", textView, listener());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("所在地区", ((TextView) dialog.findViewById(R.id.pickeraddr_title)).getText().toString());

        // Each pick replaces the list with the next level's entries, so the three picks must run
        // in province, city, area order.
        pick(dialog, "河北省");
        pick(dialog, "石家庄市");
        pick(dialog, "长安区");

        assertFalse(dialog.isShowing());
        assertEquals("河北省 石家庄市 长安区", textView.getText().toString());
        assertEquals("13", result[0].getCode());
        assertEquals("1301", result[1].getCode());
        assertEquals("130102", result[2].getCode());
    }

    @Test
    public void existingTextIsPreselectedAndOnlyTheAreaChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView textView = new TextView(activity);
        textView.setText("河北省 石家庄市 长安区");
        // The TextView's address wins over the one passed in, so the list opens on the areas of
        // 石家庄市 and 桥西区 can be picked directly. Only the area changes, and the city code stays
        // 1301.
        AddrPicker.selectAddr(activity, "所在地区", "北京市 市辖区 东城区", textView, listener());
        Dialog dialog = ShadowDialog.getLatestDialog();

        pick(dialog, "桥西区");
        assertEquals("河北省 石家庄市 桥西区", textView.getText().toString());
        assertEquals("1301", result[1].getCode());
    }
}
