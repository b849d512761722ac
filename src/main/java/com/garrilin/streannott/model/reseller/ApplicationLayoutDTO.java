/*
 * Carries layout settings for the app: a layout type, landscape permissions, which tabs, titles
 * and watermark to show, color strings and a list of featured content entries. Most flags are
 * primitive booleans that default to false, while allowLandscapeTablets and
 * showInfoForLikesAndActiveUsers are Boolean and stay null until set. Several flags have both a
 * get-style and an is-style getter, and some setters come in Boolean and boolean overloads; each
 * pair reads or writes the same field.
 */
package com.garrilin.streannott.model.reseller;

import java.util.List;

public class ApplicationLayoutDTO {

    private String type;
    private boolean hasFeaturedContent;
    private boolean allowLandscapePhones;
    /**
     * Boxed, so it stays null unless set, and getAllowLandscapeTablets passes that null on;
     * unboxing the getter's result without a check throws NullPointerException.
     */
    private Boolean allowLandscapeTablets;
    /**
     * Independent of hasFeaturedContent; nothing here keeps the flag and this list in step. Each
     * entry is a FeaturedContentDTO, which VideoOnDemand has a constructor for.
     */
    private List<FeaturedContentDTO> content;

    private boolean showSubscribedContentOnTop;

    private boolean showSubscribedContentOnBottom;

    private boolean showTitles;

    private boolean showWatermark;

    private boolean showVodTab;
    private boolean showNewsTab;
    private boolean showShowsTab;

    private boolean showYoutubeTab;
    private boolean showYoutubeNewsTab;

    private String mainBackgroundColor;

    private String titleColor;

    private String titleBackgroundColor;

    private String featuredContentColor;

    /**
     * Boxed: null until set; the getter reports null as false, and toString prints it raw.
     */
    private Boolean showInfoForLikesAndActiveUsers;

    public boolean isShowNewsTab() {
        return showNewsTab;
    }

    public boolean isShowShowsTab() {
        return showShowsTab;
    }

    public boolean isShowYoutubeTab() {
        return showYoutubeTab;
    }

    public void setShowYoutubeTab(boolean showYoutubeTab) {
        this.showYoutubeTab = showYoutubeTab;
    }

    public boolean isShowYoutubeNewsTab() {
        return showYoutubeNewsTab;
    }

    public void setShowYoutubeNewsTab(boolean showYoutubeNewsTab) {
        this.showYoutubeNewsTab = showYoutubeNewsTab;
    }

    public Boolean getAllowLandscapeTablets() {
        return allowLandscapeTablets;
    }

    public void setAllowLandscapeTablets(Boolean allowLandscapeTablets) {
        this.allowLandscapeTablets = allowLandscapeTablets;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The field is primitive, so this and the other boolean getters return false when the value
     * was never set.
     */
    public boolean getHasFeaturedContent() {
        return this.hasFeaturedContent;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException; a primitive argument
     * resolves to setHasFeaturedContent(boolean) instead.
     */
    public void setHasFeaturedContent(Boolean value) {
        this.hasFeaturedContent = value;
    }

    /**
     * Boxes the primitive field, so unlike getAllowLandscapeTablets this never returns null.
     */
    public Boolean getAllowLandscapePhones() {
        return this.allowLandscapePhones;
    }

    /**
     * Follows the same unboxing rule as setHasFeaturedContent(Boolean): null throws
     * NullPointerException.
     */
    public void setAllowLandscapePhones(Boolean value) {
        this.allowLandscapePhones = value;
    }

    public List<FeaturedContentDTO> getContent() {
        return content;
    }

    public void setContent(List<FeaturedContentDTO> content) {
        this.content = content;
    }

    /**
     * Reads the same field as isShowSubscribedContentOnBottom; the two can be used
     * interchangeably.
     */
    public boolean getShowSubscribedContentOnBottom() {
        return showSubscribedContentOnBottom;
    }

    public void setShowSubscribedContentOnBottom(boolean showSubscribedContentOnBottom) {
        this.showSubscribedContentOnBottom = showSubscribedContentOnBottom;
    }

    /**
     * Reads the same field as isShowSubscribedContentOnTop.
     */
    public boolean getShowSubscribedContentOnTop() {
        return showSubscribedContentOnTop;
    }

    public void setShowSubscribedContentOnTop(boolean showSubscribedContentOnTop) {
        this.showSubscribedContentOnTop = showSubscribedContentOnTop;
    }

    public boolean isShowTitles() {
        return showTitles;
    }

    public void setShowTitles(boolean showTitles) {
        this.showTitles = showTitles;
    }

    public void setHasFeaturedContent(boolean hasFeaturedContent) {
        this.hasFeaturedContent = hasFeaturedContent;
    }

    public boolean isAllowLandscapePhones() {
        return allowLandscapePhones;
    }

    public void setAllowLandscapePhones(boolean allowLandscapePhones) {
        this.allowLandscapePhones = allowLandscapePhones;
    }

    public boolean isShowSubscribedContentOnTop() {
        return showSubscribedContentOnTop;
    }

    public boolean isShowSubscribedContentOnBottom() {
        return showSubscribedContentOnBottom;
    }

    public boolean isShowWatermark() {
        return showWatermark;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }

    public boolean isShowVodTab() {
        return showVodTab;
    }

    public void setShowVodTab(boolean showVodTab) {
        this.showVodTab = showVodTab;
    }

    /**
     * Reads the same field as isShowNewsTab, just as getShowShowsTab shares its field with
     * isShowShowsTab.
     */
    public boolean getShowNewsTab() {
        return showNewsTab;
    }

    public void setShowNewsTab(boolean showNewsTab) {
        this.showNewsTab = showNewsTab;
    }

    public boolean getShowShowsTab() {
        return showShowsTab;
    }

    public void setShowShowsTab(boolean showShowsTab) {
        this.showShowsTab = showShowsTab;
    }

    /**
     * Color values are kept as raw strings, with no parsing or checking here.
     */
    public String getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public void setMainBackgroundColor(String mainBackgroundColor) {
        this.mainBackgroundColor = mainBackgroundColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public void setTitleBackgroundColor(String titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    public String getFeaturedContentColor() {
        return featuredContentColor;
    }

    public void setFeaturedContentColor(String featuredContentColor) {
        this.featuredContentColor = featuredContentColor;
    }

    /**
     * Maps null (never set) to false, e.g. an instance whose setter was never called returns
     * false.
     */
    public boolean isShowInfoForLikesAndActiveUsers() {
        return showInfoForLikesAndActiveUsers == null ? false : showInfoForLikesAndActiveUsers;
    }

    /**
     * Takes a primitive, so after any call the field is non-null and the getter returns exactly
     * the value passed.
     */
    public void setShowInfoForLikesAndActiveUsers(boolean showInfoForLikesAndActiveUsers) {
        this.showInfoForLikesAndActiveUsers = showInfoForLikesAndActiveUsers;
    }

    /**
     * Prints the raw field values, so showInfoForLikesAndActiveUsers can appear as null even
     * though its getter returns false.
     */
    @Override
    public String toString() {
        return "ApplicationLayoutDTO{" +
                "type='" + type + '\'' +
                ", hasFeaturedContent=" + hasFeaturedContent +
                ", allowLandscapePhones=" + allowLandscapePhones +
                ", allowLandscapeTablets=" + allowLandscapeTablets +
                ", content=" + content +
                ", showSubscribedContentOnTop=" + showSubscribedContentOnTop +
                ", showSubscribedContentOnBottom=" + showSubscribedContentOnBottom +
                ", showTitles=" + showTitles +
                ", showWatermark=" + showWatermark +
                ", showVodTab=" + showVodTab +
                ", showNewsTab=" + showNewsTab +
                ", showShowsTab=" + showShowsTab +
                ", showYoutubeTab=" + showYoutubeTab +
                ", showYoutubeNewsTab=" + showYoutubeNewsTab +
                ", mainBackgroundColor='" + mainBackgroundColor + '\'' +
                ", titleColor='" + titleColor + '\'' +
                ", titleBackgroundColor='" + titleBackgroundColor + '\'' +
                ", featuredContentColor='" + featuredContentColor + '\'' +
                ", showInfoForLikesAndActiveUsers=" + showInfoForLikesAndActiveUsers +
                '}';
    }

}
