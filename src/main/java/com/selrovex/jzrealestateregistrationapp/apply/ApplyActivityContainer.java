package com.selrovex.jzrealestateregistrationapp.apply;

import android.app.Activity;

import java.util.List;

/**
 * 登录流程页面的容器：打开新的登录页面前，关闭之前记录的登录页面，保证只留一个。
 */
public class ApplyActivityContainer {

    /**
     * 待关闭的登录页面。为null时由调用方创建列表。
     */
    public static List<Activity> willClearAct;
}
