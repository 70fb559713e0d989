/*
 * Chooses and opens the login screen for the remembered user. Each jump method sends the user's
 * phone to GetAPPLoginConfig, parses the "PV" value of the first returned row into a UserInfo and
 * stores it as WhawkApplication.userInfoSave.userTemp, with login id, fingerprint flag and device
 * copied from the local record. If the server returns no user, local Hawk storage is wiped except
 * for the last company info and the plain login screen opens. Otherwise fingerprint login is
 * switched off for all remembered users whenever fingerprints are unsupported or have changed, and
 * then the fingerprint, gesture or logged-in screen opens. jumpLoginForResult launches these
 * screens for result from a fragment or activity, and updateFingerprints refreshes the cached
 * enrolled-fingerprint snapshot.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.GestureLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginedActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.finger.CipherHelper;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintUtil;

import java.util.List;
import java.util.Map;

/**
 * 跳转准备
 */

public class JumpActivityPrepareUtil {
    /**
     * Lazily created shared instance; the class has no fields of its own, so every method works
     * only on WhawkApplication's shared objects and Hawk storage.
     */
    public static JumpActivityPrepareUtil util;

    /**
     * Not synchronized; a race could create two instances, but with no instance state they behave
     * identically.
     */
    public static JumpActivityPrepareUtil getInstance() {
        if (util == null) {
            util = new JumpActivityPrepareUtil();
        }
        return util;
    }

    public void jumpLogin(final BaseActivity baseActivity) {
        // With no saved user id there is nothing to ask the server about, so userTemp is reset to
        // a blank user and the login screen opens at once.
        if (StringUtil.isEmpty(WhawkApplication.application.lastLoginUser.getUserID())) {
            WhawkApplication.userInfoSave.userTemp = new UserInfo();
            baseActivity.jump2Activity(LoginActivity.class);
        } else {
            new JsonRequest(baseActivity, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @Override
                public void onSuccess(List<Map<String, Object>> json) {
                    // Only row 0 is read, so an empty result list throws here; a null parse result
                    // is taken to mean the account no longer exists.
                    UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(json.get(0).get("PV")), new TypeToken<UserInfo>() {
                    });
                    if (userInfo == null) {
                        // The company info is deep-copied before Hawk.clear wipes storage;
                        // initHawk and loadLocalData then reload the application fields, and the
                        // copy is written back only if it has a company id.
                        CompanyInfo companyInfo = CommonUtil.deepCopy(WhawkApplication.application.lastCompanyInfo);
                        Hawk.clear();
                        WhawkApplication.application.initHawk();
                        WhawkApplication.application.loadLocalData();
                        if (StringUtil.isNotEmpty(companyInfo.getCompanyID())) {
                            Hawk.put("lastCompanyInfo", companyInfo);
                            WhawkApplication.application.lastCompanyInfo = companyInfo;
                        }
                        Toasty.error("该账号不存在！");
                        WhawkApplication.userInfoSave.userTemp = new UserInfo();
                        baseActivity.jump2Activity(LoginActivity.class);
                        return;
                    }
                    // The server record becomes userTemp, but login id, fingerprint flag and login
                    // device are kept from the local last user.
                    WhawkApplication.userInfoSave.userTemp = userInfo;
                    WhawkApplication.userInfoSave.userTemp.setLoginId(WhawkApplication.application.lastLoginUser.getLoginId());
                    WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(WhawkApplication.application.lastLoginUser.getIsFingerprintLogin());
                    WhawkApplication.userInfoSave.userTemp.setLoginDevice(WhawkApplication.application.lastLoginUser.getLoginDevice());

                    FingerprintCore2 fingerprintCore2 = new FingerprintCore2(baseActivity, false, null);
                    // When fingerprints are supported and unchanged, nothing is altered; when they
                    // are unsupported or fingerprintChange reports true, the else branch switches
                    // fingerprint login off.
                    if (fingerprintCore2.isSupport() && !FingerprintUtil.fingerprintChange(baseActivity)) {

                    } else {
                        // The enrolled set is re-captured only on supporting hardware, so the next
                        // fingerprintChange check compares against the current fingerprints.
                        if (fingerprintCore2.isSupport())
                            JumpActivityPrepareUtil.getInstance().updateFingerprints(baseActivity);
                        WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(0);
                        WhawkApplication.application.lastLoginUser.setIsFingerprintLogin(0);
                        // Removing and reinserting at index 0 moves the last user to the front of
                        // the history; if remove finds no match, the user is simply added first.
                        WhawkApplication.application.historyLoginUsers.remove(WhawkApplication.application.lastLoginUser);
                        WhawkApplication.application.historyLoginUsers.add(0, WhawkApplication.application.lastLoginUser);
                        // The flag is cleared for every remembered user, not only the current one,
                        // and both lists are then written to Hawk so the change survives a
                        // restart.
                        for (UserInfo historyLoginUser : WhawkApplication.application.historyLoginUsers) {
                            historyLoginUser.setIsFingerprintLogin(0);
                        }
                        Hawk.put("lastLoginUser", WhawkApplication.application.lastLoginUser);
                        Hawk.put("historyLoginUsers", WhawkApplication.application.historyLoginUsers);
                    }
                    // This reads lastLoginUser's flag, which the else branch has just zeroed, so
                    // the fingerprint screen opens only when fingerprints are supported, unchanged
                    // and the stored flag is 1. For gestures, a canGestureLogin value of 1 opens
                    // the gesture screen, 0 opens the logged-in screen, and any other value opens
                    // nothing.
                    if (StringUtil.toInt(WhawkApplication.application.lastLoginUser.getIsFingerprintLogin()) == 1) {
                        FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                        baseActivity.jump2Activity(FingerprintLoginActivity.class);
                    } else {
                        if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 1) {
                            baseActivity.jump2Activity(GestureLoginActivity.class);
                        } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 0) {
                            baseActivity.jump2Activity(LoginedActivity.class);
                        }
                    }
                }

                @Override
                public void onTimeout() {
                    // On timeout nothing is reset: a clone of the last user becomes userTemp and
                    // the plain login screen opens.
                    WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
                    baseActivity.jump2Activity(LoginActivity.class);
                }
            }).request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPLoginConfig", "phone", WhawkApplication.application.lastLoginUser.getPhone(), "note", "");
        }
    }

    /**
     * Same flow as jumpLogin, except that phone, login id, fingerprint flag and device come from
     * the passed user, and the fingerprint-screen choice reads that user's flag instead of the
     * application's last user. The fingerprint reset still writes to the application's
     * lastLoginUser and history.
     */
    public void jumpLoginFromAccountChange(final BaseActivity baseActivity, final UserInfo lastLoginUser) {
        new JsonRequest(baseActivity, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> json) {
                UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(json.get(0).get("PV")), new TypeToken<UserInfo>() {
                });
                if (userInfo == null) {
                    CompanyInfo companyInfo = CommonUtil.deepCopy(WhawkApplication.application.lastCompanyInfo);
                    Hawk.clear();
                    WhawkApplication.application.initHawk();
                    WhawkApplication.application.loadLocalData();
                    if (StringUtil.isNotEmpty(companyInfo.getCompanyID())) {
                        Hawk.put("lastCompanyInfo", companyInfo);
                        WhawkApplication.application.lastCompanyInfo = companyInfo;
                    }
                    Toasty.error("该账号不存在！");
                    WhawkApplication.userInfoSave.userTemp = new UserInfo();
                    baseActivity.jump2Activity(LoginActivity.class);
                    return;
                }
                WhawkApplication.userInfoSave.userTemp = userInfo;
                WhawkApplication.userInfoSave.userTemp.setLoginId(StringUtil.toString(lastLoginUser.getLoginId()));
                WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(lastLoginUser.getIsFingerprintLogin());
                WhawkApplication.userInfoSave.userTemp.setLoginDevice(lastLoginUser.getLoginDevice());

                FingerprintCore2 fingerprintCore2 = new FingerprintCore2(baseActivity, false, null);
                if (fingerprintCore2.isSupport() && !FingerprintUtil.fingerprintChange(baseActivity)) {

                } else {
                    if (fingerprintCore2.isSupport())
                        JumpActivityPrepareUtil.getInstance().updateFingerprints(baseActivity);
                    WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(0);
                    WhawkApplication.application.lastLoginUser.setIsFingerprintLogin(0);
                    WhawkApplication.application.historyLoginUsers.remove(WhawkApplication.application.lastLoginUser);
                    WhawkApplication.application.historyLoginUsers.add(0, WhawkApplication.application.lastLoginUser);
                    for (UserInfo historyLoginUser : WhawkApplication.application.historyLoginUsers) {
                        historyLoginUser.setIsFingerprintLogin(0);
                    }
                    Hawk.put("lastLoginUser", WhawkApplication.application.lastLoginUser);
                    Hawk.put("historyLoginUsers", WhawkApplication.application.historyLoginUsers);
                }
                // When lastLoginUser is the same object as the application's last user, the
                // zeroing above also applies to this check; otherwise the passed flag is used as
                // it arrived.
                if (StringUtil.toInt(lastLoginUser.getIsFingerprintLogin()) == 1) {
                    FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                    baseActivity.jump2Activity(FingerprintLoginActivity.class);
                } else {
                    if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 1) {
                        baseActivity.jump2Activity(GestureLoginActivity.class);
                    } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 0) {
                        baseActivity.jump2Activity(LoginedActivity.class);
                    }
                }
                // isAccountChangePrepare is set after a screen has been chosen and on timeout, but
                // not on the not-found path, which returns earlier.
                WhawkApplication.userInfoSave.isAccountChangePrepare = true;
            }

            @Override
            public void onTimeout() {
                WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
                baseActivity.jump2Activity(LoginActivity.class);
                WhawkApplication.userInfoSave.isAccountChangePrepare = true;
            }
        }).request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPLoginConfig", "phone", StringUtil.toString(lastLoginUser.getPhone()), "note", "");
    }

    /**
     * 准备跳转登录，用于fragment里面
     *
     * @param baseActivity
     */
    public void jumpLoginForResult(final BaseActivity baseActivity, final Fragment fragment) {
        // When "isGranted" is false in userInfoSave, the server call is skipped entirely and the
        // plain login screen opens for result, with userTemp blanked.
        if (!baseActivity.userInfoSave.getBoolean("isGranted")) {
            WhawkApplication.userInfoSave.userTemp = new UserInfo();
            // With a fragment, the screen is launched only if the fragment is attached, because a
            // detached fragment's startActivityForResult throws; a detached fragment therefore
            // opens nothing. Without a fragment, the activity launches it. Request code 1000 is
            // used on every path, so the caller's onActivityResult sees the same code whichever
            // screen returns.
            if (fragment != null) {
                if (fragment.isAdded()) {
                    fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class),
                            1000);
                }
            } else {
                baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class),
                        1000);
            }
            return;
        }
        // From here on, the logic matches jumpLogin, with every jump made for result through the
        // fragment-or-activity choice.
        if (StringUtil.isEmpty(WhawkApplication.application.lastLoginUser.getUserID())) {
            WhawkApplication.userInfoSave.userTemp = new UserInfo();
            if (fragment != null) {
                if (fragment.isAdded()) {
                    fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class),
                            1000);
                }
            } else {
                baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class),
                        1000);
            }
        } else {
            new JsonRequest(baseActivity, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                @Override
                public void onSuccess(List<Map<String, Object>> json) {
                    // Same parsing as jumpLogin: the first row's "PV" value is parsed, and a null
                    // result triggers the storage reset and the login screen.
                    UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(json.get(0).get("PV")), new TypeToken<UserInfo>() {
                    });
                    if (userInfo == null) {
                        CompanyInfo companyInfo = CommonUtil.deepCopy(WhawkApplication.application.lastCompanyInfo);
                        Hawk.clear();
                        WhawkApplication.application.initHawk();
                        WhawkApplication.application.loadLocalData();
                        if (StringUtil.isNotEmpty(companyInfo.getCompanyID())) {
                            Hawk.put("lastCompanyInfo", companyInfo);
                            WhawkApplication.application.lastCompanyInfo = companyInfo;
                        }
                        Toasty.error("该账号不存在！");
                        WhawkApplication.userInfoSave.userTemp = new UserInfo();
                        if (fragment != null) {
                            if (fragment.isAdded()) {
                                fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class),
                                        1000);
                            }
                        } else {
                            baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class),
                                    1000);
                        }
                        return;
                    }
                    WhawkApplication.userInfoSave.userTemp = userInfo;
                    WhawkApplication.userInfoSave.userTemp.setLoginId(WhawkApplication.application.lastLoginUser.getLoginId());
                    WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(WhawkApplication.application.lastLoginUser.getIsFingerprintLogin());
                    WhawkApplication.userInfoSave.userTemp.setLoginDevice(WhawkApplication.application.lastLoginUser.getLoginDevice());

                    // The fingerprint check and reset are identical to jumpLogin's, so they must
                    // be changed together in all three methods.
                    FingerprintCore2 fingerprintCore2 = new FingerprintCore2(baseActivity, false, null);
                    if (fingerprintCore2.isSupport() && !FingerprintUtil.fingerprintChange(baseActivity)) {

                    } else {
                        if (fingerprintCore2.isSupport())
                            JumpActivityPrepareUtil.getInstance().updateFingerprints(baseActivity);
                        WhawkApplication.userInfoSave.userTemp.setIsFingerprintLogin(0);
                        WhawkApplication.application.lastLoginUser.setIsFingerprintLogin(0);
                        WhawkApplication.application.historyLoginUsers.remove(WhawkApplication.application.lastLoginUser);
                        WhawkApplication.application.historyLoginUsers.add(0, WhawkApplication.application.lastLoginUser);
                        for (UserInfo historyLoginUser : WhawkApplication.application.historyLoginUsers) {
                            historyLoginUser.setIsFingerprintLogin(0);
                        }
                        Hawk.put("lastLoginUser", WhawkApplication.application.lastLoginUser);
                        Hawk.put("historyLoginUsers", WhawkApplication.application.historyLoginUsers);
                    }
                    // As in jumpLogin, the fingerprint screen opens only if the flag survived the
                    // reset above; FingerprintLoginActivity's static login type is set first so
                    // that screen knows it is handling a login.
                    if (StringUtil.toInt(WhawkApplication.application.lastLoginUser.getIsFingerprintLogin()) == 1) {
                        FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                        if (fragment != null) {
                            if (fragment.isAdded()) {
                                fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), FingerprintLoginActivity.class),
                                        1000);
                            }
                        } else {
                            baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), FingerprintLoginActivity.class),
                                    1000);
                        }
                    } else {
                        if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 1) {
                            if (fragment != null) {
                                if (fragment.isAdded()) {
                                    fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), GestureLoginActivity.class),
                                            1000);
                                }
                            } else {
                                baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), GestureLoginActivity.class),
                                        1000);
                            }
                        } else if (StringUtil.toInt(userInfo.getCanGestureLogin()) == 0) {
                            if (fragment != null) {
                                if (fragment.isAdded()) {
                                    fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginedActivity.class),
                                            1000);
                                }
                            } else {
                                baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginedActivity.class),
                                        1000);
                            }
                        }
                    }
                }

                @Override
                public void onTimeout() {
                    // On timeout the last user is cloned into userTemp and the plain login screen
                    // opens for result, with no storage reset.
                    WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
                    if (fragment != null) {
                        if (fragment.isAdded()) {
                            fragment.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class),
                                    1000);
                        }
                    } else {
                        baseActivity.startActivityForResult(new Intent(baseActivity.getApplicationContext(), LoginActivity.class),
                                1000);
                    }
                }
            }).request("OnLineServiceMS_BLL.APPAPIBLL.GetAPPLoginConfig", "phone", WhawkApplication.application.lastLoginUser.getPhone(), "note", "");
        }
    }

    /**
     * On Android M and later, when the device supports fingerprints or has some enrolled and
     * printEnrolledFingerprints returns null, the cipher key is recreated. The current enrolled
     * set is then cached and persisted; a null set leaves the previous cache untouched.
     */
    public void updateFingerprints(BaseActivity baseActivity) {
        FingerprintCore2 fingerprintCore = new FingerprintCore2(baseActivity, false, null);
        if ((fingerprintCore.isSupport() || fingerprintCore.isHasEnrolledFingerprints()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintCore.printEnrolledFingerprints() == null) {
                // 重新生成秘钥
                CipherHelper.getInstance().createKey(baseActivity, true);
            }
        }
        List<Map<String, Object>> allEnrolledFingerprints = FingerprintUtil.getAllEnrolledFingerprints(baseActivity);
        if (allEnrolledFingerprints != null) {
            // 保存最新的指纹流
            WhawkApplication.application.fingerprints.clear();
            WhawkApplication.application.fingerprints = allEnrolledFingerprints;
            // The snapshot is persisted under "fingerprints" so it is available after a restart.
            Hawk.put("fingerprints", WhawkApplication.application.fingerprints);
        }
    }

}
