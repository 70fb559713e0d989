package com.selrovex.standin;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.milaria.encrypt.Md5Utils;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.BaseRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.request.MapRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.sm4_encryption.SM4Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 替身服务器的规则，经应用自己的请求类（JsonRequest 的 JSON RPC、MapRequest 的表单上传）驱动；
 * 请求经 http.proxyHost/http.proxyPort 到达本机的服务，首个请求先取配置（服务地址即本服务）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WhawkApplication.class)
public class StandInServerTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private final SM4Utils sm4 = new SM4Utils();


    @Test
    public void smsCodeLogsInOnceAndOnlyWithTheIssuedCode() throws Exception {
        List<Map<String, Object>> sent = call("SendSmsPwd", "phone", "13800000001", "refPwd", "", "key", 4, "note", "", "waitSeconds", 0);
        assertEquals(Boolean.TRUE, pv(sent, 0, new TypeToken<Boolean>() {}));
        String code = standIn.server.lastSmsCode("13800000001");
        assertEquals(code, pv(sent, 1, new TypeToken<String>() {}));
        assertTrue(StringUtil.isValideValidateCode(code));

        String wrong = code.equals("000000") ? "111111" : "000000";
        List<Map<String, Object>> refused = login("0", "13800000001", wrong, "");
        assertNull(pv(refused, 0, new TypeToken<UserInfo>() {}));
        assertEquals("短信验证码错误或已失效！", pv(refused, 1, new TypeToken<String>() {}));

        UserInfo user = pv(login("0", "13800000001", code, ""), 0, new TypeToken<UserInfo>() {});
        assertEquals("U0001", user.getUserID());
        assertEquals("张三", user.getRealName());
        //验证码用过即作废
        assertNull(pv(login("0", "13800000001", code, ""), 0, new TypeToken<UserInfo>() {}));

        //新号码以短信登录即开户
        call("SendSmsPwd", "phone", "13900000009", "refPwd", "", "key", 4, "note", "", "waitSeconds", 0);
        UserInfo created = pv(login("0", "13900000009", standIn.server.lastSmsCode("13900000009"), ""), 0, new TypeToken<UserInfo>() {});
        assertFalse(created.getUserID().isEmpty());
        assertEquals("13900000009", pv(call("GetAPPLoginConfig", "phone", "13900000009", "note", ""), 0, new TypeToken<UserInfo>() {}).getPhone());
    }

    @Test
    public void gestureIsComparedAsMd5AndSavedOrSwitchedOff() throws Exception {
        //13800000002 的手势为 01258
        assertEquals(Boolean.FALSE, pv(call("CheckGesturePwd", "phone", "13800000002", "gesturePwd", Md5Utils.getMd5("0123"), "note", ""), 0, new TypeToken<Boolean>() {}));
        assertEquals(Boolean.TRUE, pv(call("CheckGesturePwd", "phone", "13800000002", "gesturePwd", Md5Utils.getMd5("01258"), "note", ""), 0, new TypeToken<Boolean>() {}));

        assertEquals(Boolean.TRUE, pv(call("SaveGesturePwd", "phone", "13800000002", "gesturePwd", Md5Utils.getMd5("3456"), "note", ""), 0, new TypeToken<Boolean>() {}));
        assertNull(pv(login("1", "13800000002", "", Md5Utils.getMd5("01258")), 0, new TypeToken<UserInfo>() {}));
        assertEquals("U0002", pv(login("1", "13800000002", "", Md5Utils.getMd5("3456")), 0, new TypeToken<UserInfo>() {}).getUserID());

        //空手势 = 关闭手势登录
        call("SaveGesturePwd", "phone", "13800000002", "gesturePwd", "", "note", "");
        UserInfo config = pv(call("GetAPPLoginConfig", "phone", "13800000002", "note", ""), 0, new TypeToken<UserInfo>() {});
        assertEquals(0, StringUtil.toInt(config.getCanGestureLogin()));
        List<Map<String, Object>> refused = login("1", "13800000002", "", Md5Utils.getMd5("3456"));
        assertEquals("该账号未开启手势登录！", pv(refused, 1, new TypeToken<String>() {}));
    }

    @Test
    public void accountIsDeletedOnlyWithTheDeleteCode() throws Exception {
        call("SendSmsPwd", "phone", "13800000001", "refPwd", "", "key", 5, "note", "", "waitSeconds", 0);
        String checkCode = standIn.server.lastSmsCode("13800000001");
        assertEquals(Boolean.FALSE, pv(call("DeleteAccount", "phone", "13800000001", "smsPwd", checkCode, "note", ""), 0, new TypeToken<Boolean>() {}));
        assertEquals(Boolean.TRUE, pv(call("CheckSmsPwd", "phone", "13800000001", "pwd", checkCode, "key", 5, "note", ""), 0, new TypeToken<Boolean>() {}));

        call("SendSmsPwd", "phone", "13800000001", "refPwd", "", "key", 6, "note", "", "waitSeconds", 0);
        assertEquals(Boolean.TRUE, pv(call("DeleteAccount", "phone", "13800000001", "smsPwd", standIn.server.lastSmsCode("13800000001"), "note", ""), 0, new TypeToken<Boolean>() {}));

        assertNull(pv(call("GetAPPLoginConfig", "phone", "13800000001", "note", ""), 0, new TypeToken<UserInfo>() {}));
        List<Map<String, Object>> refused = call("SendSmsPwd", "phone", "13800000001", "refPwd", "", "key", 5, "note", "", "waitSeconds", 0);
        assertEquals(Boolean.FALSE, pv(refused, 0, new TypeToken<Boolean>() {}));
        assertEquals("该账号不存在！", pv(refused, 2, new TypeToken<String>() {}));
    }

    @Test
    public void unreadCountIsBareDigitsPerUser() throws Exception {
        List<Map<String, Object>> rows = call("QueryApp_SendLogNoReadCount", "userId", "U0001");
        assertEquals(2, Integer.parseInt(StringUtil.toString(rows.get(0).get("PV"))));
    }

    @Test
    public void evidenceVideoIsStoredFromTheMultipartUpload() throws Exception {
        call("GetCompanyInfoList", "note", "");
        File video = standIn.work.newFile("verify.mp4");
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', '\r', '\n', '-', '-'};
        Files.write(video.toPath(), bytes);
        final List<Map<String, Object>> answers = new ArrayList<>();
        //上传由录像界面发出，加载框需要 Activity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MapRequest(activity, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                answers.add(data);
            }

            @Override
            public void onError(int errCode, Object errResp) {
            }

            @Override
            public void onTimeout() {
            }
        }).requestCustomerByFile(WhawkApplication.userInfoSave.docViewUrl + "/FileOperate/SaveEvidenceVideo", "video", video, "onlyOrderId", "O1");
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(StringUtil.toBoolean(answers.get(0).get("Result")));
        File[] stored = new File(standIn.work.getRoot(), "videos").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().startsWith("O1_"));
        assertArrayEquals(bytes, Files.readAllBytes(stored[0].toPath()));
    }

    private List<Map<String, Object>> login(String way, String phone, String smsPwd, String gestureMd5) throws Exception {
        return call("Login", "APPLoginWay", way, "phone", sm4.encryptData_ECB(phone),
                "smsPwd", smsPwd.isEmpty() ? "" : sm4.encryptData_ECB(smsPwd),
                "gesturePwd", gestureMd5.isEmpty() ? "" : sm4.encryptData_ECB(gestureMd5), "note", "");
    }

    private static <T> T pv(List<Map<String, Object>> rows, int i, TypeToken<T> type) {
        return GsonUtil.jsonToObject(StringUtil.toString(rows.get(i).get("PV")), type);
    }

    private static List<Map<String, Object>> call(String method, Object... params) throws Exception {
        final List<List<Map<String, Object>>> answers = new ArrayList<>();
        new JsonRequest(WhawkApplication.application, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                answers.add(data);
            }

            @Override
            public void onTimeout() {
            }
        }).requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL." + method, params);
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0);
    }
}
