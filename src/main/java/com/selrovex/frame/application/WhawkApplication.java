package com.selrovex.frame.application;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.savadata.Hawk;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 框架的Application：全局状态、Activity栈、请求管理和本地数据(Hawk)。
 */
public class WhawkApplication extends Application {

    //微信的AppID(与WXEntryActivity中的占位相同)
    private static final String WX_APP_ID = "YOUR_APP_ID";
    //QQ的AppID(占位，同微信)
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static WhawkApplication application;

    public static UserInfoSave userInfoSave;

    //微信
    public static IWXAPI api;

    //QQ
    public static Tencent mTencent;

    //最后登录的用户
    public UserInfo lastLoginUser;
    //登录过的用户
    public List<UserInfo> historyLoginUsers;
    //最后选择的单位
    public CompanyInfo lastCompanyInfo;
    //已录入的指纹 {"name":String,"fingerId":Integer}
    public List<Map<String, Object>> fingerprints;

    //指纹验证失败的次数
    public int failureFingerprintCount;
    //是否已提示过指纹多次失败
    public boolean isFirstFingerprintFailure;
    //指纹禁用倒计时是否已开始
    public boolean isFirstDisabledFingerprintTimer;
    //指纹禁用已过去的秒数
    public int disabledFingerprintTime;
    //手势禁用倒计时是否已开始
    public boolean isFirstDisabledGestureTimer;

    //Activity栈
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    //各Activity发出的请求
    private final Map<Activity, List<JsonRequest>> jsonRequests = new WeakHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        userInfoSave = new UserInfoSave(this);
        userInfoSave.load();
        //app目录及其图片目录，拍照等处直接使用
        new File(Constants.SDCARD_IMG_PATH).mkdirs();

        lastLoginUser = new UserInfo();
        historyLoginUsers = new ArrayList<>();
        lastCompanyInfo = new CompanyInfo();
        fingerprints = new ArrayList<>();
        //同意隐私政策后才读写本地数据
        if (userInfoSave.getBoolean("isGranted")) {
            initHawk();
            loadLocalData();
        }

        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, this);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /**
     * 记录创建的Activity
     */
    public void addActivity(Activity a) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity act = activities.get(i).get();
            if (act == null || act.isFinishing()) activities.remove(i);
        }
        activities.add(new WeakReference<>(a));
    }

    /**
     * 关闭记录的所有Activity
     */
    public void killBefore() {
        for (WeakReference<Activity> ref : activities) {
            Activity act = ref.get();
            if (act != null && !act.isFinishing()) act.finish();
        }
        activities.clear();
    }

    /**
     * 关闭所有Activity并结束进程
     */
    public void exit() {
        killBefore();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        exit();
    }

    /**
     * 记录Activity发出的请求，页面销毁时取消
     */
    public void addJsonRequest(Activity a, JsonRequest r) {
        List<JsonRequest> list = jsonRequests.get(a);
        if (list == null) {
            list = new ArrayList<>();
            jsonRequests.put(a, list);
        }
        list.add(r);
    }

    /**
     * 取消Activity的所有请求
     */
    public void destroyJsonRequest(Activity a) {
        List<JsonRequest> list = jsonRequests.remove(a);
        if (list == null) return;
        for (JsonRequest r : list) {
            r.cancelRequest();
        }
    }

    /**
     * 初始化本地存储，可重复调用
     */
    public void initHawk() {
        Hawk.init(this);
    }

    /**
     * 从本地存储读取登录用户、历史用户、单位和指纹
     */
    public void loadLocalData() {
        lastLoginUser = Hawk.get("lastLoginUser", new UserInfo());
        List<UserInfo> users = Hawk.get("historyLoginUsers", new ArrayList<UserInfo>());
        //同一用户只保留最前面的一条
        historyLoginUsers = new ArrayList<>();
        for (UserInfo user : users) {
            if (!historyLoginUsers.contains(user)) historyLoginUsers.add(user);
        }
        lastCompanyInfo = Hawk.get("lastCompanyInfo", new CompanyInfo());
        fingerprints = Hawk.get("fingerprints", new ArrayList<Map<String, Object>>());
    }

    /**
     * 指纹禁用倒计时：每秒disabledFingerprintTime加1，到seconds时结束并恢复指纹验证
     */
    public void disabledFingerprintCountDown(Activity a, final int seconds) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disabledFingerprintTime++;
                if (disabledFingerprintTime >= seconds) {
                    disabledFingerprintTime = 0;
                    failureFingerprintCount = 0;
                    isFirstFingerprintFailure = false;
                    isFirstDisabledFingerprintTimer = false;
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
}
