/*
 * Receives callbacks from the WeChat Open SDK. onCreate and onNewIntent pass the launching intent
 * to the shared WhawkApplication.api, which calls back onReq or onResp. onResp logs share results,
 * and for a successful authorization it passes the returned code to getAccessToken; the activity
 * then finishes in every case. getAccessToken and getUserInfo build WeChat OAuth URLs and send
 * them through MapRequest with callbacks that do nothing with the result.
 */
package com.selrovex.jzrealestateregistrationapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.request.BaseRequest;
import com.selrovex.frame.request.MapRequest;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WhawkApplication.api must be set before this activity starts, or this call throws a
        // NullPointerException.
        WhawkApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one and not the
        // intent that first launched the activity.
        setIntent(intent);
        WhawkApplication.api.handleIntent(intent, this);
    }


    // 请求回调结果处理
    // Handle request callback results
    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 发送到微信请求的响应结果
    // Response from WeChat sending request
    @Override
    public void onResp(BaseResp baseResp) {

        // 分享消息到微信
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Error codes other than these three are not logged.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.i("ansen", "微信分享成功.....");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.i("ansen", "微信分享被拒绝.....");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.i("ansen", "微信分享取消.....");
                    break;
            }
        // 授权登录
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast to SendAuth.Resp is reached only for COMMAND_SENDAUTH with ERR_OK, and the
            // returned code is exchanged for an access token.
            if (baseResp.errCode==BaseResp.ErrCode.ERR_OK)
            {
                getAccessToken(((SendAuth.Resp)baseResp).code);
            }
        }
        // Runs for every response type, including ones not handled above, so the activity closes
        // after each callback.
        finish();
    }

    /**
     * 发起微信授权登录请求
     */
    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // OAuth returns the state value unchanged in the response, so it can be matched against
        // the request.
        req.state = "wechat_sdk_demo_test";
        WhawkApplication.api.sendReq(req);
    }

    /**
     * 获取微信的 access_token 接口。
     */
    public void getAccessToken(String code){
        // The code from the auth response is sent as a query parameter with
        // grant_type=authorization_code.
        String url="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET&code="+code+"&grant_type=authorization_code";
        new MapRequest(this, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {

            }

            @Override
            public void onError(int errorStatus, Object errorObject) {

            }

            @Override
            public void onTimeout() {

            }
        }).requestCustomer(url);
    }

    /**
     * 获取用户个人信息
     */
    private void getUserInfo(String token,String openid){
        // Builds the userinfo query from the access token and openid, both appended as given.
        String url="https://api.weixin.qq.com/sns/userinfo?access_token="+token+"&openid="+openid;
        new MapRequest(this, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> obj) {

            }

            @Override
            public void onError(int errorStatus, Object errorObject) {

            }

            @Override
            public void onTimeout() {

            }
        }).requestCustomer(url);
    }


}
