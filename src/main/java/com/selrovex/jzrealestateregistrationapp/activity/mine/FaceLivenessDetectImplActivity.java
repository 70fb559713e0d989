/*
 * Extends the face SDK's liveness screen so it reports its outcome to a caller through the static
 * CompletionHandler. The caller sets handler before launching. The close button, a successful
 * liveness check and a confirmed liveness timeout each complete it: with the best image in base64
 * on success, and with an empty string in the other two cases. Face detection results only show a
 * dialog and finish, without completing the handler.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessDetectActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.CompletionHandler;

import java.util.HashMap;

public class FaceLivenessDetectImplActivity extends FaceLivenessDetectActivity {
    /**
     * Shared with the caller and dereferenced on close, on success and on a liveness timeout, so
     * it must be assigned before this activity starts.
     */
    public static CompletionHandler<String> handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close button reports an empty result before leaving, so the caller still receives a
        // completion.
        mRootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.complete("");
                FaceLivenessDetectImplActivity.this.onBackPressed();
            }
        });
    }


    /**
     * 活体检测识别回调（活体结束以后）
     * 完成活体检测结束的回调，一般可以跳转结果页面，展示是否成功
     */
    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        // The superclass handles the completion first, and then this method reacts to the status.
        super.onLivenessCompletion(status, message, base64ImageMap);
        if (status == FaceStatusEnum.OK) {
            // The image is taken from the "bestImage0" key and kept in userInfoSave before it is
            // sent to the caller.
            WhawkApplication.userInfoSave.bestImage = base64ImageMap.get("bestImage0");
            handler.complete(WhawkApplication.userInfoSave.bestImage);
            Toasty.success("活体检测成功");
            finish();
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            // All three timeout statuses share one dialog with the cancel button hidden; the empty
            // result is reported only when the user confirms.
            PopDialogUtil.getInstance().initDialog(this)
                    .setTitleText("温馨提示")
                    .setContentText("活体采集超时")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(false)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            handler.complete("");
                            finish();
                        }
                    }).showDialog();
        }
    }

    /**
     * 人脸检测完成回调
     */
    @Override
    public void onDetectCompletion(FaceStatusEnum status, String errorType, HashMap<String, String> imageBase64) {
        super.onDetectCompletion(status, errorType, imageBase64);
        // Shows the success dialog only when the status is OK and the inherited
        // mIsIDetectCompletion flag is set; statuses that are neither OK nor one of the three
        // timeouts do nothing here.
        if (status == FaceStatusEnum.OK && mIsIDetectCompletion) {
            PopDialogUtil.getInstance().initDialog(this)
                    .setTitleText("温馨提示")
                    .setContentText("人脸图像采集成功")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(false)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    }).showDialog();

        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            PopDialogUtil.getInstance().initDialog(this)
                    .setTitleText("温馨提示")
                    .setContentText("人脸图像采集超时")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(false)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    }).showDialog();
        }
    }
}
