/*
 * Sends a paged request whose result is a list of maps. Caller parameters are copied first, then
 * the page bean is added as JSON under "page" and an empty "note" is added. The base address comes
 * from the application's stored user info.
 */
package com.selrovex.frame.request;

import android.content.Context;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.bean.PageBean;
import com.selrovex.frame.util.GsonUtil;

import java.util.List;
import java.util.Map;

public class WhawkScrollJsonRequest extends BaseJsonRequest<List<Map<String, Object>>>{

    private CallBack<List<Map<String, Object>>> callBack;
    public WhawkScrollJsonRequest(Context ctx, CallBack<List<Map<String, Object>>> callBack) {
        super(ctx, callBack);
        this.callBack = callBack;
    }

    /**
     * 加载数据
     */
    public void request(String url, PageBean pageBean, Map<String, Object> otherParams, boolean needTips){
        // otherParams must not be null; any caller entry keyed "page" or "note" is added before
        // the fixed values with the same key.
        for (Map.Entry<String, Object> entry: otherParams.entrySet()){
            addParam(entry.getKey(), entry.getValue());
        }
        addParam("page", GsonUtil.objectToJson(pageBean));
        addParam("note", "");

        // needTips picks the loading or the no-loading send path.
        if (needTips){
            doRequest(WhawkApplication.userInfoSave.serviceUrl, url);
        }else{
            doRequestNoLoading(WhawkApplication.userInfoSave.serviceUrl, url);
        }
    }
}
