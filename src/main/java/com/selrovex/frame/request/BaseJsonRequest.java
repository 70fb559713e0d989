/*
 * Sends one JSON API call through OkHttp and hands the parsed result to a CallBack on the main
 * thread. A subclass adds parameters with addParam or addJsonParam, then calls a doRequest
 * variant. doRequest wraps the parameters with the method name and an RSA-encrypted time token,
 * Base64-encodes them into a small envelope and enqueues the POST, with this object as the OkHttp
 * callback. onResponse stores any JSESSIONID cookie for later requests and turns the first "V"
 * value of the "R" array into T. Other responses, and failed calls that were not cancelled, end in
 * onTimeout, usually after an error toast. A loading dialog is created and dismissed only through
 * mHandler.
 */
package com.selrovex.frame.request;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.milaria.encrypt.Md5Utils;
import com.milaria.encrypt.RSAUtils;
import com.google.gson.Gson;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.bean.ParamAMBean;
import com.selrovex.frame.bean.ParamBean;
import com.selrovex.frame.bean.ParamChildPBean;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.base64.Base64;
import com.selrovex.frame.util.toast.Toasty;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T is read at runtime from the subclass's generic superclass, so a subclass must name it, e.g.
 * extends BaseJsonRequest<List<Item>>; if it doesn't, the cast in onResponse throws and the 10005
 * error path runs.
 */
public class BaseJsonRequest<T> implements Callback {

    private static final String TAG = "baseJsonRequest";

    /**
     * Taken from the application in the constructor; its timeOut gives every OkHttp timeout in
     * seconds.
     */
    private UserInfoSave userInfoSave;

    /**
     * Base64 public key string that getTC passes to RSAUtils to encrypt the time token.
     */
    private static final String pubTokenKey = "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDEO7pSyF4Zmn7/3tXwXMRKO6sWL+eiBDp49BfLaXITk4kpqp5y2YY1qKTgNS8tsusRJokiVEkO4w4xdv/MOc7JtsfOSNU+RXOdvpWxRbPI5OLkYdYliWywbQh7J6Di244bN+XGstCwQbwIhdt7JloJNUbMadQFQq/qzu06ts74+QIBAw==";

    private static final String pubPagKey = "MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQC2Yx3A9v0GvQETq/67IfmBZn4Tjz8m1bdtJAzwi7L7G8bII8GCj1uPrPDIBd3ltqe4w0PAbiS4IeOZIMtcnbLSJPEDwO40iKINXaOR8BzMuuKsK9xrWU3kD0lRo1yKDg/UgAWvRO20uR2CjMuGgAAdVuXkOf2wHo9dtnqvOtILQQIBAw==";

    //是否有关闭加载窗按钮
    private boolean hasLoadingClose = true;

    //窗体
    private Context mContext;

    //回调
    private CallBack<T> mCallBack;

    /**
     * Sent as the "RT" field of the envelope, quoted, so the server receives the string "1".
     */
    private static final int requestType = 1;

    //加载框
    private LoadProgress loading;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built lazily by initClient and reused for every request made by this instance.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * URL as passed in, without the API_URL_END suffix; kept only for the failure log.
     */
    private String m_url;

    //是否打开加载窗口
    public boolean openLoad = true;

    private String loadingTip;

    private String requestMethod;

    private String mFileName;

    private String pwd;

    /**
     * Latest enqueued call, kept so the dialog's close button and cancelRequest can cancel it.
     */
    private Call mCall;

    private ParamAMBean paramAMBean;

    private ParamBean paramBean;

    private ParamChildPBean paramChildPBean;

    /**
     * Bound to the main looper; OkHttp calls back on a worker thread, so all dialog and CallBack
     * work is posted here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when parsing a response throws; the finally block checks it to show the 10005 error
     * once.
     */
    private boolean isJSONException;

    /**
     * String copy of the named parameters, used only to log them as a query string; addJsonParam
     * values never appear here.
     */
    private Map<String, String> mMap = new HashMap<>();

    public BaseJsonRequest(Context context, CallBack<T> back) {
        mContext = context;
        mCallBack = back;
        userInfoSave = WhawkApplication.userInfoSave;
    }

    /**
     * Builds the client only on first use, so later timeOut changes don't affect this instance; if
     * building throws, the trace is printed.
     */
    private void initClient() {
        if (mOkHttpClient == null) {
            try {
                mOkHttpClient = new OkHttpClient.Builder()
                        .readTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)//设置读取超时时间
                        .writeTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)//设置写的超时时间
                        .connectTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)//设置连接超时时间
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call this before building a new request on the same instance: doRequest appends paramAMBean
     * to paramBean's AM list on every call, so without a reset the old parameters are sent again.
     */
    public void resetParam() {
        //参数封装
        paramBean = new ParamBean();
        paramAMBean = new ParamAMBean();
        mMap = new HashMap<>();
    }

    /**
     * Null values are skipped, so callers can pass optional fields directly. Each call appends a
     * new child, e.g. addParam("sysType", 1) adds PN "sysType", PV "1". A repeated key is appended
     * twice to the list, while mMap keeps only the last value.
     */
    protected void addParam(String key, Object value) {
        if (value == null)
            return;
        if (paramBean == null) {
            paramBean = new ParamBean();
        }

        if (paramAMBean == null) {
            paramAMBean = new ParamAMBean();
        }
        paramChildPBean = new ParamChildPBean();
        paramChildPBean.setPN(key);
        paramChildPBean.setPV(value.toString());
        paramAMBean.getP().add(paramChildPBean);
        mMap.put(key, StringUtil.toString(value));
    }

    /**
     * Adds an unnamed child whose value is the given string, for a parameter that is already JSON
     * text; it is not logged through mMap.
     */
    protected void addJsonParam(String value) {
        if (value == null)
            return;
        if (paramBean == null) {
            paramBean = new ParamBean();
        }

        if (paramAMBean == null) {
            paramAMBean = new ParamAMBean();
        }
        paramChildPBean = new ParamChildPBean();
        paramChildPBean.setPV(value);
        paramAMBean.getP().add(paramChildPBean);
    }

    /**
     * The flag stays false on this instance, so later requests through it also get a dialog
     * without a close button.
     */
    protected void doRequestNoClose(String url, String requestMethod) {
        hasLoadingClose = false;
        doRequest(url, requestMethod);
    }

    /**
     * The tip is only used when the dialog is first created; an existing dialog keeps its old
     * text.
     */
    protected void doRequestByLoadingTip(String url, String requestMethod, String tip) {
        this.loadingTip = tip;
        doRequest(url, requestMethod);
    }

    /**
     * openLoad stays false afterwards, so later calls through doRequest also run without a dialog.
     */
    protected void doRequestNoLoading(String url, String requestMethod) {
        openLoad = false;
        doRequest(url, requestMethod);
    }

    protected void configUrlRequestNoLoading() {
        openLoad = false;
        configUrlRequest();
    }

    /**
     * The empty note is still sent, since addParam skips only null.
     */
    protected void configUrlRequest() {
        addParam("appType", 99);
        addParam("sysType", 1);
        addParam("note", "");

        doRequest(Constants.API_URL_CONFIG, Constants.API_URL_CONFIG_METHOD);
    }

    /**
     * 请求
     */
    protected void doRequest(String url, String requestMethod) {
        // Cleared here because the same instance may be reused; a stale true would show a second
        // error toast.
        isJSONException = false;
        this.requestMethod = requestMethod;
        m_url = url;
        Log.d(TAG, "doRequest: requestMethod=" + requestMethod + ",url=" + url);
        // The dialog is created on the main thread and reused if it still exists; it is shown only
        // when the context is an Activity that is not finishing.
        if (openLoad) {
            //创建加载框
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loading == null) {
                        // The close button cancels the call, so onFailure returns early, and it
                        // reports the cancel to the caller through onTimeout.
                        loading = LoadProgress.createDialog(mContext, hasLoadingClose, loadingTip, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCall != null) {
                                    mCall.cancel();
                                }
                                if (loading != null) {
                                    if (loading.isShowing()) {
                                        loading.dismiss();
                                    }
                                    loading = null;
                                }
                                if (mCallBack != null)
                                    mCallBack.onTimeout();
                            }
                        });
                    }
                    if (mContext instanceof Activity) {
                        if (!((Activity) mContext).isFinishing()) {
                            //显示
                            if (!loading.isShowing())
                                loading.show();
                        }
                    }

                }
            });
        }
        // With an empty URL nothing is sent.
        if (StringUtil.isNotEmpty(url)) {
            url = getJsonUrl(url);

            //同步数据接口，不打印
            if (!"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(this.requestMethod)) {
                if (mMap != null && mMap.size() > 0) {
                    StringBuilder sb = new StringBuilder(url);
                    sb.append("?");
                    Iterator iter = mMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        String val = (String) entry.getValue();
                        sb.append(key).append("=").append(val).append("&");
                    }
                    // The substring drops the trailing "&" left by the loop, e.g. "url?a=1&b=2".
                    Log.d(TAG, "request full Url:" + sb.substring(0, sb.length() - 1));
                } else {
                    Log.d(TAG, "request full Url2:" + url);
                }
            }

            initClient();

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(url);
            // Reuses the session id captured by an earlier onResponse; every request is tagged
            // with mContext.
            if (StringUtil.isNotEmpty(MyCookieStore.jsessionid)) {
                requestBuilder.addHeader("Cookie", "JSESSIONID=" + MyCookieStore.jsessionid).tag(mContext);
            } else {
                requestBuilder.tag(mContext);
            }

            if (paramBean == null) {
                paramBean = new ParamBean();
            }

            // With no parameters added, one empty child is inserted so the P list is never empty.
            if (paramAMBean == null) {
                paramAMBean = new ParamAMBean();
                paramChildPBean = new ParamChildPBean();
                paramAMBean.getP().add(paramChildPBean);
            }

            //接口名称
            paramAMBean.setM(this.requestMethod);

            //校验
            paramBean.setTC(getTC());
            paramBean.getAM().add(paramAMBean);

            String sendModel = GsonUtil.objectToJson(paramBean);

            //同步数据接口，不打印
            if (!"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(this.requestMethod)) {
                try {
                    Logger.json(sendModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "sendModelTemp:" + sendModel);
                }
            }

            String encodeStr = Base64.encode(sendModel);
            // The envelope carries the encoded payload as "QD", the constant request type as "RT"
            // and the boolean true as "JM", e.g. {"QD":"...", "RT":"1", "JM":true}.
            String wrappedModel = "{\"QD\":\"" + StringUtil.getQD(encodeStr) + "\", \"RT\":\"" + requestType + "\", \"JM\":" + true + "}";
            //同步数据接口，不打印
            if (!"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(this.requestMethod)) {
                Log.d(TAG, "sendModelTemp=" + sendModel);
                Log.d(TAG, "sendModel:" + wrappedModel);
            }

            Request request = requestBuilder.post(RequestBody.create(JSON, wrappedModel)).build();
            //异步
            mCall = mOkHttpClient.newCall(request);
            // Asynchronous: the result arrives in onFailure or onResponse on an OkHttp thread.
            mCall.enqueue(this);
        }
    }

    /**
     * 校验
     */
    @SuppressLint("SimpleDateFormat")
    private String getTC() {
        // The time is formatted as seconds, minutes, hours, year, month and day, 14 digits in that
        // order, followed by the MD5 of a constant, and the whole string is RSA-encrypted.
        String md5Time = new SimpleDateFormat("ssmmHHyyyyMMdd").format(new Date()) + Md5Utils.getMd5("API_SALT_PLACEHOLDER");
        //同步数据接口，不打印
        if (!"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(this.requestMethod)) {
            Log.d(TAG, "md5Time created");
        }
        // If encryption throws, null is returned and the request goes out with a null TC.
        String pubTokenKeyResult = null;
        try {
            pubTokenKeyResult = RSAUtils.encryptByPublicKey(md5Time, pubTokenKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //同步数据接口，不打印
        if (!"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(this.requestMethod)) {
            Log.d(TAG, "pubTokenKeyResult:" + pubTokenKeyResult);
        }

        return pubTokenKeyResult;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d(TAG, "onFailure: " + Log.getStackTraceString(e) + ",m_url=" + m_url + "," + e.toString() + ",url:" + call.request().url().toString());
        e.printStackTrace();
        // After any failure this instance no longer shows a dialog for its later requests.
        openLoad = false;
        //已取消（关闭按钮或cancelRequest）的请求不再提示和回调
        if (call.isCanceled())
            return;
        closeLoad();
        // A "Socket closed" message gets no toast, but closeLoad has already been posted, so the
        // caller still receives onTimeout.
        if (!"Socket closed".equals(e.getLocalizedMessage())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                        Toasty.error("网络错误，请稍后再试！code:10007");
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // The body is read here on the OkHttp thread, because string() does network I/O and can be
        // read only once.
        final String body = response.body().string();
        Log.d(TAG, "onResponse: body=" + body);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                        if ("Set-Cookie".equals(headers.name(i))) {
                            String[] values = headers.value(i).split(";");
                            for (String value : values) {
                                // Limit 2 keeps values that contain "="; in "JSESSIONID=abc;
                                // Path=/" the first part yields "abc". Only a part named exactly
                                // "JSESSIONID" matches, so a leading space after ";" stops the
                                // match.
                                String[] subValues = value.split("=", 2);
                                if ("JSESSIONID".equals(subValues[0])) {
                                    MyCookieStore.jsessionid = subValues[1];
                                    break;
                                }
                            }
                        }
                    }
                    //同步数据接口，不打印
                    if (!"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(requestMethod)) {
                        try {
                            Logger.d("onResponse, RequestMethod: " + requestMethod);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "onResponse, RequestMethod: " + requestMethod);
                        }

                        if (mMap != null && mMap.size() > 0) {
                            StringBuilder sb = new StringBuilder("RequestMethod: " + requestMethod);
                            sb.append("?");
                            Iterator iter = mMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                String key = (String) entry.getKey();
                                String val = (String) entry.getValue();
                                sb.append(key).append("=").append(val).append("&");
                            }
                            Log.d(TAG, sb.substring(0, sb.length() - 1));
                        }
                    }
                    JSONObject object = new JSONObject(body);
                    Log.d(TAG, "run: body:" + body);

                    // Responses with lowercase keys are converted to uppercase so the checks below
                    // work on one form.
                    if (object.has("r") || object.has("n")) {
                        object = GsonUtil.transToUpperObject(object);
                        Log.d(TAG, "run:trans body:" + object.toString());
                    }

                    if (object.has("R")) {
                        Log.d(TAG, "run: body  enter R, this is true response.");
                        JSONArray r = new JSONArray(object.getString("R"));
                        if (r.length() > 0) {

                            // Only the first element of R is used; its "V" must itself be a JSON
                            // array string, or the JSONArray constructor throws into the 10005
                            // path.
                            JSONObject r0 = r.getJSONObject(0);
                            String v = r0.getString("V");
                            JSONArray vArray = new JSONArray(v);

                            if (vArray.length() > 0) {

                                Gson gson = new Gson();
                                // Gson parses the whole V array, so T has to be a type Gson can
                                // fill from a JSON array, such as a List.
                                final T t = gson.fromJson(v, ((ParameterizedType) BaseJsonRequest.this.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
                                Log.d(TAG, "run: " + t.toString());

                                //关闭窗体显示
                                //关闭旋转框
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loading != null) {
                                            if (loading.isShowing()) {
                                                loading.dismiss();
                                            }
                                            loading = null;
                                        }
                                        if (mCallBack != null)
                                            mCallBack.onSuccess(t);
                                    }
                                });
                            } else {
                                // 10001 means an empty V array, 10002 an empty R, 10003 an "N"
                                // response and 10004 neither key.
                                Toasty.error("网络错误，请稍后再试！code:10001");
                                closeLoad();
                            }
                        } else {
                            Toasty.error("网络错误，请稍后再试！code:10002");
                            closeLoad();
                        }
                    } else if (object.has("N")) {
                        Toasty.error("网络错误，请稍后再试！code:10003");
                        closeLoad();
                    } else {
                        //没获取到数据
                        Toasty.error("网络错误，请稍后再试！code:10004");
                        closeLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //同步数据接口，不打印
                    if (!"HouseTradeApp_BLL.TradeApp.SysConfigInfoBLL.SyncAppData".equals(requestMethod)) {
                        Log.d(TAG, body);
                    }
                    isJSONException = true;
                } finally {
                    // Any exception above, including a missing key or the generic type cast, ends
                    // here with one toast and onTimeout.
                    if (isJSONException) {
                        Toasty.error("网络错误，请稍后再试！code:10005");
                        closeLoad();
                    }
                }

            }
        });
    }

    private String getJsonUrl(String url) {
        // Every request URL gets Constants.API_URL_END appended, so callers pass it without that
        // suffix.
        url += Constants.API_URL_END;
        return url;
    }

    /**
     * Used on every error path: it dismisses the dialog and reports the failure as onTimeout on
     * the main thread.
     */
    private void closeLoad() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //关闭旋转框
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    loading = null;
                }
                if (mCallBack != null)
                    mCallBack.onTimeout();
            }
        });
    }

    /**
     * onTimeout covers all failures and the dialog's close button, not only timeouts.
     */
    public interface CallBack<T> {
        void onSuccess(T data);

        void onTimeout();
    }

    /**
     * Dismisses the dialog without cancelling the call or calling back.
     */
    public void closeLoading() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //关闭旋转框
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    loading = null;
                }

            }
        });
    }

    /**
     * Cancels and dismisses without a callback; onFailure then sees isCanceled and returns, so the
     * caller hears nothing more about this call.
     */
    public void cancelRequest() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //关闭旋转框
                if (mCall != null) {
                    mCall.cancel();
                }
                if (loading != null) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    loading = null;
                }
            }
        });
    }

}
