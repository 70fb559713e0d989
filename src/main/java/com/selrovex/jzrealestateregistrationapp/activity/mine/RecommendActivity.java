/*
 * Shows a QR code for the app's share link and offers sharing to QQ and Weibo. init creates the
 * Weibo share callback and the QQ listener, then asks the server for share info. A successful
 * reply overwrites the default link, title, text and picture only where the server sends non-empty
 * values, draws the QR code from the link, and reveals it when the link is present. The share
 * click and both Weibo paths do nothing until that reply has supplied a non-empty URL.
 * onActivityResult hands results from other apps to the Tencent SDK and to whichever Weibo
 * handlers have been created.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.qrcode.tools.GDQRCodeUtils;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.bean.APPShare;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_recommend, back = true)
public class RecommendActivity extends ClickActivity {
    @Inject(R.id.qrCode)
    private ImageView iv_qrCode;

    @Inject(value = R.id.share_container, click = true)
    private LinearLayout ll_share_container;


    private SsoHandler mSsoHandler;

    /**
     * 微博 Token
     */
    private Oauth2AccessToken mAccessToken;
    private WbShareHandler shareHandler;
    private WbShareCallback mWbShareCallback;
    //QQ分享回调
    private IUiListener  qqShareListener;


    private APPShare appShare;

    /**
     * The link and picture start empty until the server fills them. The title and text below are
     * fallbacks that stay when the reply leaves them empty.
     */
    private String url = "";
    private String shareTitle = "汴易登";
    private String shareContent = "开封市不动产登记交易平台APP";
    private String sharePicUrl = "";

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        //状态栏文字颜色
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View view) {
        // A click before loadData succeeds, or after a reply with an empty URL, is ignored. That
        // way url is always the server's link when sharing starts.
        if (view.getId() == R.id.share_container) {

            if( appShare!=null && StringUtil.isNotEmpty(appShare.getUrl())){
                Log.d("Recommend", "onSingleClick: "+qqShareListener.toString()+","+url+","+ shareTitle+","+sharePicUrl);
                ShareUtil.share(true, false, this, qqShareListener, url, shareTitle, shareContent,sharePicUrl);
            }

        }
    }


    @Override
    protected void init() {
        // Both callbacks are created before loadData, so qqShareListener exists by the time the
        // share click, which calls toString on it, can pass the URL check.
        mWbShareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                //分享成功.
            }

            @Override
            public void onWbShareCancel() {
                //分享取消

            }

            @Override
            public void onWbShareFail() {
                //分享失败
            }
        };

        qqShareListener = new IUiListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onError(UiError e) {
                    System.out.println(e.errorMessage);

                }
                @Override
                public void onComplete(Object o) {
                    System.out.println(o.toString());
                }
        };

            loadData();

    }


    private void loadData() {

        //查询APP分享信息
        JsonRequest loadDataRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onTimeout() {

            }

            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                // The reply is read by position. Element 0's "PV" entry holds the share JSON, and
                // element 1's "PV" entry holds a message string, which is shown when no share info
                // could be parsed.
                appShare = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<APPShare>() {
                });

                String msg = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>() {
                });

                // Each field is replaced only when non-empty. For example, a reply with title "A"
                // and an empty desc gives shareTitle "A" while shareContent keeps its default.
                if (appShare != null) {
                    if (StringUtil.isNotEmpty(appShare.getUrl()))
                        url = appShare.getUrl();
                    if (StringUtil.isNotEmpty(appShare.getTitle()))
                        shareTitle = appShare.getTitle();
                    if (StringUtil.isNotEmpty(appShare.getDesc()))
                        shareContent = appShare.getDesc();
                    if (StringUtil.isNotEmpty(appShare.getImageUrl()))
                        sharePicUrl = appShare.getImageUrl();

                    // The code encodes url as black modules on a white background, with a side of
                    // 210 dp converted to pixels for this screen.
                    iv_qrCode.setImageBitmap(GDQRCodeUtils.builder(url)
                            .backColor(getResources().getColor(R.color.white))
                            .codeColor(Color.parseColor("#FF000000"))
                            .codeSide(NumberUtil.dip2px(mContext,210))
                            .into(iv_qrCode));

                    // The QR code becomes visible and the share button gets its bordered
                    // background only when the reply carried a URL.
                    if (StringUtil.isNotEmpty(appShare.getUrl())) {
                        iv_qrCode.setVisibility(View.VISIBLE);
                        ll_share_container.setBackgroundResource(R.drawable.btn_login_border);
                    }


                } else {
                    // When the first element cannot be turned into an APPShare, the user sees the
                    // message taken from the second element.
                    toastError(msg);
                }
            }
        });

        // The call name is followed by name/value pairs: appType 99 and an empty note.
        loadDataRequest.request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo", "appType", 99, "note", "");
    }


    /**
     * A saved Weibo token is read first. If it is not valid, SSO authorization starts and
     * SelfWbAuthListener shares after success. If it is valid, sharing happens right here. The
     * share handler is registered before either path reaches doShareWeibo.
     */
    public void weiboAuthorize(){
        /**
         * 创建微博授权认证对象
         */
        mSsoHandler = new SsoHandler(this);
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (!mAccessToken.isSessionValid()) {
            mSsoHandler.authorize(new SelfWbAuthListener());
        }
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        if (mAccessToken.isSessionValid() && appShare != null && StringUtil.isNotEmpty(appShare.getUrl())){
            ShareUtil.doShareWeibo(this,shareHandler, url,  shareTitle, shareContent,sharePicUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Tencent SDK with the QQ listener, so QQ share outcomes reach
        // onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data,qqShareListener);

        // The SSO handler exists only after weiboAuthorize has run, so results before that skip
        // Weibo authorization.
        if(mSsoHandler!=null)
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);

        // The share handler receives only non-null result intents, and only once weiboAuthorize
        // has created it.
        if (data != null) {
            if(shareHandler!=null)
                shareHandler.doResultIntent(data, mWbShareCallback);
        }
    }


    /**
     * 微博认证授权回调类。
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token update and the share launch run on the UI thread, because the share starts
            // activity work from this screen.
            RecommendActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // The token is saved only when valid, so the next weiboAuthorize can share at
                    // once without authorizing again.
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token
                        AccessTokenKeeper.writeAccessToken(RecommendActivity.this, mAccessToken);

                        if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())){
                            ShareUtil.doShareWeibo(RecommendActivity.this,shareHandler, url,  shareTitle, shareContent,sharePicUrl);
                        }

                    }
                }
            });
        }

        @Override
        public void cancel() {
            toastWarning("分享取消");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            toastError(errorMessage.getErrorMessage());
        }
    }


}
