/*
 * Describes one home-page entry: ids, type codes, link name, display name, link address, picture
 * address, order index, remark and an attached list of ArticleInfo. Getters pass values through
 * StringUtil except getLinkName, which returns the raw field, and getArticleInfoList, which
 * creates its list on first use.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageModel implements Serializable {
    private String ID;
    private String APPTypeCode;
    private String LinkType;
    private String LinkName;//用于方法中对应的类型进行判断
    private String DisplayLinkName;//用于界面显示
    private String LinkAddr;
    private String PictureUrl;
    /**
     * The order index is stored as a String, so sorting entries by it as text puts "10" before
     * "9"; numeric order needs a parse.
     */
    private String OrderIndex;
    private String Remark;
    private List<ArticleInfo> ArticleInfoList;

    public String getID() {
        return StringUtil.toString(ID);
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAPPTypeCode() {
        return StringUtil.toString(APPTypeCode);
    }

    public void setAPPTypeCode(String APPTypeCode) {
        this.APPTypeCode = APPTypeCode;
    }

    public String getLinkType() {
        return StringUtil.toString(LinkType);
    }

    public void setLinkType(String LinkType) {
        this.LinkType = LinkType;
    }

    public String getLinkName() {
        // Returns the field as stored, so an entry with no name yields null, and calling a method
        // on the result would throw.
        return LinkName;
    }

    public void setLinkName(String linkName) {
        LinkName = linkName;
    }

    public String getDisplayLinkName() {
        return StringUtil.toString(DisplayLinkName);
    }

    public void setDisplayLinkName(String DisplayLinkName) {
        this.DisplayLinkName = DisplayLinkName;
    }

    public String getLinkAddr() {
        return StringUtil.toString(LinkAddr);
    }

    public void setLinkAddr(String LinkAddr) {
        this.LinkAddr = LinkAddr;
    }

    public String getPictureUrl() {
        return StringUtil.toString(PictureUrl);
    }

    public void setPictureUrl(String PictureUrl) {
        this.PictureUrl = PictureUrl;
    }

    public String getOrderIndex() {
        return StringUtil.toString(OrderIndex);
    }

    public void setOrderIndex(String OrderIndex) {
        this.OrderIndex = OrderIndex;
    }

    public String getRemark() {
        return StringUtil.toString(Remark);
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public List<ArticleInfo> getArticleInfoList() {
        // The lazily created list is stored back in the field, so articles added through the
        // returned list stay with this entry.
        if (ArticleInfoList == null)
            ArticleInfoList = new ArrayList<>();
        return ArticleInfoList;
    }

    public void setArticleInfoList(List<ArticleInfo> ArticleInfoList) {
        this.ArticleInfoList = ArticleInfoList;
    }
}
