/*
 * Carries a version and configuration record: template code, message flag, site URLs, update type,
 * link and notes, a company list and home link settings. Every field setter also records that
 * field's name in UpdateColumns, so after clearUpdateColumns() a caller can see which fields were
 * set since. Most getters pass values through StringUtil, and getCompanyInfoList creates its list
 * on first access.
 */
package com.selrovex.frame.data;

import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VersionInfo implements Serializable{
    private String LouyTemplateCode;
    private String IsMess;
    private String APISiteUrl;
    private String MobileSiteUrl;
    private String Version;
    private Integer UpdateType;
    private String UpdateLink;
    private String Instructions;
    private List<CompanyInfo> CompanyInfoList;
    private String HomeLinkDisplaySetting;

    /**
     * Starts as an empty list, so tracking is on from construction. Passing null to
     * setUpdateColumns turns it off, because each setter checks for null first; clearUpdateColumns
     * turns it back on.
     */
    private List<String> UpdateColumns = new ArrayList<>();

    public void setLouyTemplateCode(String LouyTemplateCode) {
        // The contains check keeps each name once: setVersion("1") then setVersion("2") leaves a
        // single "Version" entry. Recorded names match the field names exactly.
        if (UpdateColumns != null && !UpdateColumns.contains("LouyTemplateCode"))
            UpdateColumns.add("LouyTemplateCode");
        this.LouyTemplateCode = LouyTemplateCode;
    }

    public String getLouyTemplateCode() {
        return LouyTemplateCode;
    }


    public void setIsMess(String IsMess) {
        if (UpdateColumns != null && !UpdateColumns.contains("IsMess"))
            UpdateColumns.add("IsMess");
        this.IsMess = IsMess;
    }

    public String getIsMess() {
        return IsMess;
    }

    public void setVersion(String Version) {
        if (UpdateColumns != null && !UpdateColumns.contains("Version"))
            UpdateColumns.add("Version");
        this.Version = Version;
    }

    public String getVersion() {
        return StringUtil.toString(Version);
    }

    public void setUpdateType(Integer UpdateType) {
        if (UpdateColumns != null && !UpdateColumns.contains("UpdateType"))
            UpdateColumns.add("UpdateType");
        this.UpdateType = UpdateType;
    }

    public Integer getUpdateType() {
        return StringUtil.toInt(UpdateType);
    }

    public void setInstructions(String Instructions) {
        if (UpdateColumns != null && !UpdateColumns.contains("Instructions"))
            UpdateColumns.add("Instructions");
        this.Instructions = Instructions;
    }

    public String getInstructions() {
        return StringUtil.toString(Instructions);
    }

    public void setUpdateLink(String UpdateLink) {
        if (UpdateColumns != null && !UpdateColumns.contains("UpdateLink"))
            UpdateColumns.add("UpdateLink");
        this.UpdateLink = UpdateLink;
    }

    public String getUpdateLink() {
        return StringUtil.toString(UpdateLink);
    }

    public void setAPISiteUrl(String APISiteUrl) {
        if (UpdateColumns != null && !UpdateColumns.contains("APISiteUrl"))
            UpdateColumns.add("APISiteUrl");
        this.APISiteUrl = APISiteUrl;
    }

    public String getAPISiteUrl() {
        // Trims surrounding whitespace, so a value with stray spaces or a trailing newline comes
        // back without them; no other getter here trims.
        return StringUtil.toString(APISiteUrl).trim();
    }

    public void setMobileSiteUrl(String MobileSiteUrl) {
        if (UpdateColumns != null && !UpdateColumns.contains("MobileSiteUrl"))
            UpdateColumns.add("MobileSiteUrl");
        this.MobileSiteUrl = MobileSiteUrl;
    }

    public String getMobileSiteUrl() {
        return StringUtil.toString(MobileSiteUrl);
    }

    public void setHomeLinkDisplaySetting(String HomeLinkDisplaySetting) {
        if (UpdateColumns != null && !UpdateColumns.contains("HomeLinkDisplaySetting"))
            UpdateColumns.add("HomeLinkDisplaySetting");
        this.HomeLinkDisplaySetting = HomeLinkDisplaySetting;
    }

    public String getHomeLinkDisplaySetting() {
        return StringUtil.toString(HomeLinkDisplaySetting);
    }

    public void setCompanyInfoList(List<CompanyInfo> CompanyInfoList) {
        if (UpdateColumns != null && !UpdateColumns.contains("CompanyInfoList"))
            UpdateColumns.add("CompanyInfoList");
        this.CompanyInfoList = CompanyInfoList;
    }

    public List<CompanyInfo> getCompanyInfoList() {
        // Builds and stores an empty list on first access so the caller can add to it. Such
        // additions go straight into the field without recording "CompanyInfoList" in
        // UpdateColumns.
        if (CompanyInfoList == null)
            CompanyInfoList = new ArrayList<>();
        return CompanyInfoList;
    }

    public void setUpdateColumns(List<String> UpdateColumns) {
        this.UpdateColumns = UpdateColumns;
    }

    public List<String> getUpdateColumns() {
        // Returns the live list, not a copy, so changes the caller makes to it also change what
        // later setters check against.
        return UpdateColumns;
    }

    public void clearUpdateColumns() {
        // Empties the existing list in place when there is one, so a reference obtained earlier
        // from getUpdateColumns is emptied too.
        if (UpdateColumns == null)
            UpdateColumns = new ArrayList<>();
        else
            UpdateColumns.clear();
    }
}
