/*
 * Keeps the app's session and configuration state in one object with public mutable fields.
 * Persistence is delegated to PreferencesUtil by passing the object itself together with the
 * Context given at construction. Callers read and write the fields directly, then call save() to
 * persist or load() to restore. The single-key put and get methods go through the same helper.
 */
package com.selrovex.frame.data;

import android.content.Context;

import com.selrovex.frame.data.user.HomePageInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.PreferencesUtil;

public class UserInfoSave {
    //调用函数的上下文
    private Context ctx;

    public HomePageInfo homePageInfo = new HomePageInfo();//首页的布局
    /**
     * Created eagerly, like homePageInfo, user and userTemp, so these references are non-null on a
     * fresh instance unless a caller reassigns them.
     */
    public ObjectBean objectBean = new ObjectBean();

    public String loutTemplateCode = "101";//版式的标号
    public String IsMess = "0";
    public String homeLinkDisplaySetting;
    public String currentCompanyID;
    public String currentSiteCode;

    public String deviceId;
    public String serviceUrl;
    //文档的view接口
    public String docViewUrl;
    //最佳图片的文件名
    public String bestImage;

    //用户暂存的信息
    public UserInfo userTemp = new UserInfo();
    //当前操作中的用户信息
    public UserInfo user = new UserInfo();
    //是否已登录
    public boolean isLogin;
    //默认动画
    public boolean noDefaultAnimation;
    //切换账号是否准备中
    public boolean isAccountChangePrepare;
    //切换账号是否成功
    public boolean isAccountChangeSuccess;
    //楼宇模板标记是否改变
    public boolean loutTemplateChange;
    //app的静态资源html5接口请求头是否需要权限验证
    public int h5PermissionsType;
    //从后台恢复时是否需要验证
    public boolean isBackgroundResumeValidate;
    //App前台和后台的停留时间，单位是秒
    public long frontDeskStayTime = 5 * 60;
    /**
     * Both stay times are in seconds, so 5 * 60 is 300 seconds, or five minutes.
     */
    public long backstageResidenceTime = 5 * 60;
    //false：跳到内部的APP实现，true:跳出外部的浏览器实现
    public boolean isJump2Browser = false;
    //超时时间
    public long timeOut = 30;
    //是否进行超时验证
    public boolean isTimeValidate = false;
    //是否进行超时消息提示
    public boolean isTimeMsg = false;
    //当onResume判断时是否对验证码过期进行自动请求重新获取
    public boolean isAutoValidateCode = false;
    //判断是否第一次打开App
    public boolean isFirstStartApp = true;

    /**
     * The context is kept for the object's lifetime and reused by every persistence call.
     */
    public UserInfoSave(Context ctx) {
        this.ctx = ctx;
    }

    public void save() {
        PreferencesUtil.save(this, ctx);
    }

    public void load() {
        PreferencesUtil.loadData(this, ctx);
    }

    public void clear() {
        PreferencesUtil.clear(this, ctx);
    }

    public void putLong(String key, long value) {
        PreferencesUtil.putLong(this, ctx, key, value);
    }

    public long getLong(String key) {
        // Passes 0L as the default-value argument; getBoolean passes false the same way.
        return PreferencesUtil.getLong(this, ctx, key, 0L);
    }

    public void putBoolean(String key, boolean value) {
        PreferencesUtil.putBoolean(this, ctx, key, value);
    }

    public boolean getBoolean(String key) {
        return PreferencesUtil.getBoolean(this, ctx, key, false);
    }
}
