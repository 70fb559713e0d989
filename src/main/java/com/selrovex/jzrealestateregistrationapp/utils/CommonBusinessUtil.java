/*
 * Routes home-page entries to an in-app web page and reads text assets into a string. An entry
 * whose link is empty or the literal text "null" only shows a warning toast. Otherwise a user
 * without a user ID is sent to login, unless the entry has the one exempted link name or the
 * caller passes isUser false. If none of that applies, the web screen opens on the shared
 * document-view base joined to the link. The target URL is handed over through WebActivity's
 * static url field, so it must be set before jump2Activity.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.HomePageModel;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Lazily created shared instance: getInstance builds it on the first call and returns the same
 * object afterwards.
 */
public class CommonBusinessUtil {
    public static CommonBusinessUtil util;

    public static CommonBusinessUtil getInstance() {
        if (util == null) {
            util = new CommonBusinessUtil();
        }
        return util;
    }

    /**
     * With isUser false the login check is skipped, so every entry with a link opens directly;
     * with true it behaves like jumpWebActivityByFunctionInfo.
     */
    public void jumpWebActivity(BaseActivity context, HomePageModel model, boolean isUser) {
        if (StringUtil.isEmpty(model.getLinkAddr()) || "null".equals(model.getLinkAddr())) {
            Toasty.warning("当前功能正在开发中！");
        } else {
            if (isUser && !"不动产任意查".equals(model.getLinkName()) && StringUtil.isEmpty(WhawkApplication.userInfoSave.user.getUserID())) {    // 查询需要登录
                JumpActivityPrepareUtil.getInstance().jumpLoginForResult(context, null);
            } else {
                WebActivity.url = context.userInfoSave.docViewUrl + model.getLinkAddr();
                context.jump2Activity(WebActivity.class);
            }
        }
    }

    public void jumpWebActivityByFunctionInfo(BaseActivity context, HomePageModel model) {
        if (StringUtil.isEmpty(model.getLinkAddr()) || "null".equals(model.getLinkAddr())) {
            Toasty.warning("当前功能正在开发中！");
        } else {
            if (!"不动产任意查".equals(model.getLinkName()) && StringUtil.isEmpty(WhawkApplication.userInfoSave.user.getUserID())) {    // 查询需要登录
                JumpActivityPrepareUtil.getInstance().jumpLoginForResult(context, null);
            } else {
                WebActivity.url = context.userInfoSave.docViewUrl + model.getLinkAddr();
                context.jump2Activity(WebActivity.class);
            }
        }
    }

    /**
     * Lines are appended without their terminators, so asset text "a\nb" comes back as "ab". On an
     * IOException, such as a missing asset, whatever was read so far is returned, possibly an
     * empty string.
     */
    public String readerAssetFile(Context context, String filePath) {
        StringBuilder returnString = new StringBuilder();
        InputStream inputStream;
        AssetManager assetManager = context.getAssets();
        BufferedReader bufferedReader = null;
        try {
            inputStream = assetManager.open(filePath);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                returnString.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is still null when open failed; closing the reader also closes the asset
            // stream it wraps.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnString.toString();
    }
}
