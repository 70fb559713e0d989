/*
 * Groups home-page links under one type string. getType passes the value through StringUtil, and
 * getAPPIndexLink_List creates and stores an empty list on first call, so callers can iterate or
 * add to it without a null check.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class APPIndex implements Serializable {

    private String Type;
    private List<HomePageModel> APPIndexLink_List;

    public String getType() {
        return StringUtil.toString(Type);
    }

    public void setType(String type) {
        this.Type = type;
    }

    public List<HomePageModel> getAPPIndexLink_List() {
        if (APPIndexLink_List == null)
            APPIndexLink_List = new ArrayList<>();
        return APPIndexLink_List;
    }

    public void setAPPIndexLink_List(List<HomePageModel> APPIndexLink_List) {
        this.APPIndexLink_List = APPIndexLink_List;
    }
}
