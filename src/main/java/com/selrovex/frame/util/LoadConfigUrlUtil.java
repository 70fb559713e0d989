/*
 * A shared instance sends one config request per call, and each call's callback parses the PV
 * field of the first list entry as a VersionInfo. On success, saveConfig updates the global
 * userInfoSave before the listener's onFinish runs. An empty list or a PV that cannot be parsed is
 * reported through onTimeout, the same as a failed request.
 */
package com.selrovex.frame.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;

import java.util.List;
import java.util.Map;

/**
 * 加载APP的全局配置(GetLatestAPPVersionInfo)，把接口地址、文档地址、单位和版式写入userInfoSave后回调。
 * 每次调用单独请求，每个监听只回调一次。
 */
public class LoadConfigUrlUtil {

    private static LoadConfigUrlUtil instance;

    /**
     * The instance has no instance fields, so creating it lazily only saves an allocation.
     */
    public static LoadConfigUrlUtil getInstance() {
        if (instance == null) {
            instance = new LoadConfigUrlUtil();
        }
        return instance;
    }

    /**
     * 不显示加载框
     */
    public void loadConfigUrl(Context ctx, OnLoadConfigUrlResultListener l) {
        load(ctx, l, false);
    }

    /**
     * 显示加载框
     */
    public void loadConfigUrlByLoading(Context ctx, OnLoadConfigUrlResultListener l) {
        load(ctx, l, true);
    }

    /**
     * Each call builds its own request and callback, so the answered flag belongs to that one
     * request and parallel loads do not block each other.
     */
    private void load(Context ctx, final OnLoadConfigUrlResultListener l, boolean loading) {
        JsonRequest request = new JsonRequest(ctx, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            //加载框的关闭按钮和请求失败可能都会回调，只回调第一次
            private boolean answered;

            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                // Whichever of onSuccess and onTimeout arrives first is handled; later calls are
                // ignored.
                if (answered) return;
                answered = true;
                // A response of [{"PV": "{...}"}] has that string parsed as a VersionInfo; an
                // empty list gives null.
                VersionInfo v = data.size() > 0 ? GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<VersionInfo>() {
                }) : null;
                if (v == null) {
                    if (l != null) l.onTimeout();
                    return;
                }
                // Saving first means onFinish already sees the new addresses and company.
                saveConfig(v);
                if (l != null) l.onFinish(v);
            }

            @Override
            public void onTimeout() {
                if (answered) return;
                answered = true;
                if (l != null) l.onTimeout();
            }
        });
        // Picks the request variant with or without the loading dialog.
        if (loading) {
            request.requestConfigUrl();
        } else {
            request.requestConfigUrlNoLoad();
        }
    }

    /**
     * 配置写入userInfoSave
     */
    private void saveConfig(VersionInfo v) {
        UserInfoSave userInfoSave = WhawkApplication.userInfoSave;
        // Removing a trailing slash lets relative paths that start with a slash be appended
        // directly, as ImageUtil does.
        userInfoSave.serviceUrl = removeEndSlash(v.getAPISiteUrl());
        userInfoSave.docViewUrl = removeEndSlash(v.getMobileSiteUrl());
        userInfoSave.homeLinkDisplaySetting = v.getHomeLinkDisplaySetting();
        userInfoSave.IsMess = v.getIsMess();
        if (StringUtil.isNotEmpty(v.getLouyTemplateCode())) {
            // The change flag is only ever set here, never cleared, so it stays true until other
            // code resets it; a first code compared against a null saved code also counts as a
            // change.
            if (!v.getLouyTemplateCode().equals(userInfoSave.loutTemplateCode)) {
                userInfoSave.loutTemplateChange = true;
            }
            userInfoSave.loutTemplateCode = v.getLouyTemplateCode();
        }
        //已选择的单位不被覆盖
        if (v.getCompanyInfoList().size() > 0 && StringUtil.isEmpty(userInfoSave.currentCompanyID)) {
            CompanyInfo companyInfo = v.getCompanyInfoList().get(0);
            userInfoSave.currentCompanyID = companyInfo.getCompanyID();
            userInfoSave.currentSiteCode = companyInfo.getSiteCode();
        }
    }

    private String removeEndSlash(String url) {
        // Only one slash is removed, so "a//" becomes "a/".
        if (url.endsWith("/")) {
            return url.substring(0, url.length() - 1);
        }
        return url;
    }

    public interface OnLoadConfigUrlResultListener {
        void onFinish(VersionInfo v);

        void onTimeout();
    }
}
