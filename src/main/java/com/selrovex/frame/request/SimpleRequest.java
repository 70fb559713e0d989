/*
 * Sends a request whose result arrives as a String after copying alternating key/value arguments
 * into parameters. request, requestNoLoad and requestCustomer call doRequest, doRequestNoLoading
 * and customerRequest respectively.
 */
package com.selrovex.frame.request;

import android.content.Context;

public class SimpleRequest extends BaseRequest<String>
{
	public SimpleRequest(Context ctx, CallBack<String> callBack)
	{
		super(ctx, callBack);
	}
	
	// 是否显示loading
	public void request(String url, Object... nameValues)
	{
		// An empty argument list sends the URL with no added parameters, and an unpaired final
		// argument is skipped.
		for (int i = 0, size = nameValues.length / 2; i < size; i++)
		{
			addParam(String.valueOf(nameValues[2 * i]), nameValues[2 * i + 1]);
		}
		
		doRequest(url);
	}
	
	
	
	// 是否显示loading
	public void requestNoLoad(String url, Object... nameValues)
	{
		for (int i = 0, size = nameValues.length / 2; i < size; i++)
		{
			addParam(String.valueOf(nameValues[2 * i]), nameValues[2 * i + 1]);
		}
		
		doRequestNoLoading(url);
	}
	
	
	/**
	 * 		客户实现对象
	 */
	public void requestCustomer(String url, Object... nameValues)
	{
		for (int i = 0, size = nameValues.length / 2; i < size; i++)
		{
			addParam(String.valueOf(nameValues[2 * i]), nameValues[2 * i + 1]);
		}
		
		customerRequest(url);
	}
}
