/*
 * A mutable set of display settings for one settings row, read by FeatureAdapter on each bind and
 * by FeatureItemDecoration for grouping. Every setter returns the same object, so a row can be
 * built in one chained expression.
 */
package com.yf.smart.weloopx.module.device.module.setting.adapter;

import com.yf.smart.weloopx.device.setting.feature.FeatureItem;

/** How one feature shows in the settings list: texts, colours, form and group. */
public class ItemInfo {
    /**
     * The feature the row stands for; the adapter finds rows by its type and reads its enabled
     * state and value.
     */
    private FeatureItem featureItem;
    /**
     * Colours are colour ints defaulting to 0, a fully transparent colour, so a colour left unset
     * makes its text invisible.
     */
    private int nameColor;
    private int moreValueColor;
    private int msgColor;
    /**
     * The default group; consecutive rows with equal sections get the narrow divider.
     */
    private ItemSection viewSection = ItemSection.first;
    /**
     * The default form is a plain action row, which the adapter opens on tap.
     */
    private ItemViewType viewType = ItemViewType.text;
    /**
     * 0 leaves the name view's text untouched on bind.
     */
    private int nameResId;
    private int messageResId;
    /**
     * Used only when messageResId is -1.
     */
    private String msgContent;
    private boolean showTitle;
    /**
     * Holds text, not a resource id; the weather set button passes it to showCityList.
     */
    private String titleResId;
    private int titleColor;
    /**
     * Shows the set button, which opens the city list or the period editor.
     */
    private boolean showSet;
    /**
     * Shown with " >" after it, on more rows only; null shows just the arrow.
     */
    private String moreValue;

    public FeatureItem getFeatureItem() {
        return featureItem;
    }

    public ItemInfo setFeatureItem(FeatureItem featureItem) {
        this.featureItem = featureItem;
        return this;
    }

    public int getNameColor() {
        return nameColor;
    }

    public ItemInfo setNameColor(int nameColor) {
        this.nameColor = nameColor;
        return this;
    }

    public int getMoreValueColor() {
        return moreValueColor;
    }

    public ItemInfo setMoreValueColor(int moreValueColor) {
        this.moreValueColor = moreValueColor;
        return this;
    }

    public int getMsgColor() {
        return msgColor;
    }

    public ItemInfo setMsgColor(int msgColor) {
        this.msgColor = msgColor;
        return this;
    }

    public ItemSection getViewSection() {
        return viewSection;
    }

    public ItemInfo setViewSection(ItemSection viewSection) {
        this.viewSection = viewSection;
        return this;
    }

    public ItemViewType getViewType() {
        return viewType;
    }

    public ItemInfo setViewType(ItemViewType viewType) {
        this.viewType = viewType;
        return this;
    }

    public int getNameResId() {
        return nameResId;
    }

    public ItemInfo setNameResId(int nameResId) {
        this.nameResId = nameResId;
        return this;
    }

    /** 0: no message; -1: the message is getMsgContent(). */
    public int getMessageResId() {
        return messageResId;
    }

    public ItemInfo setMessageResId(int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public ItemInfo setMsgContent(String msgContent) {
        this.msgContent = msgContent;
        return this;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public ItemInfo setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    /** The title's text (the weather city). */
    public String getTitleResId() {
        return titleResId;
    }

    public ItemInfo setTitleResId(String titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public ItemInfo setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public boolean isShowSet() {
        return showSet;
    }

    public ItemInfo setShowSet(boolean showSet) {
        this.showSet = showSet;
        return this;
    }

    public String getMoreValue() {
        return moreValue;
    }

    public ItemInfo setMoreValue(String moreValue) {
        this.moreValue = moreValue;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out colours and resource ids.
        return "ItemInfo{" + featureItem + ", " + viewSection + ", " + viewType + ", title=" + titleResId
                + ", more=" + moreValue + ", msg=" + msgContent + '}';
    }
}
