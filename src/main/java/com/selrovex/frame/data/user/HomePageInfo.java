/*
 * Holds the lists that make up a home-page layout: main icons, helper icons, articles and
 * type-grouped link sets. Each getter creates and stores an empty list when its field is null, so
 * getters never return null and items added through them persist in the object. A setter given
 * null resets that field, and the next get replaces it with a new empty list.
 */
package com.selrovex.frame.data.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageInfo implements Serializable {
    private List<HomePageModel> Main_List;//主要图标
    private List<HomePageModel> Helper_List;//辅助图标
    private List<HomePageModel> Article_List;//文章列表
    private List<APPIndex> APPIndex_List;//首页按类型分组的链接

    public List<HomePageModel> getMain_List() {
        if (Main_List == null)
            Main_List = new ArrayList<>();
        return Main_List;
    }

    public void setMain_List(List<HomePageModel> main_List) {
        Main_List = main_List;
    }

    public List<HomePageModel> getHelper_List() {
        if (Helper_List == null)
            Helper_List = new ArrayList<>();
        return Helper_List;
    }

    public void setHelper_List(List<HomePageModel> helper_List) {
        Helper_List = helper_List;
    }

    public List<HomePageModel> getArticle_List() {
        if (Article_List == null)
            Article_List = new ArrayList<>();
        return Article_List;
    }

    public void setArticle_List(List<HomePageModel> article_List) {
        Article_List = article_List;
    }

    public List<APPIndex> getAPPIndex_List() {
        if (APPIndex_List == null)
            APPIndex_List = new ArrayList<>();
        return APPIndex_List;
    }

    public void setAPPIndex_List(List<APPIndex> APPIndex_List) {
        this.APPIndex_List = APPIndex_List;
    }
}
