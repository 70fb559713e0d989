package com.selrovex.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 替代：应用后台的业务接口 OnLineServiceMS_BLL.APPAPIBLL.*（配置服务的 GetLatestAPPVersionInfo 与业务服务的其余方法）。
 * 数据来自 stubs/server/data 下的文件；用户的改动（手势密码、注销、短信登录新建的账号）写入工作目录的 users.json。
 * 每个方法按应用读取的顺序返回 V 行，行的 PV 是值的 JSON 文本。
 */
class AppApi {

    static final String PREFIX = "OnLineServiceMS_BLL.APPAPIBLL.";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private final File dataDir;

    private final File usersFile;

    private final JsonArray users;

    //手机号#用途(key) -> 验证码
    private final Map<String, String> smsCodes = new HashMap<>();

    //手机号 -> 最后发出的验证码
    private final Map<String, String> lastSmsCodes = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    private final Sm4Decoder sm4 = new Sm4Decoder();

    private String serviceUrl;

    private String docViewUrl;

    AppApi(File dataDir, File workDir) throws IOException {
        this.dataDir = dataDir;
        this.usersFile = new File(workDir, "users.json");
        File source = usersFile.isFile() ? usersFile : new File(dataDir, "users.json");
        this.users = read(source).getAsJsonArray();
    }

    void setBaseUrls(String serviceUrl, String docViewUrl) {
        this.serviceUrl = serviceUrl;
        this.docViewUrl = docViewUrl;
    }

    /**
     * 执行一个方法，返回 V 行；未知的方法返回 null
     */
    synchronized List<JsonObject> call(String method, Map<String, String> p) throws IOException {
        if (!method.startsWith(PREFIX)) {
            return null;
        }
        switch (method.substring(PREFIX.length())) {
            case "GetLatestAPPVersionInfo":
                return getLatestAPPVersionInfo();
            case "GetCompanyInfoList":
                return rows(read(new File(dataDir, "companies.json")), new JsonPrimitive(""));
            case "GetHomePageInfo":
                return getHomePageInfo(p.get("louyTemplateCode"));
            case "QueryApp_SendLogNoReadCount":
                return rows(new JsonPrimitive(noReadCount(p.get("userId"))));
            case "SendSmsPwd":
                return sendSmsPwd(p.get("phone"), p.get("key"));
            case "Login":
                return login(p.get("APPLoginWay"), p.get("phone"), p.get("smsPwd"), p.get("gesturePwd"));
            case "GetAPPLoginConfig":
                return getAPPLoginConfig(p.get("phone"));
            case "CheckGesturePwd":
                return checkGesturePwd(p.get("phone"), p.get("gesturePwd"));
            case "SaveGesturePwd":
                return saveGesturePwd(p.get("phone"), p.get("gesturePwd"));
            case "CheckSmsPwd":
                return checkSmsPwd(p.get("phone"), p.get("pwd"), p.get("key"));
            case "DeleteAccount":
                return deleteAccount(p.get("phone"), p.get("smsPwd"));
            case "GetAPPShareInfo":
                return getAPPShareInfo(p.get("appType"));
            case "QueryApp_SendLogList":
                return sendLogList(p.get("userId"), p.get("page"));
            default:
                return null;
        }
    }

    /**
     * 最后发给该手机号的短信验证码（测试与运行时代替手机查看）
     */
    synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    private List<JsonObject> getLatestAPPVersionInfo() throws IOException {
        JsonObject version = read(new File(dataDir, "version.json")).getAsJsonObject();
        version.addProperty("APISiteUrl", serviceUrl);
        version.addProperty("MobileSiteUrl", docViewUrl);
        version.add("CompanyInfoList", read(new File(dataDir, "companies.json")));
        return rows(version, new JsonPrimitive(""));
    }

    private List<JsonObject> getHomePageInfo(String templateCode) throws IOException {
        JsonObject all = read(new File(dataDir, "home.json")).getAsJsonObject();
        JsonElement home = all.get(templateCode);
        if (home == null) {
            return rows(JsonNull.INSTANCE, new JsonPrimitive("未找到首页配置！"));
        }
        return rows(home, new JsonPrimitive(""));
    }

    private int noReadCount(String userId) throws IOException {
        int count = 0;
        for (JsonElement e : read(new File(dataDir, "messages.json")).getAsJsonArray()) {
            JsonObject message = e.getAsJsonObject();
            if (message.get("UserID").getAsString().equals(userId) && !message.get("IsRead").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    private List<JsonObject> sendSmsPwd(String phone, String key) {
        //4 登录（新号码登录时开户），5 身份验证、6 注销账号：账号必须存在
        if (!"4".equals(key) && findUser(phone) == null) {
            return rows(new JsonPrimitive(false), new JsonPrimitive(""), new JsonPrimitive("该账号不存在！"));
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "#" + key, code);
        lastSmsCodes.put(phone, code);
        System.out.println("[stand-in server] SMS code " + code + " for " + phone + " (key " + key + ")");
        //验证码只经短信发出，应答里不带
        return rows(new JsonPrimitive(true), new JsonPrimitive(""), new JsonPrimitive("短信验证码已发送！"));
    }

    /**
     * 校验并作废验证码
     */
    private boolean useSmsCode(String phone, String key, String code) {
        return smsCodes.remove(phone + "#" + key, code);
    }

    private List<JsonObject> login(String way, String encryptedPhone, String encryptedSmsPwd, String encryptedGesturePwd) throws IOException {
        String phone = sm4.decrypt(encryptedPhone);
        JsonObject user = findUser(phone);
        if ("0".equals(way)) {
            if (!useSmsCode(phone, "4", sm4.decrypt(encryptedSmsPwd))) {
                return rows(JsonNull.INSTANCE, new JsonPrimitive("短信验证码错误或已失效！"));
            }
            if (user == null) {
                user = newUser(phone);
                users.add(user);
                saveUsers();
            }
        } else if ("1".equals(way)) {
            if (user == null) {
                return rows(JsonNull.INSTANCE, new JsonPrimitive("该账号不存在！"));
            }
            String saved = user.get("GesturesPwd").getAsString();
            if (user.get("CanGestureLogin").getAsInt() != 1 || saved.isEmpty()) {
                return rows(JsonNull.INSTANCE, new JsonPrimitive("该账号未开启手势登录！"));
            }
            if (!saved.equals(sm4.decrypt(encryptedGesturePwd))) {
                return rows(JsonNull.INSTANCE, new JsonPrimitive("手势密码错误！"));
            }
        } else if (user == null) {
            //2 指纹：在手机上校验，服务端只确认账号
            return rows(JsonNull.INSTANCE, new JsonPrimitive("该账号不存在！"));
        }
        return rows(user, new JsonPrimitive(""));
    }

    private List<JsonObject> getAPPLoginConfig(String phone) {
        JsonObject user = findUser(phone);
        if (user == null) {
            return rows(JsonNull.INSTANCE, new JsonPrimitive("该账号不存在！"));
        }
        return rows(user, new JsonPrimitive(""));
    }

    private List<JsonObject> checkGesturePwd(String phone, String gesturePwd) {
        JsonObject user = findUser(phone);
        if (user == null) {
            return rows(new JsonPrimitive(false), new JsonPrimitive("该账号不存在！"));
        }
        String saved = user.get("GesturesPwd").getAsString();
        if (saved.isEmpty() || !saved.equals(gesturePwd)) {
            return rows(new JsonPrimitive(false), new JsonPrimitive("手势密码错误！"));
        }
        return rows(new JsonPrimitive(true), new JsonPrimitive(""));
    }

    private List<JsonObject> saveGesturePwd(String phone, String gesturePwd) throws IOException {
        JsonObject user = findUser(phone);
        if (user == null) {
            return rows(new JsonPrimitive(false), new JsonPrimitive("该账号不存在！"));
        }
        //空的手势密码 = 关闭手势登录
        String pwd = gesturePwd == null ? "" : gesturePwd;
        user.addProperty("GesturesPwd", pwd);
        user.addProperty("CanGestureLogin", pwd.isEmpty() ? 0 : 1);
        saveUsers();
        return rows(new JsonPrimitive(true), new JsonPrimitive(""));
    }

    private List<JsonObject> checkSmsPwd(String phone, String pwd, String key) {
        if (!useSmsCode(phone, key, pwd)) {
            return rows(new JsonPrimitive(false), new JsonPrimitive("短信验证码错误或已失效！"));
        }
        return rows(new JsonPrimitive(true), new JsonPrimitive(""));
    }

    private List<JsonObject> deleteAccount(String phone, String smsPwd) throws IOException {
        JsonObject user = findUser(phone);
        if (user == null) {
            return rows(new JsonPrimitive(false), new JsonPrimitive("该账号不存在！"));
        }
        if (!useSmsCode(phone, "6", smsPwd)) {
            return rows(new JsonPrimitive(false), new JsonPrimitive("短信验证码错误或已失效！"));
        }
        users.remove(user);
        saveUsers();
        return rows(new JsonPrimitive(true), new JsonPrimitive("注销成功"));
    }

    /**
     * 消息分页（分页列表 SwipeMenuScrollJsonContainer 的协议）：page 为 PageBean 的 JSON；V[0] 本页消息，V[1] 分页信息
     */
    private List<JsonObject> sendLogList(String userId, String page) throws IOException {
        JsonObject pageBean = JsonParser.parseString(page).getAsJsonObject();
        JsonObject result = sendLogPage(userId, pageBean.get("CurPage").getAsInt(), pageBean.get("PageSize").getAsInt());
        return rows(result.get("result"), result.get("page"));
    }

    /**
     * 某用户的第 curPage 页消息（从1开始）：{"result":[…],"page":{"CurPage","PageSize","TotalRecords"}}
     */
    synchronized JsonObject sendLogPage(String userId, int curPage, int pageSize) throws IOException {
        JsonArray mine = new JsonArray();
        for (JsonElement e : read(new File(dataDir, "messages.json")).getAsJsonArray()) {
            if (e.getAsJsonObject().get("UserID").getAsString().equals(userId)) {
                mine.add(e);
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (curPage - 1) * pageSize; i < mine.size() && items.size() < pageSize; i++) {
            items.add(mine.get(i));
        }
        JsonObject pageBean = new JsonObject();
        pageBean.addProperty("CurPage", curPage);
        pageBean.addProperty("PageSize", pageSize);
        pageBean.addProperty("TotalRecords", mine.size());
        JsonObject answer = new JsonObject();
        answer.add("result", items);
        answer.add("page", pageBean);
        return answer;
    }

    private List<JsonObject> getAPPShareInfo(String appType) throws IOException {
        JsonElement share = read(new File(dataDir, "share.json")).getAsJsonObject().get(appType);
        if (share == null) {
            return rows(JsonNull.INSTANCE, new JsonPrimitive("未找到分享信息！"));
        }
        //分享链接（也是二维码内容）指向本服务的页面
        JsonObject info = share.getAsJsonObject().deepCopy();
        info.addProperty("Url", docViewUrl + info.get("Url").getAsString());
        return rows(info, new JsonPrimitive(""));
    }

    private JsonObject findUser(String phone) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("Phone").getAsString().equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject newUser(String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("UserID", UUID.randomUUID().toString());
        user.addProperty("LoginId", phone);
        user.addProperty("Phone", phone);
        user.addProperty("GesturesPwd", "");
        user.addProperty("CanGestureLogin", 0);
        user.addProperty("APPKey", UUID.randomUUID().toString().replace("-", ""));
        return user;
    }

    private void saveUsers() throws IOException {
        usersFile.getParentFile().mkdirs();
        Files.write(usersFile.toPath(), gson.toJson(users).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * V 行：PV 为值的 JSON 文本（布尔 true、字符串 "\"…\""、对象 "{…}"、空对象 "null"、数字 "3"）
     */
    private List<JsonObject> rows(JsonElement... values) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement value : values) {
            JsonObject row = new JsonObject();
            row.addProperty("PN", "");
            row.addProperty("PV", value.toString());
            rows.add(row);
        }
        return rows;
    }
}
