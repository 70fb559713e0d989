/*
 * Android Application subclass that publishes itself through a static field in onCreate and holds
 * app-wide static state: a local broadcast manager with two action names, a download path and
 * completion handler, and face-liveness settings. initLivenessRandom rebuilds a seven-action pool,
 * draws two distinct actions from it, initializes FaceSDKManager with the static application,
 * licenseID and licenseFileName, then tunes the SDK's FaceConfig and stores it back. Because that
 * method reads application, it has to run after onCreate.
 */
package com.selrovex.jzrealestateregistrationapp.application;

import android.support.v4.content.LocalBroadcastManager;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.CompletionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 全局Application
 */
public class GDApplication extends WhawkApplication {

    public static GDApplication application;

    public static LocalBroadcastManager localBroadcastManager;
    public static final String LocalBroadcastActionTab1CompanyInfo = "com.selrovex.jzrealestateregistrationapp.tab1.CompanyInfo";
    public static final String LocalBroadcastActionTab11CompanyInfo = "com.selrovex.jzrealestateregistrationapp.tab11.CompanyInfo";

    public static Object downloadFilePath;
    public static CompletionHandler<String> handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // initLivenessRandom passes this field to FaceSDKManager.initialize, so it must not be
        // called before this assignment.
        application = this;
    }

    public static List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
    public static List<LivenessTypeEnum> livenessRandomList = new ArrayList<LivenessTypeEnum>();
    public static boolean isLivenessRandom = false;

    public static void initLivenessRandom() {
        // Both lists are cleared so each call starts fresh; without clearing livenessRandomList,
        // entries from an earlier call would stay and the result could hold more than two actions.
        livenessList.clear();
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.HeadUp);
        livenessList.add(LivenessTypeEnum.HeadDown);
        livenessList.add(LivenessTypeEnum.HeadLeft);
        livenessList.add(LivenessTypeEnum.HeadRight);
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight);
        livenessRandomList.clear();
        // 随机选取两个不同的活体动作
        do {
            // Math.random() is in [0, 1), so the index runs 0 to 6; e.g. 0.5 gives (int) 3.5 = 3,
            // which is HeadDown. Repeats are skipped, so the loop ends with exactly two distinct
            // actions.
            LivenessTypeEnum activeLiveness = livenessList.get((int) (livenessList.size() * Math.random()));
            if (!livenessRandomList.contains(activeLiveness)) {
                livenessRandomList.add(activeLiveness);
            }
        } while (livenessRandomList.size() < 2);
        FaceSDKManager.getInstance().initialize(application, licenseID, licenseFileName);
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 设置活体动作
        config.setLivenessTypeList(livenessRandomList);

        // The two actions were already drawn at random above; this flag, initialized to false, is
        // passed to the SDK unchanged.
        config.setLivenessRandom(isLivenessRandom);
        // 设置人脸遮挡阀值
        config.setOcclusionValue(0.5f);
        // 人脸yaw,pitch,row角度
        config.setHeadPitchValue(10);
        config.setHeadYawValue(10);
        config.setHeadRollValue(10);
        // 设置图片缩放大小
        config.setCropFaceValue(400);
        // 设置其他参数值
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setBrightnessValue(40);
        config.setBlurnessValue(0.5f);
        // 设置是否进行人脸图像质量检测
        config.setCheckFaceQuality(true);
        config.setFaceDecodeNumberOfThreads(2);

        // 参数设置完后，调用以下方法实现参数生效
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    // face SDK 人脸识别服务的账号信息
    // 1.ak，sk
    public static String apiKey = "替换为你的apiKey(ak)";
    public static String secretKey = "替换为你的secretKey(sk)";

    // 2.授权ID
    public static String licenseID = "YOUR_LICENSE_ID";

    // 3.assets目录下的 离线授权文件的文件名
    public static String licenseFileName = "idl-license.face-android";

    // 4.人脸组名称
    public static String groupID = "替换为你的人脸组groupID";

}
