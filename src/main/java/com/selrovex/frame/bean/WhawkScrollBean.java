/*
 * Holds one page of rows as maps along with its paging info, exposed read-only through two
 * getters.
 */
package com.selrovex.frame.bean;

import java.util.List;
import java.util.Map;

/**
 * 分页列表的返回：{"result":[{...}],"page":{"CurPage":1,"PageSize":10,"TotalRecords":25}}
 */
public class WhawkScrollBean {
	private List<Map<String, Object>> result;//当前页的数据
	private PageBean page;//分页信息，没有时为null

	public List<Map<String, Object>> getResult() {
		return result;
	}

	public PageBean getPage() {
		return page;
	}
}
