package com.yf.smart.weloopx.core.model.entity;

/** One banner of the sport tab: its picture and where a tap leads (a third-party link first). */
public class BannerEntity {
    /**
     * No setters: every field stays null until something outside this class fills it.
     */
    private String imageUrl;
    private String url;
    private String thirdurl;

    public String getImageUrl() { return imageUrl; }
    public String getUrl() { return url; }
    public String getThirdurl() { return thirdurl; }
}
