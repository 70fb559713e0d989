/*
 * Holds paging state for a list: current page starting at 1, page size defaulting to 10, and a
 * total record count, each with a plain getter and setter, and Serializable for Java
 * serialization.
 */
package com.selrovex.frame.bean;

import java.io.Serializable;

public class PageBean implements Serializable {

    private int CurPage=1;//当前页
    private int PageSize = 10;//每页显示数量
    private int TotalRecords;//总数量

    public int getCurPage() {
        return CurPage;
    }

    public void setCurPage(int curPage) {
        CurPage = curPage;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getTotalRecords() {
        return TotalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        TotalRecords = totalRecords;
    }
}
