/*
 * Serializable holder for one article entry: id, announcement type, title, content, last issue
 * date as text, hit count as text, thumbnail address and link address. Each getter except
 * getLinkAddr passes its field through StringUtil.toString, and the setters store values as given.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;

public class ArticleInfo implements Serializable {

    private String ArticleID;
    private String PublicAnnouncementType;
    private String Title;
    private String ContentStr;
    private String LastIssueDateString;
    /**
     * The hit count is kept as a String, so any arithmetic or numeric ordering on it needs a parse
     * by the caller.
     */
    private String HitCount;
    private String ThumbnailUrl;
    private String LinkAddr;

    public String getArticleID() {
        return StringUtil.toString(ArticleID);
    }

    public void setArticleID(String ArticleID) {
        this.ArticleID = ArticleID;
    }

    public String getPublicAnnouncementType() {
        return StringUtil.toString(PublicAnnouncementType);
    }

    public void setPublicAnnouncementType(String PublicAnnouncementType) {
        this.PublicAnnouncementType = PublicAnnouncementType;
    }

    public String getTitle() {
        return StringUtil.toString(Title);
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getContentStr() {
        return StringUtil.toString(ContentStr);
    }

    public void setContentStr(String ContentStr) {
        this.ContentStr = ContentStr;
    }

    public String getLastIssueDateString() {
        return StringUtil.toString(LastIssueDateString);
    }

    public void setLastIssueDateString(String LastIssueDateString) {
        this.LastIssueDateString = LastIssueDateString;
    }

    public String getHitCount() {
        return StringUtil.toString(HitCount);
    }

    public void setHitCount(String HitCount) {
        this.HitCount = HitCount;
    }

    public String getThumbnailUrl() {
        return StringUtil.toString(ThumbnailUrl);
    }

    public void setThumbnailUrl(String ThumbnailUrl) {
        this.ThumbnailUrl = ThumbnailUrl;
    }

    public String getLinkAddr() {
        // Returns the raw field, unlike the other getters, so a link that was never set comes back
        // as null and callers must check for it.
        return LinkAddr;
    }

    public void setLinkAddr(String linkAddr) {
        LinkAddr = linkAddr;
    }
}
