/*
 * Holds one company entry (id, full name, short name and site code) as a serializable bean. Every
 * getter passes its field through StringUtil.toString, and every setter assigns directly with no
 * change tracking. VersionInfo keeps a list of these.
 */
package com.selrovex.frame.data.user;

import com.selrovex.frame.util.StringUtil;

import java.io.Serializable;

public class CompanyInfo implements Serializable{
    private String CompanyID;
    private String CompanyName;
    private String CompanyShortName;
    private String SiteCode;

    public String getCompanyID() {
        return StringUtil.toString(CompanyID);
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public String getCompanyName() {
        return StringUtil.toString(CompanyName);
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getCompanyShortName() {
        return StringUtil.toString(CompanyShortName);
    }

    public void setCompanyShortName(String companyShortName) {
        CompanyShortName = companyShortName;
    }

    public String getSiteCode() {
        return StringUtil.toString(SiteCode);
    }

    public void setSiteCode(String siteCode) {
        SiteCode = siteCode;
    }

}
