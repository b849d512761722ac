/*
 * Describes one tab's layout configuration: on/off flags, a name and reseller id, the AppLayout
 * list, an orientation, three lists of featured content and a set of color strings. Flags are
 * stored as nullable Booleans, but every flag getter turns null into false, so callers only ever
 * see true or false. Apart from that mapping, getters and setters store and return values
 * unchanged; nothing validates the orientation, the colors or the lists.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing it also serializes the layouts and the three FeaturedContentDTO lists, so their
 * element types must be serializable unless the lists are null.
 */
public class TabLayoutContent implements Serializable {

    /**
     * These are the two orientation values offered as constants. setOrientation accepts any
     * string, so a value other than these two is stored as is, and getOrientation may also return
     * null.
     */
    public static final String ORIENTATION_LANDSCAPE = "landscape";
    public static final String ORIENTATION_PORTRAIT = "portrait";
    private String id;
    private Boolean hasFeaturedContent;
    private Boolean hasSideFeaturedContent;
    private Boolean allowLandscapePhones;
    private Boolean isActive;
    private Boolean allowLandscapeTablets;
    private Boolean isDefault;
    private String name;
    private String resellerId;
    private List<AppLayout> layouts;
    private Boolean fromPublic;
    private String orientation;
    private String featuredContentType;
    private List<FeaturedContentDTO> featuredContent;
    private List<FeaturedContentDTO> landscapeFeaturedContent;
    private List<FeaturedContentDTO> sideFeaturedContent;
    private String mainSelectorColor;
    private String featuredContentColor;
    private String fontTabColor;
    private String inactiveTabFontColor;
    private String moviesDescriptionColor;
    private String moviesRelatedContentColor;
    private String tabBackgroundColor;
    private String topBarColor;
    private Boolean hasLeftNavigationDrawer;

    public TabLayoutContent() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This flag is set independently of the featured content lists. It can be true while
     * featuredContent is null or empty, so code that shows the list still has to check the list
     * itself.
     */
    public boolean getHasFeaturedContent() {
        if (hasFeaturedContent == null) {
            return false;
        }
        return hasFeaturedContent;
    }

    public void setHasFeaturedContent(Boolean hasFeaturedContent) {
        this.hasFeaturedContent = hasFeaturedContent;
    }

    public boolean getAllowLandscapePhones() {
        if (allowLandscapePhones == null) {
            return false;
        }
        return allowLandscapePhones;
    }

    public void setAllowLandscapePhones(Boolean allowLandscapePhones) {
        this.allowLandscapePhones = allowLandscapePhones;
    }

    public boolean getActive() {
        if (isActive == null) {
            return false;
        }
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public boolean getAllowLandscapeTablets() {
        if (allowLandscapeTablets == null) {
            return false;
        }
        return allowLandscapeTablets;
    }

    public void setAllowLandscapeTablets(Boolean allowLandscapeTablets) {
        this.allowLandscapeTablets = allowLandscapeTablets;
    }

    public boolean getDefault() {
        if (isDefault == null) {
            return false;
        }
        return isDefault;
    }

    /**
     * Passing null is allowed and makes getDefault report false again.
     */
    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResellerId() {
        return resellerId;
    }

    public void setResellerId(String resellerId) {
        this.resellerId = resellerId;
    }

    /**
     * Returned by reference, so changes made through the returned list show up in this object.
     */
    public List<AppLayout> getLayouts() {
        return layouts;
    }

    public void setLayouts(List<AppLayout> layouts) {
        this.layouts = layouts;
    }

    public boolean getFromPublic() {
        if (fromPublic == null) {
            return false;
        }
        return fromPublic;
    }

    public void setFromPublic(Boolean fromPublic) {
        this.fromPublic = fromPublic;
    }

    /**
     * This flag is likewise independent of sideFeaturedContent.
     */
    public boolean getHasSideFeaturedContent() {
        if (hasSideFeaturedContent == null) {
            return false;
        }
        return hasSideFeaturedContent;
    }

    public void setHasSideFeaturedContent(Boolean hasSideFeaturedContent) {
        this.hasSideFeaturedContent = hasSideFeaturedContent;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public List<FeaturedContentDTO> getFeaturedContent() {
        return featuredContent;
    }

    public void setFeaturedContent(List<FeaturedContentDTO> featuredContent) {
        this.featuredContent = featuredContent;
    }

    public List<FeaturedContentDTO> getSideFeaturedContent() {
        return sideFeaturedContent;
    }

    public void setSideFeaturedContent(List<FeaturedContentDTO> sideFeaturedContent) {
        this.sideFeaturedContent = sideFeaturedContent;
    }

    /**
     * A separate list from featuredContent. Neither getter looks at orientation or the landscape
     * flags, so choosing between the lists is left to callers.
     */
    public List<FeaturedContentDTO> getLandscapeFeaturedContent() {
        return landscapeFeaturedContent;
    }

    public void setLandscapeFeaturedContent(List<FeaturedContentDTO> landscapeFeaturedContent) {
        this.landscapeFeaturedContent = landscapeFeaturedContent;
    }

    public String getFeaturedContentType() {
        return featuredContentType;
    }

    public void setFeaturedContentType(String featuredContentType) {
        this.featuredContentType = featuredContentType;
    }

    /**
     * Color values are plain strings with no format check here, so a malformed or null color is
     * stored and returned unchanged.
     */
    public String getMainSelectorColor() {
        return mainSelectorColor;
    }

    public void setMainSelectorColor(String mainSelectorColor) {
        this.mainSelectorColor = mainSelectorColor;
    }

    public String getFeaturedContentColor() {
        return featuredContentColor;
    }

    public void setFeaturedContentColor(String featuredContentColor) {
        this.featuredContentColor = featuredContentColor;
    }

    public String getFontTabColor() {
        return fontTabColor;
    }

    public void setFontTabColor(String fontTabColor) {
        this.fontTabColor = fontTabColor;
    }

    public String getInactiveTabFontColor() {
        return inactiveTabFontColor;
    }

    public void setInactiveTabFontColor(String inactiveTabFontColor) {
        this.inactiveTabFontColor = inactiveTabFontColor;
    }

    public String getTabBackgroundColor() {
        return tabBackgroundColor;
    }

    public void setTabBackgroundColor(String tabBackgroundColor) {
        this.tabBackgroundColor = tabBackgroundColor;
    }

    /**
     * Unlike the other flag getters, this one returns a boxed Boolean. The null check means it
     * never returns null, so unboxing the result cannot throw.
     */
    public Boolean getHasLeftNavigationDrawer() {
        if (hasLeftNavigationDrawer == null) {
            return false;
        } else return hasLeftNavigationDrawer;
    }

    public void setHasLeftNavigationDrawer(Boolean hasNavigationDrawer) {
        this.hasLeftNavigationDrawer = hasNavigationDrawer;
    }

    public String getTopBarColor() {
        return topBarColor;
    }

    public void setTopBarColor(String topBarColor) {
        this.topBarColor = topBarColor;
    }

    public String getMoviesDescriptionColor() {
        return moviesDescriptionColor;
    }

    public void setMoviesDescriptionColor(String moviesDescriptionColor) {
        this.moviesDescriptionColor = moviesDescriptionColor;
    }

    public String getMoviesRelatedContentColor() {
        return moviesRelatedContentColor;
    }

    public void setMoviesRelatedContentColor(String moviesRelatedContentColor) {
        this.moviesRelatedContentColor = moviesRelatedContentColor;
    }

    @Override
    public String toString() {
        // Reads the raw fields rather than the getters, so an unset flag appears as null here
        // while its getter reports false, and list fields print through their elements' own
        // toString. tabBackgroundColor, topBarColor and hasLeftNavigationDrawer are not part of
        // the output.
        return "TabLayoutContent{" +
                "id='" + id + '\'' +
                ", hasFeaturedContent=" + hasFeaturedContent +
                ", hasSideFeaturedContent=" + hasSideFeaturedContent +
                ", allowLandscapePhones=" + allowLandscapePhones +
                ", isActive=" + isActive +
                ", allowLandscapeTablets=" + allowLandscapeTablets +
                ", isDefault=" + isDefault +
                ", name='" + name + '\'' +
                ", resellerId='" + resellerId + '\'' +
                ", layouts=" + layouts +
                ", fromPublic=" + fromPublic +
                ", orientation='" + orientation + '\'' +
                ", featuredContentType='" + featuredContentType + '\'' +
                ", featuredContent=" + featuredContent +
                ", landscapeFeaturedContent=" + landscapeFeaturedContent +
                ", sideFeaturedContent=" + sideFeaturedContent +
                ", mainSelectorColor='" + mainSelectorColor + '\'' +
                ", featuredContentColor='" + featuredContentColor + '\'' +
                ", fontTabColor='" + fontTabColor + '\'' +
                ", inactiveTabFontColor='" + inactiveTabFontColor + '\'' +
                ", moviesDescriptionColor='" + moviesDescriptionColor + '\'' +
                ", moviesRelatedContentColor='" + moviesRelatedContentColor + '\'' +
                '}';
    }
}
