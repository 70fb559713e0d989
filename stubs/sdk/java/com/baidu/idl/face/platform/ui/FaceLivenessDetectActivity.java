package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.HashMap;

/**
 * Stand-in for the project's modified Baidu FaceSDK UI screen
 * com.baidu.idl.face.platform.ui.FaceLivenessDetectActivity (vendor UI module, served by no
 * registry). Camera, detection and liveness need the device and the licensed engine and are not
 * rebuilt: while FaceSDKManager refuses the licence no detection starts and the screen only shows
 * the refusal; its close view (R.id.close in mRootView) is left to the subclass.
 */
public class FaceLivenessDetectActivity extends Activity {

    /** 活体检测页面根布局，含 id 为 close 的关闭按钮 */
    protected View mRootView;
    /** 人脸检测已成功完成 */
    protected boolean mIsIDetectCompletion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = LayoutInflater.from(this).inflate(R.layout.face_liveness_detect, null);
        setContentView(mRootView);
        TextView tip = mRootView.findViewById(R.id.face_liveness_tip);
        if (!FaceSDKManager.getInstance().isLicensed()) {
            // 授权未通过：不打开相机，不开始检测
            tip.setText(FaceSDKManager.getInstance().getLicenseRefusal());
        }
    }

    /**
     * 活体检测结束回调
     */
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }

    /**
     * 人脸检测结束回调
     */
    public void onDetectCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        mIsIDetectCompletion = status == FaceStatusEnum.OK;
    }
}
