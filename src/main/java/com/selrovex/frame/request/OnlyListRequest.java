/*
 * Uses the same key/value pairing as the other request wrappers but is typed to OnlyListDto.
 * request and requestNoLoad go through the base class's list-specific send methods, while
 * requestCustomer uses the generic customerRequest.
 */
package com.selrovex.frame.request;

import android.content.Context;

import com.selrovex.frame.data.OnlyListDto;

/**
 * 用于获取只有list的数据（并且请求的json数据固定为：{"list":[{}]}）
 * 
 */
public class OnlyListRequest extends BaseRequest<OnlyListDto>
{
	public OnlyListRequest(Context ctx, CallBack<OnlyListDto> callBack)
	{
		super(ctx, callBack);
	}
	
	// 是否显示loading
	public void request(String url, Object... nameValues)
	{
		// Keys pass through String.valueOf, so a null key is added as "null".
		for (int i = 0, size = nameValues.length / 2; i < size; i++)
		{
			addParam(String.valueOf(nameValues[2 * i]), nameValues[2 * i + 1]);
		}
		
		doRequestList(url);
	}
	
	
	
	// 是否显示loading
	public void requestNoLoad(String url, Object... nameValues)
	{
		for (int i = 0, size = nameValues.length / 2; i < size; i++)
		{
			addParam(String.valueOf(nameValues[2 * i]), nameValues[2 * i + 1]);
		}
		
		doRequestNoLoadList(url);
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
