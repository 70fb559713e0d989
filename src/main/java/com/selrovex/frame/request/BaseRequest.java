/*
 * Sends one HTTP request per call through OkHttp and turns the JSON reply into a typed result for
 * a CallBack. Entry methods set the flags openLoad, isListOnly and unCoverUrl, then call
 * doRequest. doRequest shows a loading dialog and builds a POST from the parts gathered by
 * addParam and addFile, or a GET when none were added. It then enqueues the request with this
 * object as the Callback. OkHttp answers through onFailure or onResponse off the main thread, and
 * both post their work to the main looper. There onResponse stores any JSESSIONID cookie, branches
 * on the status field, decodes with Gson and closes the dialog. The flags, form parts and client
 * live on the instance, so they carry over into later requests on it.
 */
package com.selrovex.frame.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is read at runtime from the subclass's generic superclass, so instances are made through a
 * subclass that fixes T, such as new BaseRequest<User>(context, cb) {}.
 */
public class BaseRequest<T> implements Callback {

	/**
	 * Created once by initClient; later requests on this instance reuse it with the timeouts read
	 * at that time.
	 */
	private OkHttpClient mOkHttpClient;
	/**
	 * Last enqueued call, kept so cancelRequest can cancel it.
	 */
	private Call mCall;
	/**
	 * Touched only on the main thread, and set to null after each dismissal so the next request
	 * creates a fresh dialog.
	 */
	private LoadProgress loading;
	private String mFileName;
	private InputStream mInputStream;
	private String pwd;
	/**
	 * Stays null until the first part is added, and its presence is what makes doRequest send a
	 * POST. It is never cleared here, so parts pile up over repeated requests on one instance.
	 */
	private MultipartBody.Builder mBuilder;
	/** 是否开启加载loading **/
	private boolean openLoad = true;
	/** 是否解析list **/
	private boolean isListOnly = false;
	/** 是否不复盖地址 **/
	private boolean unCoverUrl = false;

	/**
	 * Set by the parse-error branch of onResponse and read in its finally block; doRequest clears
	 * it before each request.
	 */
	private boolean isJSONException;

	private UserInfoSave userInfoSave;
	/**
	 * Bound to the main looper so dialog, toast and callback work runs on the UI thread, whatever
	 * thread OkHttp uses.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** 参数缓存 **/
	private Map<String, String> mMap = new HashMap<String, String>();
	private Context mContext;
	private CallBack<T> mCallBack;

	/** 是否被登出 **/
	private boolean isFirst;

	/**
	 * userInfoSave is taken from the application once, here; initClient later reads its timeOut in
	 * seconds.
	 */
	public BaseRequest(Context context, CallBack<T> callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
		userInfoSave = WhawkApplication.userInfoSave;
	}

	/**
	 * 初始化连接
	 */
	private void initClient() {
		if (mOkHttpClient == null) {
			try {
				mOkHttpClient = new OkHttpClient.Builder().readTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)
						.writeTimeout(userInfoSave.timeOut, TimeUnit.SECONDS)
						.connectTimeout(userInfoSave.timeOut, TimeUnit.SECONDS).build();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加上传参数
	 * 
	 * @param key
	 * @param value
	 */
	protected void addParam(String key, Object value) {
		// A null value adds neither a form part nor a log entry.
		if (value == null) {
			return;
		}
		if (mBuilder == null) {
			// The first added part creates a multipart FORM builder, which turns the request into
			// a POST.
			mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		}
		// 判断是否含有null
		if(value instanceof String) {
			// Strings rejected by StringUtil.isNotEmpty, or equal to the text "null", are not
			// sent, though they still reach mMap below and the log.
			if(StringUtil.isNotEmpty(value.toString()) && !"null".equals(value.toString())) {
				mBuilder.addFormDataPart(key, value.toString());
			}
		} else {
			// Non-string values go out as their toString text, e.g. Integer 5 becomes "5".
			mBuilder.addFormDataPart(key, value.toString());
		}
		// mMap only feeds the logged URL in doRequest. It is keyed by name, so addParam("id", 1)
		// then addParam("id", 2) sends two parts but logs id=2.
		mMap.put(key, StringUtil.toString(value));
		Log.d(TAG, StringUtil.append(key, "=", value));
	}

	protected void addFile(String key, File file) {
		// Missing files are skipped without error.
		if (file == null || !file.exists()) {
			return;
		}
		if (mBuilder == null) {
			mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		}
		RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
		mBuilder.addFormDataPart(key, file.getName(), body);
	}

	// -------------------------------------- base request ----------------------------------------------------------------

	/**
	 * 无开启弹出层请求
	 * 
	 * @param url
	 */
	protected void doRequestNoLoading(String url) {
		// openLoad is private and nothing here sets it back to true, so every later request on
		// this instance also runs without the dialog.
		openLoad = false;
		this.doRequest(url);

	}

	/**
	 * 提交列表些求
	 * 
	 * @param url
	 */
	protected void doRequestList(String url) {
		// isListOnly stays true afterwards, so onResponse decodes the whole reply as T for every
		// later success on this instance.
		isListOnly = true;
		this.doRequest(url);
	}

	/**
	 * 提交列表些求
	 * 
	 * @param url
	 */
	protected void doRequestNoLoadList(String url) {
		isListOnly = true;
		openLoad = false;
		this.doRequest(url);
	}

	/**
	 * 定制化请求
	 * 
	 * @param url
	 */
	protected void customerRequest(String url) {
		// With unCoverUrl set, url skips getJsonUrl and the reply is decoded without any status
		// check; the flag stays set for later requests.
		unCoverUrl = true;
		this.doRequest(url);
	}

	/**
	 * 定制化请求
	 * 
	 * @param url
	 */
	protected void customerRequestNoLoading(String url) {
		openLoad = false;
		unCoverUrl = true;
		this.doRequest(url);
	}

	/**
	 * 立即提交请求
	 * 
	 * @param url
	 */
	protected void doRequest(String url) {
		// Cleared so a parse error from an earlier reply does not choose the error cleanup for
		// this one.
		isJSONException = false;
		if (openLoad) {
			// Posted because doRequest may run off the main thread. The dialog is created for any
			// context but shown only for an Activity that is not finishing.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (loading == null) {
						loading = LoadProgress.createDialog(mContext);
					}
					if (mContext instanceof Activity) {
						if (!((Activity) mContext).isFinishing()) {
							if (!loading.isShowing()) {
								loading.show();
							}
						}
					}
				}
			});
		}
		String fullUrl;
		// getJsonUrl returns url unchanged unless a subclass overrides it.
		if (!unCoverUrl) {
			fullUrl = getJsonUrl(url);
		} else {
			fullUrl = url;
		}
		if (mMap != null && mMap.size() > 0) {
			StringBuilder urlSbu = new StringBuilder(fullUrl);
			urlSbu.append("?");
			for (Map.Entry<String, String> entry : mMap.entrySet()) {
				urlSbu.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
			Log.d(TAG, urlSbu.substring(0, urlSbu.length() - 1));
		} else {
			Log.d(TAG, fullUrl);
		}
		initClient();
		Request.Builder requestBuilder = new Request.Builder().url(fullUrl);
		// The session id stored from an earlier reply is sent as a cookie; in both branches the
		// request is tagged with mContext.
		if(StringUtil.isNotEmpty(MyCookieStore.jsessionid)) {
			requestBuilder.addHeader("Cookie", "JSESSIONID=" + MyCookieStore.jsessionid).tag(mContext);
		} else {
			requestBuilder.tag(mContext);
		}
		Request request;
		if (this.mBuilder != null) {
			// Any added part makes this a multipart POST; with no parts it is a GET.
			request = requestBuilder.post(this.mBuilder.build()).build();
		} else {
			request = requestBuilder.get().build();
		}
		mCall = mOkHttpClient.newCall(request);
		mCall.enqueue(this);
	}

	// -------------------------------- callback -----------------------------------

	@Override
	public void onFailure(Call call, IOException e) {
		e.printStackTrace();
		// Besides the dialog being closed, this leaves openLoad false, so later requests on this
		// instance show no dialog.
		openLoad = false;
		// closeLoad also calls onTimeout, so the callback hears of every failure, including one
		// with the message "Socket closed", which only skips the toast.
		closeLoad();
		if (!"Socket closed".equals(e.getLocalizedMessage())) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toasty.error("网络错误，请稍后再试！code:10006");
				}
			});

		}

	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// The body is read on the OkHttp thread before posting, and string() can be read only
		// once.
		final String responseData = response.body().string();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The outer finally closes the dialog whichever branch runs or whatever is thrown
				// inside.
				try {
					try {
						Headers headers = response.headers();
						for (int i = 0; i < headers.size(); i ++){
							// Every Set-Cookie header is examined. "JSESSIONID=abc; Path=/" stores
							// "abc", and "JSESSIONID=" stores "". Split pairs after the first keep a
							// leading space, so JSESSIONID matches only as the first pair.
							if("Set-Cookie".equals(headers.name(i))) {
								String [] arr = headers.value(i).split(";");
								for (String kv:arr) {
									// The limit of 2 keeps any further "=" inside the value, so
									// "JSESSIONID=a=b" stores "a=b".
									String [] keyValue = kv.split("=", 2);
									if("JSESSIONID".equals(keyValue[0])){
										MyCookieStore.jsessionid = keyValue[1];
										break;
									}
								}
								// 设置jsessionId存入内存
							}
						}
						Log.d(TAG, responseData);
						// Text that is not a JSON object throws JSONException, handled by the
						// catch below.
						JSONObject json = new JSONObject(responseData);
						// 定制化请求直接解析
						if(unCoverUrl) {
							Gson gson = new Gson();
							// getClass() is the runtime subclass, whose generic superclass must be
							// BaseRequest with a concrete argument, or the cast fails.
							Type type = ((ParameterizedType) BaseRequest.this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
							Object obj;
							// {"result":{"id":1}} decodes {"id":1}, as getString returns an
							// object's JSON text; a reply without result is decoded whole.
							if(json.has("result")) {
								String result = json.getString("result");
								obj = gson.fromJson(result, type);
							} else {
								obj = gson.fromJson(json.toString(), type);
							}
							if(mCallBack != null) {
								mCallBack.onSuccess((T)obj);
							}
							// Returning skips the status branches; the finally block still hides
							// the dialog.
							return;
						}
						// A missing status is a JSONException. Statuses other than the three
						// handled below reach no callback and only close the dialog.
						int status = json.getInt("status");
						if (CallBack.CODE_NOLOGIN == status) {// 被踢现象
							// isFirst lets only the first not-logged-in reply on this instance
							// notify, toast and call killBefore; later ones are ignored.
							if(!isFirst) {
								// 被踢下线错误
								if(mCallBack != null) {
									mCallBack.onError(status, json.getString("error"));
								}
								Toast.makeText(mContext, json.getString("error"), Toast.LENGTH_LONG).show();
								WhawkApplication.application.killBefore();
								isFirst = true;
							}
						} else if (CallBack.CODE_SUCCESS == status) {
							Gson gson = new Gson();
							Type type = ((ParameterizedType) BaseRequest.this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
							Object obj = null;
							// When T is String, the text of the result field is decoded as the
							// value.
							if("class java.lang.String".equals(type.toString())){
								String result = json.getString("result");
								obj = gson.fromJson(result, type);
							} else if (isListOnly) {
								// isListOnly takes priority over the page and info checks and
								// decodes the entire reply.
								obj = gson.fromJson(responseData, type);
							} else {
								// Replies carrying page or info are decoded whole; otherwise only
								// result is decoded, and a missing result is a JSONException.
								if(json.has("page")) {
									obj = gson.fromJson(json.toString(), type);
								} else if (json.has("info")){
									obj = gson.fromJson(json.toString(), type);
								} else {
									String result = json.getString("result");
									obj = gson.fromJson(result, type);
								}
							}
							if(mCallBack != null) {
								mCallBack.onSuccess((T)obj);
							}
						} else if (CallBack.CODE_SERVER == status) {
							if(mCallBack != null) {
								// The error field's text reaches both onError and a long toast.
								mCallBack.onError(status, json.getString("error"));
							}
							Toast.makeText(mContext, json.getString("error"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						if(mCallBack != null) {
							// The raw reply text is handed over as the error payload.
							mCallBack.onError(CallBack.CODE_JSONERROR, responseData);
						}
						isJSONException = true;
					}
				} finally {
					// After a JSON error closeLoad also calls onTimeout; every other answer only
					// closes the dialog.
					if (isJSONException) {
						Toasty.error("网络错误，请稍后再试！code:10008");
						closeLoad();
					} else {
						hideLoading();
					}
				}
			}
		});
	}

	/**
	 * 获取真实url
	 * 
	 * @param url
	 * @return
	 */
	protected String getJsonUrl(String url) {
		// Returns url unchanged; a null url becomes the text "null" through string concatenation.
		return "" + url;
	}

	/**
	 * Unlike hideLoading, this also calls onTimeout, which is how onFailure and JSON parse errors
	 * reach the callback.
	 */
	private void closeLoad() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (loading != null) {
					if (loading.isShowing()) {
						loading.dismiss();
					}
					loading = null;
				}
				if(mCallBack != null) {
					mCallBack.onTimeout();
				}
			}
		});
	}

	/**
	 * 取消请求
	 */
	public void cancelRequest() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Cancels only when a callback is set and a call was made. OkHttp reports a
				// cancelled call that has not yet answered through onFailure, which then calls
				// closeLoad.
				if (mCallBack != null && mCall != null) {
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

	/**
	 * 隐藏加载框
	 */
	public void hideLoading() {
		// Dismisses the dialog without notifying the callback; successful and error replies end
		// here.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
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
	 * 回调
	 * 
	 * 
	 */
	public static interface CallBack<T> {

		/** 成功 **/
		public static final int CODE_SUCCESS = 1;
		/** 服务器错误 **/
		public static final int CODE_SERVER = 2;
		/** 解析错误 **/
		public static final int CODE_JSONERROR = 5;
		/** 未登录 **/
		public static final int CODE_NOLOGIN = 10;

		/**
		 * 成功
		 * 
		 * @param response
		 */
		void onSuccess(T response);

		/**
		 * 错误
		 * 
		 * @param errCode
		 * @param errResp
		 */
		void onError(int errCode, Object errResp);

		/**
		 * 网络错误
		 */
		void onTimeout();
	}

	private static final String TAG = "baseRequest";
}
