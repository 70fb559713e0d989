/*
 * Tests LoadConfigUrlUtil against a local HttpServer. The JVM's http proxy properties point at
 * that server, so the config request is answered here whatever host it names. The handler
 * base64-decodes the QD field of each request and stores the request path and decoded text in
 * received. It then replies with rows whose "Result" value is answerPv. The tests set answerPv,
 * call loadConfigUrl, wait for the listener, and check the userInfoSave fields, the listener
 * counts and the request sent.
 */
package com.selrovex.frame.util;

import android.os.Looper;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.VersionInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 全局配置的加载：请求经代理发到本机的服务，应答写入userInfoSave
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WhawkApplication.class)
public class LoadConfigUrlUtilTest {

    private HttpServer server;
    //服务端的应答：V[0]的PV
    private volatile String answerPv;
    //收到的请求：路径和解码后的请求内容
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context takes every path, so the path recorded is the one the client asked for.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] bytes;
                try {
                    // The request body is JSON whose QD field is the base64 of the actual RPC
                    // request.
                    String qd = new JSONObject(read(exchange.getRequestBody())).getString("QD");
                    // The handler runs on a server thread while the test reads received, so both
                    // sides lock the list.
                    synchronized (received) {
                        received.add(exchange.getRequestURI().getPath());
                        received.add(new String(java.util.Base64.getDecoder().decode(qd), StandardCharsets.UTF_8));
                    }
                    // answerPv is stored as a string value, so the "Result" row carries the config
                    // as escaped JSON text; the "Msg" row's value is two quote marks.
                    JSONObject row0 = new JSONObject().put("PN", "Result").put("PV", answerPv);
                    JSONObject row1 = new JSONObject().put("PN", "Msg").put("PV", "\"\"");
                    bytes = ("{\"R\":[{\"V\":[" + row0 + "," + row1 + "]}]}").getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // Wrapped so the exception fits the handler's IOException signature.
                    throw new java.io.IOException(e);
                }
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
        // The JVM's default proxy selection reads these properties, which sends plain http
        // requests to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        // Cleared so later tests do not route through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void configAnswerFillsUserInfoSaveBeforeOnFinish() throws Exception {
        answerPv = "{\"LouyTemplateCode\":\"102\",\"IsMess\":\"1\",\"APISiteUrl\":\"http://api.test/api/\","
                + "\"MobileSiteUrl\":\"http://m.test/m/\",\"Version\":\"1.0.0\",\"UpdateType\":1,"
                + "\"CompanyInfoList\":[{\"CompanyID\":\"c1\",\"SiteCode\":\"s1\"}],\"HomeLinkDisplaySetting\":\"4\"}";
        final List<String> serviceUrlAtFinish = new ArrayList<>();
        // Records serviceUrl inside onFinish, which shows the fields are filled before the
        // listener runs.
        Listener l = new Listener() {
            @Override
            public void onFinish(VersionInfo v) {
                super.onFinish(v);
                serviceUrlAtFinish.add(WhawkApplication.userInfoSave.serviceUrl);
            }
        };
        LoadConfigUrlUtil.getInstance().loadConfigUrl(WhawkApplication.application, l);
        waitFor(l);

        // Exactly one finish; waitFor's final pause lets any duplicate show up.
        assertEquals(1, l.finished.size());
        assertEquals("http://api.test/api", serviceUrlAtFinish.get(0));
        assertEquals("http://m.test/m", WhawkApplication.userInfoSave.docViewUrl);
        assertEquals("4", WhawkApplication.userInfoSave.homeLinkDisplaySetting);
        assertEquals("1", WhawkApplication.userInfoSave.IsMess);
        assertEquals("102", WhawkApplication.userInfoSave.loutTemplateCode);
        // Template code 102 sets the change flag; the second test expects it clear for 101.
        assertTrue(WhawkApplication.userInfoSave.loutTemplateChange);
        // With no company chosen, the first entry of CompanyInfoList becomes the current company
        // and site.
        assertEquals("c1", WhawkApplication.userInfoSave.currentCompanyID);
        assertEquals("s1", WhawkApplication.userInfoSave.currentSiteCode);
        // 请求：配置地址的JSON RPC，QD为请求内容的Base64
        assertEquals("/APIRelease/JavaService/JavaSendData/", received.get(0));
        assertTrue(received.get(1).contains("\"M\":\"OnLineServiceMS_BLL.APPAPIBLL.GetLatestAPPVersionInfo\""));
        // The numeric appType 99 is sent as the string "99" with an empty PT.
        assertTrue(received.get(1).contains("\"PN\":\"appType\",\"PT\":\"\",\"PV\":\"99\""));
    }

    @Test
    public void chosenCompanyAndSameTemplateAreKept() throws Exception {
        // A company and site already chosen must survive the config answer's list.
        WhawkApplication.userInfoSave.currentCompanyID = "picked";
        WhawkApplication.userInfoSave.currentSiteCode = "pickedSite";
        answerPv = "{\"LouyTemplateCode\":\"101\",\"APISiteUrl\":\"http://api.test\",\"MobileSiteUrl\":\"http://m.test\","
                + "\"CompanyInfoList\":[{\"CompanyID\":\"c1\",\"SiteCode\":\"s1\"}]}";
        Listener l = new Listener();
        LoadConfigUrlUtil.getInstance().loadConfigUrl(WhawkApplication.application, l);
        waitFor(l);

        assertEquals(1, l.finished.size());
        // A URL with no trailing slash is kept as it is.
        assertEquals("http://api.test", WhawkApplication.userInfoSave.serviceUrl);
        assertFalse(WhawkApplication.userInfoSave.loutTemplateChange);
        assertEquals("picked", WhawkApplication.userInfoSave.currentCompanyID);
        assertEquals("pickedSite", WhawkApplication.userInfoSave.currentSiteCode);
    }

    @Test
    public void answerWithoutVersionInfoTimesOut() throws Exception {
        // "null" as the Result value gives no version info, which must end in onTimeout, not
        // onFinish.
        answerPv = "null";
        Listener l = new Listener();
        LoadConfigUrlUtil.getInstance().loadConfigUrl(WhawkApplication.application, l);
        waitFor(l);

        assertEquals(0, l.finished.size());
        assertEquals(1, l.timeouts);
        assertTrue(StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl));
    }

    private static void waitFor(Listener l) throws InterruptedException {
        // Polls up to 200 times at 25 ms, idling the main looper each time, because the listener
        // runs on the main thread.
        for (int i = 0; i < 200 && l.finished.isEmpty() && l.timeouts == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 多余的回调也应出现
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads until read returns zero or less and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Counts every callback instead of stopping at the first, so extra or mixed callbacks fail the
     * count assertions.
     */
    private static class Listener implements LoadConfigUrlUtil.OnLoadConfigUrlResultListener {
        final List<VersionInfo> finished = new ArrayList<>();
        int timeouts;

        @Override
        public void onFinish(VersionInfo v) {
            finished.add(v);
        }

        @Override
        public void onTimeout() {
            timeouts++;
        }
    }
}
