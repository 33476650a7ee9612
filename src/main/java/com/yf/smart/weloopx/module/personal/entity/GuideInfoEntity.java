package com.yf.smart.weloopx.module.personal.entity;

/** One guide page: title, message and the picture (a URL such as file:///android_asset/...). */
public class GuideInfoEntity {
    private final String title;
    private final String message;
    private final String gifFilePath;

    /**
     * All three values are kept as given, nulls included, and never change afterwards.
     */
    public GuideInfoEntity(String title, String message, String gifFilePath) {
        this.title = title;
        this.message = message;
        this.gifFilePath = gifFilePath;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getGifFilePath() {
        return gifFilePath;
    }
}
