/*
 * Tests the account switch screen with the server rule active. openScreen remembers two accounts,
 * stores the current one and the history under their keys, then builds the activity and takes its
 * list view. row finds a laid-out row by its masked login name, and labelled searches a view tree
 * for a text view with the given text. The tests check that only the current account is ticked,
 * and that tapping another account prepares it and opens the gesture login screen. They also check
 * that only accounts other than the current one can be deleted.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 账号切换：列出登录过的账号（当前账号打勾），点别的账号进入它的登录页，侧滑删除
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private AccountChangeActivity screen;
    private ListView list;

    @Before
    public void openScreen() {
        LoginScreens.remember("13800000002", "U0002", 1, 0);
        // The account remembered here becomes lastLoginUser on the next line, which makes 01 the
        // current account and 02 the other one.
        UserInfo current = LoginScreens.remember("13800000001", "U0001", 0, 0);
        Hawk.put("lastLoginUser", current);
        // The history is also written to storage because the assertions later read it back with
        // Hawk.get.
        Hawk.put("historyLoginUsers", WhawkApplication.application.historyLoginUsers);
        screen = Robolectric.buildActivity(AccountChangeActivity.class).setup().get();
        list = screen.findViewById(R.id.list_view);
    }

    /**
     * 显示该登录名（打星号）的一行
     */
    private View row(String maskedLoginId) {
        // Only rows currently laid out as list children are searched, so a row scrolled out of
        // view would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView loginId = list.getChildAt(i).findViewById(R.id.loginId);
            if (loginId != null && loginId.getText().toString().equals(maskedLoginId)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + maskedLoginId);
    }

    /**
     * Depth-first search for the first TextView whose text equals the label. contentEquals lets
     * the comparison work with any CharSequence, such as spanned text.
     */
    private static View labelled(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappingAnotherAccountOpensItsLogin() throws Exception {
        assertEquals(View.VISIBLE, row("138******01").findViewById(R.id.selectPic).getVisibility());
        assertEquals(View.GONE, row("138******02").findViewById(R.id.selectPic).getVisibility());

        View other = row("138******02");
        // performItemClick expects an adapter position, so the child index is offset by the first
        // visible position.
        list.performItemClick(other, list.indexOfChild(other) + list.getFirstVisiblePosition(), 0);
        // The switch finishes asynchronously, so the test waits until an activity start has been
        // queued.
        StandInServerRule.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GestureLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", WhawkApplication.userInfoSave.userTemp.getLoginId());
        assertTrue(WhawkApplication.userInfoSave.isAccountChangePrepare);
        //手机不支持指纹时关掉指纹登录，当前账号不重复记入历史
        assertEquals(2, Hawk.get("historyLoginUsers", new ArrayList<UserInfo>()).size());
    }

    @Test
    public void onlyOtherAccountsCanBeDeleted() throws Exception {
        // Deleting the current account is refused and only shows a toast.
        labelled(row("138******01"), "删除").performClick();
        StandInServerRule.idleUntil(() -> LoginScreens.lastToast() != null);
        assertEquals("禁止删除当前登录用户", LoginScreens.lastToast());

        labelled(row("138******02"), "删除").performClick();
        // After deleting account 02, only the current account U0001 remains in the stored history.
        List<UserInfo> kept = Hawk.get("historyLoginUsers", new ArrayList<UserInfo>());
        assertEquals(1, kept.size());
        assertEquals("U0001", kept.get(0).getUserID());
        // The adapter count minus headers and footers gives the remaining data rows: one.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
