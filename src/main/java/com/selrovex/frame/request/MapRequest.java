/*
 * Copies alternating key/value arguments into request parameters on a BaseRequest whose result
 * type is Map<String,Object>, then hands the URL to one of the base class's send methods. The
 * entry points differ only in which send method they call, and requestCustomerByFile also attaches
 * one file.
 */
package com.selrovex.frame.request;

import android.content.Context;

import java.io.File;
import java.util.Map;

public class MapRequest extends BaseRequest<Map<String,Object>>
{
	public MapRequest(Context ctx, CallBack<Map<String,Object>> callBack)
	{
		super(ctx, callBack);
	}
	
	// 是否显示loading
	public void request(String url, Object... nameValues)
	{
		// Arguments are read as (key, value) pairs, and integer division drops an unpaired last
		// argument: ("a",1,"b") gives size 1, so only a=1 is added.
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

	/**
	 * 请求上传文件(客户实现对象.)
	 * @param url 地址(请加上带地址和服务器url地址)
	 * @param imgkey 文件key(后台接口定义的文件字段名)
	 * @param localSouceFile 文件(文件路径)
	 * @param nameValues 参数集合(键和值)
	 */
	public void requestCustomerByFile(String url,String imgkey,File localSouceFile, Object... nameValues)
	{
		// The file is attached only when it is non-null and exists on disk; otherwise the request
		// is sent with its parameters alone.
		if(localSouceFile!=null&&localSouceFile.exists()){
			addFile(imgkey, localSouceFile);
		}
		for (int i = 0, size = nameValues.length / 2; i < size; i++)
		{
			addParam(String.valueOf(nameValues[2 * i]), nameValues[2 * i + 1]);
		}

		customerRequest(url);
	}
}
