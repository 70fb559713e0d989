/*
 * Builds a file upload in which each key/value pair names a form field and a file, given as a path
 * string or a File. Only files that exist are attached before the base class sends to the URL, and
 * no plain text parameters are added. The three entry points share this loop and differ only in
 * the send method.
 */
package com.selrovex.frame.request;

import android.content.Context;

import com.selrovex.frame.util.StringUtil;

import java.io.File;

/**
 * 文件上传请求的构造 建议使用路径上传的方法
 * 
 */
public class UploadRequest extends com.selrovex.frame.request.BaseRequest<String> {

	public UploadRequest(Context ctx, CallBack<String> callBack) {
		super(ctx, callBack);
	}

	// 是否显示loading
	public void request(String url, Object... nameValues) {
		for (int i = 0, size = nameValues.length / 2; i < size; i++) {
			File localSouceFile=null;
			// A value that is neither a String nor a File, an Integer for example, leaves
			// localSouceFile null, so the pair is skipped.
			Object o=nameValues[2 * i + 1];
			if(o instanceof String){
				localSouceFile=new File(StringUtil.toString(o));
			}else if(o instanceof File){
				localSouceFile=(File)o;
			}
			// A path that does not exist drops that field silently rather than failing the
			// request.
			if(localSouceFile!=null&&localSouceFile.exists()){
				addFile(String.valueOf(nameValues[2 * i]), localSouceFile);
			}
		}

		doRequest(url);
	}

	// 是否显示loading
	public void requestNoLoad(String url, Object... nameValues) {
		for (int i = 0, size = nameValues.length / 2; i < size; i++) {
			File localSouceFile=null;
			Object o=nameValues[2 * i + 1];
			if(o instanceof String){
				localSouceFile=new File(StringUtil.toString(o));
			}else if(o instanceof File){
				localSouceFile=(File)o;
			}
			if(localSouceFile!=null&&localSouceFile.exists()){
				addFile(String.valueOf(nameValues[2 * i]), localSouceFile);
			}
		}

		doRequestNoLoading(url);
	}

	/**
	 * 客户实现对象
	 */
	public void requestCustomer(String url, Object... nameValues) {
		for (int i = 0, size = nameValues.length / 2; i < size; i++) {
			File localSouceFile=null;
			Object o=nameValues[2 * i + 1];
			if(o instanceof String){
				localSouceFile=new File(StringUtil.toString(o));
			}else if(o instanceof File){
				localSouceFile=(File)o;
			}
			if(localSouceFile!=null&&localSouceFile.exists()){
				addFile(String.valueOf(nameValues[2 * i]), localSouceFile);
			}
		}

		customerRequest(url);
	}

}
