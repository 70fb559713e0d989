/*
 * One node of the address tree, with no setters: Gson fills code, name and children from JSON keys
 * with those names.
 */
package com.selrovex.frame.util.pickeraddr.bean;

import java.util.List;

/**
 * 一个省/市/区：行政区划代码、名称和下级
 */
public class AddrBean {
    private String code;
    private String name;
    private List<AddrBean> children;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<AddrBean> getChildren() {
        return children;
    }
}
