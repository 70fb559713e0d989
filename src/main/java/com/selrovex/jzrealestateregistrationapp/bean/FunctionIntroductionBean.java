/*
 * Holds one entry of the introduction list, made of a title, a time and its content lines,
 * readable through getters only.
 */
package com.selrovex.jzrealestateregistrationapp.bean;

import java.util.List;

/**
 * 功能介绍（版本更新记录），来自 assets/versions_history_data.json
 */
public class FunctionIntroductionBean {
    private String title;
    private String time;
    private List<String> contentList;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public List<String> getContentList() {
        return contentList;
    }
}
