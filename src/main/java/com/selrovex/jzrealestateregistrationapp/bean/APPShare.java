/*
 * Holds four strings (a title, an image URL, a URL and a description), each behind a plain getter
 * and setter. Because the class implements Serializable, an instance can be passed wherever Java
 * serialization or a Serializable extra is accepted.
 */
package com.selrovex.jzrealestateregistrationapp.bean;

import java.io.Serializable;

public class APPShare implements Serializable {
    private String Title;
    private String ImageUrl;
    private String Url;
    private String Desc;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }
}
