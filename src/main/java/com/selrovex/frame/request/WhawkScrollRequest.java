/*
 * Sends a no-loading request whose URL is carried inside the parameter map under "url"; that entry
 * is taken out before the remaining entries become parameters.
 */
package com.selrovex.frame.request;

import android.content.Context;

import com.selrovex.frame.bean.WhawkScrollBean;

import java.util.Iterator;
import java.util.Map;

public class WhawkScrollRequest extends BaseRequest<WhawkScrollBean>{
	
	public WhawkScrollRequest(Context ctx, CallBack<WhawkScrollBean> callBack)
	{
		super(ctx, callBack);
	}
	
	
	/**
	 * 		不显示loading的请求，url从map中取出
	 */
	public void requestNoLoad(Map<String, Object> map)
	{
		String url=(String)map.get("url");
		// Removing the key changes the caller's map and keeps the URL from being sent as a
		// parameter.
		map.remove("url");
		
		for(Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator() ; iter.hasNext(); ){
			Map.Entry<String, Object> element = iter.next();
		    addParam(element.getKey(), element.getValue());
		}
		doRequestNoLoading(url);
	}
}
