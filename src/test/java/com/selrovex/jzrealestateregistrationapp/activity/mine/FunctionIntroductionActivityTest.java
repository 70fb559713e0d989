/*
 * Checks the version-history list and its detail screen: the list holds three entries, the first
 * titled V1.0.0. Tapping that entry opens the details screen with the same title and four content
 * lines.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.jzrealestateregistrationapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 版本说明：列表来自 assets/versions_history_data.json，点一行看该版本的更新内容
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionIntroductionActivityTest {

    @Test
    public void historyRowOpensItsContentLines() {
        FunctionIntroductionActivity list = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        // Header rows come before data rows, so the first data row's adapter index equals the
        // header count; header and footer counts are both subtracted from the total.
        int first = rows.getHeaderViewsCount();
        assertEquals(3, rows.getAdapter().getCount() - first - rows.getFooterViewsCount());
        // A null convertView makes the adapter build a fresh row view for index first.
        TextView title = rows.getAdapter().getView(first, null, rows).findViewById(R.id.title);
        assertEquals("V1.0.0 版本更新", title.getText().toString());

        ((View) title.getParent()).performClick();
        // The click goes to the title's parent, the row view, which must start the details screen.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FunctionIntroductionDetailsActivity.class.getName(), next.getComponent().getClassName());

        FunctionIntroductionDetailsActivity details = Robolectric.buildActivity(FunctionIntroductionDetailsActivity.class, next).setup().get();
        assertEquals("V1.0.0 版本更新", ((BaseTitleView) details.findViewById(R.id.base_title)).getTextViewTitle().getText().toString());
        ListView lines = details.findViewById(R.id.list_view);
        // Four lines remain once header and footer rows are subtracted, matching the V1.0.0
        // entry's content.
        assertEquals(4, lines.getAdapter().getCount() - lines.getHeaderViewsCount() - lines.getFooterViewsCount());
    }
}
