/*
 * Tests for JsonRequest calls to the RPC service. request() builds a fresh activity and a
 * JsonRequest whose callback records either the row count or "timeout" into results, and the tests
 * wait on that list. The three cases are: an empty serviceUrl, which is filled from the config
 * answer before the call is sent, with a LoadProgress shown meanwhile; an unknown method, which
 * toasts a network error with code 10003 and ends in onTimeout; and a null callback, after which
 * the loading dialog must still close.
 */
package com.selrovex.frame.request;

import android.app.Dialog;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FunctionIntroductionActivity;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * JSON RPC 调用：无服务地址时先取配置再发送，期间显示 loading；服务器的 N 答复提示 code:10003 并回调 onTimeout
 */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final List<String> results = new ArrayList<>();

    /**
     * Each call builds a new activity, so dialogs and toasts come only from this request.
     */
    private JsonRequest request() {
        FunctionIntroductionActivity act = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        return new JsonRequest(act, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                results.add("rows:" + data.size());
            }

            @Override
            public void onTimeout() {
                results.add("timeout");
            }
        });
    }

    @Test
    public void loadsConfigThenCallsWithLoading() throws Exception {
        // An empty serviceUrl forces the configuration fetch before the RPC call.
        WhawkApplication.userInfoSave.serviceUrl = "";
        // Key/value pairs: appType 99 and an empty note.
        request().request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo", "appType", 99, "note", "");
        StandInServerRule.idleUntil(() -> !results.isEmpty());
        assertEquals("[rows:2]", results.toString());
        // The config answer from the server filled serviceUrl with the server's /api address.
        assertEquals("http://" + server.address + "/api", WhawkApplication.userInfoSave.serviceUrl);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadProgress));
        // A LoadProgress was shown at some point, and none is still showing after the answer.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void unknownMethodToastsAndTimesOut() throws Exception {
        WhawkApplication.userInfoSave.serviceUrl = "http://" + server.address + "/api";
        // Parameters are passed as a ready JSON string, here an empty object.
        request().requestJsonNoLoad("OnLineServiceMS_BLL.APPAPIBLL.NoSuchMethod", "{}");
        StandInServerRule.idleUntil(() -> !results.isEmpty());
        assertEquals("[timeout]", results.toString());
        // The toast uses a custom view, so the text is read from its TextView, not from the
        // toast's own text.
        assertEquals("网络错误，请稍后再试！code:10003", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void answerWithoutCallbackClosesLoading() throws Exception {
        WhawkApplication.userInfoSave.serviceUrl = "http://" + server.address + "/api";
        FunctionIntroductionActivity act = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        new JsonRequest(act, null).request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo", "appType", 99, "note", "");
        // Waits for a dialog to appear and then close; waiting only for "not showing" could pass
        // before the dialog was ever shown.
        StandInServerRule.idleUntil(() -> !ShadowDialog.getShownDialogs().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
