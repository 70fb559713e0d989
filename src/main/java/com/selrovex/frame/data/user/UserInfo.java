/*
 * Represents one user account: login name and password, real-name fields, id number, gesture and
 * fingerprint settings, device and key. Most setters add the field's name to UpdateColumns once,
 * but the list starts null, so tracking begins only after clearUpdateColumns() or
 * setUpdateColumns() supplies a list. equals and hashCode both rely only on getUserID(), and
 * clone() makes a shallow copy.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Serializable,Cloneable{
    private String UserID;
    private String LoginId;
    private String LoginPwd;
    private String RealName;
    private String IDCardTypeName;
    private String IDNo;
    private Integer RealNameAuthStatus;
    private String Phone;
    private String GesturesPwd;
    private Integer CanGestureLogin;
    private Integer IsFingerprintLogin;
    private String LoginDevice;
    private String APPKey;

    //修改了哪些内容提交修改，只提交最简参数
    private List<String> UpdateColumns;


    @Override
    public UserInfo clone() {
        UserInfo o = null;
        try {
            // super.clone copies fields one by one, so the copy shares the same UpdateColumns list
            // object as the original, and a change recorded on either shows up in both.
            o = (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only when Cloneable is missing; this class implements it,
            // so the null fallback is not reached.
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        UserInfo other = (UserInfo) o;
        // Two users are equal when their user ids match after StringUtil.toString, and no other
        // field counts, so objects differing only in phone or password are equal.
        if (!getUserID().equals(other.getUserID()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same id string that equals compares, so a HashSet holds one entry per user
        // id.
        return getUserID().hashCode();
    }

    public void setPhone(String Phone) {
        if (UpdateColumns != null && !UpdateColumns.contains("Phone"))
            UpdateColumns.add("Phone");
        this.Phone = Phone;
    }

    public String getPhone() {
        return StringUtil.toString(Phone);
    }

    public void setRealName(String RealName) {
        if (UpdateColumns != null && !UpdateColumns.contains("RealName"))
            UpdateColumns.add("RealName");
        this.RealName = RealName;
    }

    public String getRealName() {
        return StringUtil.toString(RealName);
    }

    public void setRealNameAuthStatus(Integer RealNameAuthStatus) {
        if (UpdateColumns != null && !UpdateColumns.contains("RealNameAuthStatus"))
            UpdateColumns.add("RealNameAuthStatus");
        this.RealNameAuthStatus = RealNameAuthStatus;
    }

    public Integer getRealNameAuthStatus() {
        return StringUtil.toInt(RealNameAuthStatus);
    }

    public void setLoginId(String LoginId) {
        if (UpdateColumns != null && !UpdateColumns.contains("LoginId"))
            UpdateColumns.add("LoginId");
        this.LoginId = LoginId;
    }

    public String getLoginId() {
        return StringUtil.toString(LoginId);
    }

    public void setLoginPwd(String LoginPwd) {
        if (UpdateColumns != null && !UpdateColumns.contains("LoginPwd"))
            UpdateColumns.add("LoginPwd");
        this.LoginPwd = LoginPwd;
    }

    public String getLoginPwd() {
        return StringUtil.toString(LoginPwd);
    }

    public void setIsFingerprintLogin(Integer IsFingerprintLogin) {
        // This setter assigns without adding "IsFingerprintLogin" to UpdateColumns, so a change
        // made here does not appear among the recorded names.
        this.IsFingerprintLogin = IsFingerprintLogin;
    }

    public Integer getIsFingerprintLogin() {
        return StringUtil.toInt(IsFingerprintLogin);
    }

    public void setCanGestureLogin(Integer CanGestureLogin) {
        if (UpdateColumns != null && !UpdateColumns.contains("CanGestureLogin"))
            UpdateColumns.add("CanGestureLogin");
        this.CanGestureLogin = CanGestureLogin;
    }

    public Integer getCanGestureLogin() {
        return StringUtil.toInt(CanGestureLogin);
    }

    public void setGesturesPwd(String GesturesPwd) {
        if (UpdateColumns != null && !UpdateColumns.contains("GesturesPwd"))
            UpdateColumns.add("GesturesPwd");
        this.GesturesPwd = GesturesPwd;
    }

    public String getGesturesPwd() {
        return StringUtil.toString(GesturesPwd);
    }

    public void setUserID(String UserID) {
        if (UpdateColumns != null && !UpdateColumns.contains("UserID"))
            UpdateColumns.add("UserID");
        this.UserID = UserID;
    }

    public String getUserID() {
        return StringUtil.toString(UserID);
    }

    public void setIDCardTypeName(String IDCardTypeName) {
        if (UpdateColumns != null && !UpdateColumns.contains("IDCardTypeName"))
            UpdateColumns.add("IDCardTypeName");
        this.IDCardTypeName = IDCardTypeName;
    }

    public String getIDCardTypeName() {
        return StringUtil.toString(IDCardTypeName);
    }

    public void setIDNo(String IDNo) {
        if (UpdateColumns != null && !UpdateColumns.contains("IDNo"))
            UpdateColumns.add("IDNo");
        this.IDNo = IDNo;
    }

    public String getIDNo() {
        return StringUtil.toString(IDNo);
    }

    public void setLoginDevice(String LoginDevice) {
        if (UpdateColumns != null && !UpdateColumns.contains("LoginDevice"))
            UpdateColumns.add("LoginDevice");
        this.LoginDevice = LoginDevice;
    }

    public String getLoginDevice() {
        return StringUtil.toString(LoginDevice);
    }

    public void setAPPKey(String APPKey) {
        if (UpdateColumns != null && !UpdateColumns.contains("APPKey"))
            UpdateColumns.add("APPKey");
        this.APPKey = APPKey;
    }

    public String getAPPKey() {
        return StringUtil.toString(APPKey);
    }

    public void setUpdateColumns(List<String> UpdateColumns) {
        // Stores the caller's list itself, so later setters append to that list and the caller
        // sees the names appear in it.
        this.UpdateColumns = UpdateColumns;
    }

    public List<String> getUpdateColumns() {
        return UpdateColumns;
    }

    public void clearUpdateColumns() {
        // Empties the existing list in place when there is one, which also empties it for any
        // clone sharing it. Otherwise it creates a new list, which switches tracking on.
        if (UpdateColumns == null)
            UpdateColumns = new ArrayList<>();
        else
            UpdateColumns.clear();
    }
}
