package com.selrovex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 替代：应用的后台服务器（配置服务 http://config.example/APIRelease、业务服务 APISiteUrl、页面与文件服务 MobileSiteUrl）。
 * 在 127.0.0.1 上监听；应用的 JVM 设 http.proxyHost=127.0.0.1、http.proxyPort=端口，应用的 http 请求便带着原地址到达这里。
 * 配置答复里的 APISiteUrl/MobileSiteUrl 是本服务自己的地址（…/api、…/m），之后的请求直接回到本服务。
 * <ul>
 * <li>POST …/JavaService/JavaSendData/ ：BaseJsonRequest 的 JSON RPC（{"QD":Base64(ParamBean),"RT":"1","JM":true} → {"R":[{"V":[行…]}]}）</li>
 * <li>POST …/FileOperate/SaveEvidenceVideo ：BaseRequest 的 multipart 上传（视频存入工作目录 videos/）</li>
 * <li>POST …/Public/SendLogList ：分页列表 SwipeMenuScrollContainer 的表单协议（userId、currentPage → status/result/page）；
 * JSON RPC 的 QueryApp_SendLogList 是 SwipeMenuScrollJsonContainer 的同一分页（messages.json 里该用户的消息）</li>
 * <li>GET …/FileOperate/Download?filename=名称 ：data/files/ 下的文件</li>
 * <li>GET …/Public/NoticeContent?ct=代码 ：notices.json 里的协议页面</li>
 * <li>其余 GET ：data/site/ 下同路径的文件（图片、页面、安装包）</li>
 * </ul>
 */
public class StandInServer {

    public static final String RPC_PATH = "/JavaService/JavaSendData/";

    public static final File DEFAULT_DATA_DIR = new File("stubs/server/data");

    private final HttpServer server;

    private final ExecutorService executor;

    private final AppApi api;

    private final File dataDir;

    private final File workDir;

    private StandInServer(int port, File dataDir, File workDir) throws IOException {
        this.dataDir = dataDir;
        this.workDir = workDir;
        this.api = new AppApi(dataDir, workDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        api.setBaseUrls(baseUrl() + "/api", baseUrl() + "/m");
    }

    /**
     * 启动；port 为 0 时用一个空闲端口
     */
    public static StandInServer start(int port, File dataDir, File workDir) throws IOException {
        StandInServer s = new StandInServer(port, dataDir, workDir);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * 最后发给该手机号的短信验证码
     */
    public String lastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * 参数：[端口，默认 8080] [数据目录，默认 stubs/server/data] [工作目录，默认 target/standin-server]
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = args.length > 1 ? new File(args[1]) : DEFAULT_DATA_DIR;
        File workDir = args.length > 2 ? new File(args[2]) : new File("target/standin-server");
        StandInServer s = start(port, dataDir, workDir);
        System.out.println("[stand-in server] listening on " + s.baseUrl()
                + "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            if ("POST".equals(method) && path.endsWith(RPC_PATH)) {
                rpc(ex);
            } else if ("POST".equals(method) && path.endsWith("/FileOperate/SaveEvidenceVideo")) {
                saveEvidenceVideo(ex);
            } else if ("POST".equals(method) && path.endsWith("/Public/SendLogList")) {
                sendLogList(ex);
            } else if ("GET".equals(method) && path.endsWith("/FileOperate/Download")) {
                download(ex, query);
            } else if ("GET".equals(method) && path.endsWith("/Public/NoticeContent")) {
                notice(ex, query);
            } else if ("GET".equals(method)) {
                sendFile(ex, new File(dataDir, "site"), path.substring(1));
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- JSON RPC

    private void rpc(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        JsonObject envelope = JsonParser.parseString(readBody(ex)).getAsJsonObject();
        //QD：ParamBean 的 JSON 经 Base64（StringUtil.getQD 原样返回）
        String qd = envelope.get("QD").getAsString();
        String json = new String(Base64.getMimeDecoder().decode(qd), StandardCharsets.UTF_8);
        JsonObject am = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("AM").get(0).getAsJsonObject();
        String method = am.get("M").getAsString();
        JsonArray p = am.getAsJsonArray("P");
        if (p != null) {
            for (JsonElement e : p) {
                JsonObject param = e.getAsJsonObject();
                params.put(param.has("PN") ? param.get("PN").getAsString() : "",
                        param.has("PV") ? param.get("PV").getAsString() : "");
            }
        }
        System.out.println("[stand-in server] " + method + " " + params);
        List<JsonObject> rows = api.call(method, params);
        JsonObject answer = new JsonObject();
        if (rows == null) {
            answer.addProperty("N", "未知的方法：" + method);
        } else {
            JsonArray values = new JsonArray();
            for (JsonObject row : rows) {
                values.add(row);
            }
            JsonObject result = new JsonObject();
            result.add("V", values);
            JsonArray results = new JsonArray();
            results.add(result);
            answer.add("R", results);
        }
        sendJson(ex, answer);
    }

    // ---------------------------------------------------------------- 表单协议（BaseRequest）

    /**
     * 取证视频上传：part video（文件）与 onlyOrderId（可缺）；答复 {"Result":…,"Msg":…}
     */
    private void saveEvidenceVideo(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        parseMultipart(ex, parts, fileNames);
        byte[] video = parts.get("video");
        String orderId = parts.containsKey("onlyOrderId") ? new String(parts.get("onlyOrderId"), StandardCharsets.UTF_8) : "";
        File dir = new File(workDir, "videos");
        dir.mkdirs();
        String name = (orderId.isEmpty() ? "" : safeName(orderId) + "_") + System.currentTimeMillis() + "_" + safeName(fileNames.get("video"));
        Files.write(new File(dir, name).toPath(), video);
        System.out.println("[stand-in server] evidence video saved: " + new File(dir, name) + " (" + video.length + " bytes)");
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", true);
        answer.addProperty("Msg", "上传成功！");
        sendJson(ex, answer);
    }

    /**
     * 消息分页（分页列表 SwipeMenuScrollContainer 的表单协议）：字段 userId、currentPage、pageSize（可缺，默认10）；
     * 答复 {"status":1,"result":[…],"page":{…}}
     */
    private void sendLogList(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        JsonObject answer = new JsonObject();
        parseMultipart(ex, parts, new HashMap<>());
        String userId = parts.containsKey("userId") ? new String(parts.get("userId"), StandardCharsets.UTF_8) : "";
        try {
            int curPage = Integer.parseInt(new String(parts.get("currentPage"), StandardCharsets.UTF_8).trim());
            int pageSize = parts.containsKey("pageSize") ? Integer.parseInt(new String(parts.get("pageSize"), StandardCharsets.UTF_8).trim()) : 10;
            answer = api.sendLogPage(userId, curPage, pageSize);
            answer.addProperty("status", 1);
        } catch (RuntimeException e) {
            answer.addProperty("status", 2);
            answer.addProperty("error", "分页参数不正确！");
        }
        sendJson(ex, answer);
    }

    private static void parseMultipart(HttpExchange ex, Map<String, byte[]> parts, Map<String, String> fileNames) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        byte[] body = readBytes(ex.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            //结束标记 "--"
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; //CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; //去掉分隔符前的 CRLF
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            if (name != null) {
                parts.put(name, content);
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String mark = " " + key + "=\"";
        int i = headers.indexOf(mark);
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + mark.length());
        return end < 0 ? null : headers.substring(i + mark.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- 文件与页面

    /**
     * 下载 data/files/ 下的文件（应用取 filename= 之后的最后一段为文件名）
     */
    private void download(HttpExchange ex, String query) throws IOException {
        String fileName = queryParam(query, "filename");
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        File file = new File(new File(dataDir, "files"), fileName);
        if (!file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(fileName), Files.readAllBytes(file.toPath()));
    }

    /**
     * 用户协议（ct=103121）与隐私政策（ct=103120）等公告页面
     */
    private void notice(HttpExchange ex, String query) throws IOException {
        String ct = queryParam(query, "ct");
        JsonObject notices = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "notices.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (!notices.has(ct)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject notice = notices.getAsJsonObject(ct);
        String title = html(notice.get("Title").getAsString());
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        for (JsonElement p : notice.getAsJsonArray("Paragraphs")) {
            page.append("<p>").append(html(p.getAsString())).append("</p>");
        }
        page.append("</body></html>");
        send(ex, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange ex, File root, String relative) throws IOException {
        File file = new File(root, URLDecoder.decode(relative, "UTF-8"));
        if (!file.isFile()) {
            //页面地址不带扩展名
            file = new File(file.getPath() + ".html");
        }
        if (!file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------- 工具

    private static String queryParam(String rawQuery, String key) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String safeName(String name) {
        return name.replaceAll("[^0-9A-Za-z._-]", "_");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(readBytes(ex.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        //固定长度（Content-Length），下载进度条依赖它
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
