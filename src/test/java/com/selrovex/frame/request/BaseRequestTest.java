/*
 * Tests for the form-protocol request classes (MapRequest, SimpleRequest, UploadRequest) against
 * the server under /m. Every callback appends one string to results, and each test waits until
 * results is no longer empty. The expected strings cover a status 1 paged answer, a status 2 error
 * that is also toasted, an answer with no status reported as code 5, and the loading dialog
 * closing. Two more checks call onResponse directly to cover the session cookie, and run
 * LoggingInterceptor on an OkHttpClient over a binary file.
 */
package com.selrovex.frame.request;

import android.app.Dialog;

import com.selrovex.jzrealestateregistrationapp.activity.mine.FunctionIntroductionActivity;
import com.selrovex.standin.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 表单协议的请求类：status 1 带 page 时整体解析，status 2 报错并提示，没有 status 的答复按 JSON 错误（code 5）处理
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private FunctionIntroductionActivity act;
    private String base;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        // Paths below are appended to this form-protocol root.
        base = "http://" + server.address + "/m";
    }

    /**
     * Results read "ok:" plus the data, "error" plus the code and response, or "timeout", so one
     * list comparison checks both which callback ran and what it got.
     */
    private <T> BaseRequest.CallBack<T> callBack() {
        return new BaseRequest.CallBack<T>() {
            @Override
            public void onSuccess(T data) {
                results.add("ok:" + data);
            }

            @Override
            public void onError(int errCode, Object errResp) {
                results.add("error" + errCode + ":" + errResp);
            }

            @Override
            public void onTimeout() {
                results.add("timeout");
            }
        };
    }

    @Test
    public void pagedAnswerIsParsedWhole() throws Exception {
        // Trailing arguments are key/value pairs: userId U0002 and currentPage 2.
        new MapRequest(act, this.<Map<String, Object>>callBack()).request(base + "/Public/SendLogList", "userId", "U0002", "currentPage", 2);
        StandInServerRule.idleUntil(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).contains("Title=系统维护通知, IsRead=true}]"));
        // Page numbers come back as doubles (2.0, 10.0, 12.0), so the assertion matches that form.
        assertTrue(results.get(0).contains("page={CurPage=2.0, PageSize=10.0, TotalRecords=12.0}"));
    }

    @Test
    public void statusTwoIsReportedAndToasted() throws Exception {
        // A non-numeric currentPage makes the server answer status 2 with a message; the callback
        // gets code 2 and the same message is toasted.
        new SimpleRequest(act, this.<String>callBack()).requestNoLoad(base + "/Public/SendLogList", "userId", "U0002", "currentPage", "x");
        StandInServerRule.idleUntil(() -> !results.isEmpty());
        assertEquals("[error2:分页参数不正确！]", results.toString());
        assertEquals("分页参数不正确！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadWithoutStatusIsJsonError() throws Exception {
        File video = File.createTempFile("verify", ".mp4");
        video.deleteOnExit();
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        new UploadRequest(act, this.<String>callBack()).requestNoLoad(base + "/FileOperate/SaveEvidenceVideo", "video", video);
        StandInServerRule.idleUntil(() -> !results.isEmpty());
        // This answer has no status field, so it is reported as code 5 with the raw body as the
        // response.
        assertTrue(results.get(0), results.get(0).startsWith("error5:{\"Result\":true"));
    }

    @Test
    public void loadingClosesAfterAnAnswer() throws Exception {
        // request, unlike requestNoLoad, shows a loading dialog; after the error answer none may
        // still be showing.
        new SimpleRequest(act, this.<String>callBack()).request(base + "/Public/SendLogList", "userId", "U0002", "currentPage", "x");
        StandInServerRule.idleUntil(() -> !results.isEmpty());
        assertEquals("[error2:分页参数不正确！]", results.toString());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void emptySessionCookieIsStoredEmpty() throws Exception {
        // Preset so that the empty value must overwrite it, not be skipped.
        MyCookieStore.jsessionid = "abc";
        Request request = new Request.Builder().url(base).build();
        // Called directly with a null Call and a built response whose Set-Cookie gives an empty
        // JSESSIONID.
        new SimpleRequest(act, this.<String>callBack()).onResponse(null, new Response.Builder().request(request)
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").header("Set-Cookie", "JSESSIONID=; Path=/")
                .body(ResponseBody.create(null, "{\"status\":2,\"error\":\"已退出\"}")).build());
        StandInServerRule.idleUntil(() -> !results.isEmpty());
        assertEquals("[error2:已退出]", results.toString());
        assertEquals("", MyCookieStore.jsessionid);
    }

    @Test
    public void loggingInterceptorKeepsBinaryBodies() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).build();
        Response response = client.newCall(new Request.Builder().url("http://" + server.address + "/api/images/top.png").build()).execute();
        // The relative path needs the test to run from the module directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/site/api/images/top.png")), response.body().bytes());
    }
}
