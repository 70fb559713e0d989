/*
 * Sends a named method with its parameters to the service URL held in
 * WhawkApplication.userInfoSave, delivering a list of maps to the callback. The varargs methods
 * reset the parameters, add the arguments as key/value pairs and then send. When serviceUrl is
 * still empty, they first load it through LoadConfigUrlUtil and do the adding and sending in
 * onFinish, or pass onTimeout on to the callback. The JSON-string variants send without that
 * config check, and the two config methods call the matching configUrlRequest variant.
 */
package com.selrovex.frame.request;

import android.app.Activity;
import android.content.Context;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * Json请求类
 * 
 * 
 */
public class JsonRequest extends BaseJsonRequest<List<Map<String, Object>>> {

	/**
	 * Kept for the config-load callbacks, which run after the constructor has returned.
	 */
	private Context mContext;
	
	private CallBack<List<Map<String, Object>>> callBack;
	
	public JsonRequest(Context context, CallBack<List<Map<String, Object>>> callBack) {
		super(context, callBack);
		this.mContext = context;
		this.callBack = callBack;
		// Only Activity contexts are registered with the application object.
		if (context instanceof Activity) {
			WhawkApplication.application.addJsonRequest((Activity)context, this);
		}
	}

	/**
	 * params alternate key and value: request("m", "id", 3, "name", "a") adds id=3 and name=a.
	 * params.length / 2 rounds down, so a trailing key without a value is dropped.
	 */
	public void request(final String method, final Object... params) {
		this.resetParam();
		// With no service URL yet, the parameters are added and the request sent only after the
		// config load finishes.
		if(StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
			LoadConfigUrlUtil.getInstance().loadConfigUrl(mContext, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
				@Override
				public void onFinish(VersionInfo versionInfo) {
					for (int i = 0; i < params.length / 2; i++) {
						addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
					}
					// Only request and requestConfigUrl set openLoad to true before sending; the
					// other methods leave it as they find it.
					openLoad = true;
					doRequest(WhawkApplication.userInfoSave.serviceUrl, method);
				}

				@Override
				public void onTimeout() {
					// When the config load times out, nothing is sent and only the callback's
					// onTimeout runs.
					callBack.onTimeout();
				}
			});
		} else {
			for (int i = 0; i < params.length / 2; i++) {
				addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
			}
			openLoad = true;
			this.doRequest(WhawkApplication.userInfoSave.serviceUrl, method);
		}
	}

	/**
	 * 不关闭
	 * @param method
	 * @param params
	 */
	public void requestNoClose(final String method, final Object... params) {
		// Same flow as request, ending in doRequestNoClose.
		this.resetParam();
		if(StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
			LoadConfigUrlUtil.getInstance().loadConfigUrl(mContext, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
				@Override
				public void onFinish(VersionInfo versionInfo) {
					for (int i = 0; i < params.length / 2; i++) {
						addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
					}
					doRequestNoClose(WhawkApplication.userInfoSave.serviceUrl, method);
				}

				@Override
				public void onTimeout() {
					callBack.onTimeout();
				}
			});
		} else {
			for (int i = 0; i < params.length / 2; i++) {
				addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
			}
			this.doRequestNoClose(WhawkApplication.userInfoSave.serviceUrl, method);
		}
	}
	
	/**
	 * loadingTip is passed through unchanged to doRequestByLoadingTip.
	 */
	public void requestByLoadingTip(final String method, final String loadingTip, final Object... params) {
		this.resetParam();
		if(StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
			LoadConfigUrlUtil.getInstance().loadConfigUrl(mContext, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
				@Override
				public void onFinish(VersionInfo versionInfo) {
					for (int i = 0; i < params.length / 2; i++) {
						addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
					}
					doRequestByLoadingTip(WhawkApplication.userInfoSave.serviceUrl, method, loadingTip);
				}

				@Override
				public void onTimeout() {
					callBack.onTimeout();
				}
			});
		} else {
			for (int i = 0; i < params.length / 2; i++) {
				addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
			}
			this.doRequestByLoadingTip(WhawkApplication.userInfoSave.serviceUrl, method, loadingTip);
		}
	}

	/**
	 * Same flow as request, ending in doRequestNoLoading.
	 */
	public void requestNoLoad(final String method, final Object... params) {
		this.resetParam();
		if(StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
			LoadConfigUrlUtil.getInstance().loadConfigUrl(mContext, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
				@Override
				public void onFinish(VersionInfo versionInfo) {
					for (int i = 0; i < params.length / 2; i++) {
						addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
					}
					doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl, method);
				}

				@Override
				public void onTimeout() {
					callBack.onTimeout();
				}
			});
		} else {
			for (int i = 0; i < params.length / 2; i++) {
				addParam(String.valueOf(params[i * 2]), params[i * 2 + 1]);
			}
			doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl, method);
		}
	}
	
	/**
	 * jsonString goes through addJsonParam instead of key/value pairs, and serviceUrl is used as
	 * it stands, even when still empty.
	 */
	public void requestJson(String method, String jsonString) {
		this.resetParam();
		this.addJsonParam(jsonString);
		this.doRequest(WhawkApplication.userInfoSave.serviceUrl, method);
	}
	
	public void requestJsonByLoadingTip(String method, String loadingTip, String jsonString) {
		this.resetParam();
		this.addJsonParam(jsonString);
		this.doRequestByLoadingTip(WhawkApplication.userInfoSave.serviceUrl, method, loadingTip);
	}
	
	public void requestJsonNoLoad(String method, String jsonString) {
		this.resetParam();
		this.addJsonParam(jsonString);
		doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl, method);
	}
	
	public void requestConfigUrl() {
		// openLoad is set before configUrlRequest, unlike the no-load variant below.
		openLoad = true;
		configUrlRequest();
	}

	public void requestConfigUrlNoLoad() {
		configUrlRequestNoLoading();
	}

}
