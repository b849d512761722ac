/*
 * Holds the settings for one tab as plain fields with getters and setters, and converts nothing
 * except the seven boxed flags, whose getters turn null into false. orientation and columns are
 * primitive ints, so an unset value reads 0. The three content lists and all ten colour strings
 * are stored and returned as the same references, with no copying, parsing or validation, so
 * callers share them and may see null in any of them.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.io.Serializable;
import java.util.List;

/**
 * One tab of the tab layout (TabLayoutContent.layouts). type says how the tab shows its content
 * (content, categories, dropdownCategories or externalUrl); the tab title is given per language in
 * nameEn/Es/Pt/It. orientation is 0 for portrait and 1 for landscape; any other value lets the
 * device choose. Like TabLayoutContent, the flags are boxed and an unset flag reads as false.
 * Serializable because TabLayoutContent holds a list of these.
 */
public class AppLayout implements Serializable {

    private String id;
    /**
     * Stored as free text; nothing here checks it against the tab kinds named in the class
     * comment.
     */
    private String type;
    private String nameEn;
    private String nameEs;
    private String namePt;
    private String nameIt;
    /**
     * Kept whatever type is, and changing type does not clear it.
     */
    private String externalUrl;
    /**
     * Primitive, so a layout built without setting it reads 0, which the class comment maps to
     * portrait; values such as 2 or -1 are stored unchanged.
     */
    private int orientation;
    /**
     * No range check: 0 or a negative count is kept as given, and an unset value reads 0.
     */
    private int columns;
    /**
     * Boxed so storage keeps null apart from an explicit false; only the getters collapse the two.
     */
    private Boolean showShopButton;
    private Boolean continueWatching;
    private Boolean showSubscribedContentOnTop;
    private Boolean showSubscribedContentOnBottom;
    private Boolean showInfoForLikes;
    private Boolean showInfoForActiveUsers;
    private Boolean showTitles;
    /**
     * Each list may be null and is held by reference, so edits made through a getter's result
     * change this layout.
     */
    private List<FeaturedContentDTO> content;
    private List<CategoryDTO> categories;
    private List<CategoryDTO> dropdownCategories;
    /**
     * Colour values are opaque strings here; nothing parses them, so a malformed value is stored
     * as is.
     */
    private String mainBackgroundColor;
    private String titleColor;
    private String titleBackgroundColor;
    private String categoryTitleColor;
    private String categoryTitleBackgroundColor;
    private String dropdownBackgroundColor;
    private String dropdownActiveFontTabColor;
    private String dropdownInactiveFontTabColor;
    private String dropdownTextColor;
    private String dropdownSelectorColor;

    /**
     * Leaves every reference field null and both ints 0, so every flag getter returns false.
     */
    public AppLayout() {
    }

    /**
     * Guards the unboxing: null returns false, Boolean.TRUE unboxes to true and Boolean.FALSE to
     * false, so an unset flag never throws here.
     */
    public boolean getShowShopButton() {
        if (showShopButton == null) {
            return false;
        }
        return showShopButton;
    }

    /**
     * Accepts null, which puts the flag back in its unset state.
     */
    public void setShowShopButton(Boolean showShopButton) {
        this.showShopButton = showShopButton;
    }

    /**
     * Same null-to-false rule as the shop button flag.
     */
    public boolean getContinueWatching() {
        if (continueWatching == null) {
            return false;
        }
        return continueWatching;
    }

    public void setContinueWatching(Boolean continueWatching) {
        this.continueWatching = continueWatching;
    }

    /**
     * Top and bottom are separate flags; nothing here stops both from being true at once.
     */
    public boolean getShowSubscribedContentOnTop() {
        if (showSubscribedContentOnTop == null) {
            return false;
        }
        return showSubscribedContentOnTop;
    }

    public void setShowSubscribedContentOnTop(Boolean showSubscribedContentOnTop) {
        this.showSubscribedContentOnTop = showSubscribedContentOnTop;
    }

    public boolean getShowSubscribedContentOnBottom() {
        if (showSubscribedContentOnBottom == null) {
            return false;
        }
        return showSubscribedContentOnBottom;
    }

    public void setShowSubscribedContentOnBottom(Boolean showSubscribedContentOnBottom) {
        this.showSubscribedContentOnBottom = showSubscribedContentOnBottom;
    }

    /**
     * Likes and active-user info are independent flags, each false unless set to true.
     */
    public boolean getShowInfoForLikes() {
        if (showInfoForLikes == null) {
            return false;
        }
        return showInfoForLikes;
    }

    public void setShowInfoForLikes(Boolean showInfoForLikes) {
        this.showInfoForLikes = showInfoForLikes;
    }

    public boolean getShowInfoForActiveUsers() {
        if (showInfoForActiveUsers == null) {
            return false;
        }
        return showInfoForActiveUsers;
    }

    public void setShowInfoForActiveUsers(Boolean showInfoForActiveUsers) {
        this.showInfoForActiveUsers = showInfoForActiveUsers;
    }

    /**
     * Reads false unless the value was set to true.
     */
    public boolean getShowTitles() {
        if (showTitles == null) {
            return false;
        }
        return showTitles;
    }

    public void setShowTitles(Boolean showTitles) {
        this.showTitles = showTitles;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns null when unset, so comparisons should not call methods on the result directly.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The four language titles are independent; there is no fallback between them here, so a
     * missing language returns null.
     */
    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public String getNamePt() {
        return namePt;
    }

    public void setNamePt(String namePt) {
        this.namePt = namePt;
    }

    public String getNameIt() {
        return nameIt;
    }

    public void setNameIt(String nameIt) {
        this.nameIt = nameIt;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    /**
     * Returned raw; mapping 0 and 1 to an orientation is left to the caller.
     */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Returned raw, so it can be 0 for a layout that never set it.
     */
    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Returns the stored list itself, not a copy, and may return null.
     */
    public List<FeaturedContentDTO> getContent() {
        return content;
    }

    /**
     * Keeps the given reference, so later changes to that list show through this layout.
     */
    public void setContent(List<FeaturedContentDTO> content) {
        this.content = content;
    }

    /**
     * Same sharing rule as content: the stored list or null.
     */
    public List<CategoryDTO> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDTO> categories) {
        this.categories = categories;
    }

    /**
     * Stored separately from categories; one list is not derived from the other.
     */
    public List<CategoryDTO> getDropdownCategories() {
        return dropdownCategories;
    }

    public void setDropdownCategories(List<CategoryDTO> dropdownCategories) {
        this.dropdownCategories = dropdownCategories;
    }

    /**
     * Colour getters return the stored string unchanged, or null when unset.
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

    public String getCategoryTitleColor() {
        return categoryTitleColor;
    }

    public void setCategoryTitleColor(String categoryTitleColor) {
        this.categoryTitleColor = categoryTitleColor;
    }

    public String getCategoryTitleBackgroundColor() {
        return categoryTitleBackgroundColor;
    }

    public void setCategoryTitleBackgroundColor(String categoryTitleBackgroundColor) {
        this.categoryTitleBackgroundColor = categoryTitleBackgroundColor;
    }

    public String getDropdownBackgroundColor() {
        return dropdownBackgroundColor;
    }

    public void setDropdownBackgroundColor(String dropdownBackgroundColor) {
        this.dropdownBackgroundColor = dropdownBackgroundColor;
    }

    public String getDropdownActiveFontTabColor() {
        return dropdownActiveFontTabColor;
    }

    public void setDropdownActiveFontTabColor(String dropdownActiveFontTabColor) {
        this.dropdownActiveFontTabColor = dropdownActiveFontTabColor;
    }

    public String getDropdownInactiveFontTabColor() {
        return dropdownInactiveFontTabColor;
    }

    public void setDropdownInactiveFontTabColor(String dropdownInactiveFontTabColor) {
        this.dropdownInactiveFontTabColor = dropdownInactiveFontTabColor;
    }

    public String getDropdownTextColor() {
        return dropdownTextColor;
    }

    public void setDropdownTextColor(String dropdownTextColor) {
        this.dropdownTextColor = dropdownTextColor;
    }

    public String getDropdownSelectorColor() {
        return dropdownSelectorColor;
    }

    public void setDropdownSelectorColor(String dropdownSelectorColor) {
        this.dropdownSelectorColor = dropdownSelectorColor;
    }
}
