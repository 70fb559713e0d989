package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Baidu FaceSDK's com.baidu.idl.face.platform.FaceSDKManager (vendor download, served
 * by no registry). The licensed detection engine is not rebuilt, and its licence check stays in
 * force: initialize looks for the licence file in assets and, with no engine to verify it, always
 * refuses and records why. The detect screen then starts no detection.
 */
public class FaceSDKManager {

    private static final String TAG = "FaceSDKManager";
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private String licenseRefusal = "人脸识别SDK未初始化";

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseID, String licenseFileName) {
        try {
            InputStream in = context.getAssets().open(licenseFileName);
            in.close();
            licenseRefusal = "授权校验失败：" + licenseID;
        } catch (IOException e) {
            licenseRefusal = "授权文件不存在：" + licenseFileName;
        }
        Log.e(TAG, licenseRefusal);
    }

    public boolean isLicensed() {
        return false;
    }

    public String getLicenseRefusal() {
        return licenseRefusal;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
