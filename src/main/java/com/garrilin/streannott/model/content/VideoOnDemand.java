/*
 * Builds a serializable video-on-demand item in one of two ways: from a featured-content entry,
 * which fills only the id, poster image and title, or from a full VideoOnDemandDTO plus an
 * optional category. The full constructor copies the scalar fields. It then narrows both the
 * category's info list and the DTO's info list to one entry each, preferring the entry whose
 * language code matches SharedPreferencesHelper.getSelectedLanguage() and otherwise falling back.
 * The category object passed in is changed in place and then kept, so the caller and this item
 * share it. Identity rests on the id alone, through equals and hashCode.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoOnDemand implements Serializable {

    private String id;
    private int duration;
    private int year;
    private long price;
    private String image;
    private String posterImage;

    private String contentRating;
    private String imdbRating;

    private String facebookProfile;
    private String twitterProfile;
    private String instagramProfile;
    private String whatsappProfile;

    private boolean availableAsPackagePlan;

    private long createdDate;
    private int order;

    private CategoryDTO category;
    private List<NameDTO> names;
    /**
     * Package-private, so classes in this package can read it directly and see null, whereas
     * getVideoOnDemandInfo never returns null.
     */
    VideoOnDemandInfoDTO videoOnDemandInfo;

    private boolean isExternalStream;
    private boolean hasTrailer;

    public VideoOnDemand() {
    }

    /**
     * Leaves every other field at its default (zero, false or null); the info object holds only a
     * title, so its language code and descriptions are null.
     */
    public VideoOnDemand(FeaturedContentDTO dto) {
        this.id = dto.getId();
        this.posterImage = dto.getImage();
        VideoOnDemandInfoDTO videoOnDemandInfoDTO = new VideoOnDemandInfoDTO();
        videoOnDemandInfoDTO.setTitle(dto.getName());
        videoOnDemandInfo = videoOnDemandInfoDTO;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Boxes the int field, so the result is never null; setDuration(Integer) unboxes and throws
     * NullPointerException when given null, while a primitive argument binds to setDuration(int).
     */
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public String getContentRating() {
        return contentRating;
    }

    public void setContentRating(String contentRating) {
        this.contentRating = contentRating;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public void setImdbRating(String imdbRating) {
        this.imdbRating = imdbRating;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public void setCategory(CategoryDTO category) {
        this.category = category;
    }

    public List<NameDTO> getNames() {
        return names;
    }

    public void setNames(List<NameDTO> names) {
        this.names = names;
    }

    /**
     * The empty fallback is created on each call and not stored, so values set on it are lost;
     * call setVideoOnDemandInfo to keep an info object.
     */
    public VideoOnDemandInfoDTO getVideoOnDemandInfo() {
        return videoOnDemandInfo == null ? new VideoOnDemandInfoDTO() : videoOnDemandInfo;
    }

    /**
     * nameFlag picks the category lookup: true compares language codes ignoring case and also
     * needs a non-empty name, while false takes the first info whose upper-cased code equals the
     * selected language.
     */
    public VideoOnDemand(VideoOnDemandDTO dto, CategoryDTO category, boolean nameFlag) {
        this.id = dto.getId();
        this.duration = dto.getDuration();
        this.year = dto.getYear();
        this.price = dto.getPrice();
        this.image = dto.getImage();
        this.posterImage = dto.getPosterImage();
        this.contentRating = dto.getContentRating();
        this.imdbRating = dto.getImdbRating();
        this.facebookProfile = dto.getFacebookProfile();
        this.twitterProfile = dto.getTwitterProfile();
        this.instagramProfile = dto.getInstagramProfile();
        this.whatsappProfile = dto.getWhatsappProfile();
        this.availableAsPackagePlan = dto.isAvailableAsPackagePlan();
        this.createdDate = dto.getCreatedDate();
        this.order = dto.getOrder();

        // A null category leaves the field null; a non-null one has its info list replaced before
        // it is stored.
        if (category != null) {
            this.category = nameFlag ? findCategoryWithName(category) : findCategory(category);
        }

        this.names = dto.getNames();
        // hasTrailer stays false when the DTO reports null.
        if (dto.getHasTrailer() != null) {
            this.hasTrailer = dto.getHasTrailer();
        }
        // With a null or empty info list the field stays null and the getter supplies an empty
        // object.
        if (dto.getVideoOnDemandInfos() != null && dto.getVideoOnDemandInfos().size() > 0) {
            this.videoOnDemandInfo = findVideoOnDemandInfo(dto.getVideoOnDemandInfos());
        }
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Same as the three-argument constructor with nameFlag false, so the category is narrowed by
     * language without checking names.
     */
    public VideoOnDemand(VideoOnDemandDTO dto, CategoryDTO category) {
        this(dto, category, false);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setVideoOnDemandInfo(VideoOnDemandInfoDTO videoOnDemandInfo) {
        this.videoOnDemandInfo = videoOnDemandInfo;
    }

    /**
     * Works in two passes. The first returns the entry whose upper-cased language code equals the
     * selected language exactly, e.g. code "en" matches a stored "EN" but not "en", and it skips
     * entries with null codes. The second returns the first non-null entry. If every entry is
     * null, the result is a new empty info.
     */
    private VideoOnDemandInfoDTO findVideoOnDemandInfo(List<VideoOnDemandInfoDTO> videoOnDemandInfos) {
        for (VideoOnDemandInfoDTO dto : videoOnDemandInfos) {
            if (dto.getLanguageCode() == null) {
                continue;
            }
            if (dto.getLanguageCode().toUpperCase()
                    .equals(SharedPreferencesHelper.getSelectedLanguage())) {
                return dto;
            }
        }

        for (VideoOnDemandInfoDTO dto : videoOnDemandInfos) {
            if (dto == null) {
                continue;
            }
            return dto;
        }
        return new VideoOnDemandInfoDTO();
    }

    /**
     * Reads the info list before clearing the field, then sets a new one-element list: the first
     * info whose upper-cased code equals the selected language, else the first info overall.
     * Expects a non-empty list, since get(0) throws IndexOutOfBoundsException on an empty one, and
     * each entry examined must have a non-null language code.
     */
    private CategoryDTO findCategory(CategoryDTO category) {
        List<CategoryInfoDTO> catiInfoList = category.getCategoryInfos();
        List<CategoryInfoDTO> list = new ArrayList<>();
        category.setCategoryInfos(null);
        for (CategoryInfoDTO dto : catiInfoList) {
            if (dto.getLanguageCode().toUpperCase()
                    .equals(SharedPreferencesHelper.getSelectedLanguage())) {
                list.add(dto);
                category.setCategoryInfos(list);
                return category;
            }
        }
        list.add(catiInfoList.get(0));
        category.setCategoryInfos(list);
        return category;
    }

    /**
     * Like findCategory, but the language match ignores case on both sides and also needs a
     * non-empty name; the fallback is the last named info from getCatInfoWithName. If no info has
     * a name, the category ends up holding a one-element list whose only entry is null.
     */
    private CategoryDTO findCategoryWithName(CategoryDTO category) {
        List<CategoryInfoDTO> catiInfoList = category.getCategoryInfos();
        List<CategoryInfoDTO> list = new ArrayList<>();
        category.setCategoryInfos(null);
        for (CategoryInfoDTO dto : catiInfoList) {
            if (dto.getLanguageCode().toUpperCase().equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage())
                    && dto.getName() != null && !dto.getName().isEmpty()) {
                list.add(dto);
                category.setCategoryInfos(list);
                return category;
            }
        }
        list.add(getCatInfoWithName(catiInfoList));
        category.setCategoryInfos(list);
        return category;
    }

    // Returns the last info that has a non-empty name, or null if none has one
    private CategoryInfoDTO getCatInfoWithName(List<CategoryInfoDTO>catiInfoList) {
        CategoryInfoDTO catInfoWithName = null;
        if(catiInfoList == null || catiInfoList.isEmpty()){
            return catInfoWithName;
        }
        // Scans the whole list rather than stopping at the first hit; for names "A", "", "B" the
        // result is the "B" info.
        for(CategoryInfoDTO dto : catiInfoList){
            if(dto.getName() != null && !dto.getName().isEmpty()){
                catInfoWithName = dto;
            }
        }
        return catInfoWithName;
    }

    public boolean isExternalStream() {
        return isExternalStream;
    }

    public void setExternalStream(boolean externalStream) {
        isExternalStream = externalStream;
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(String facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public String getInstagramProfile() {
        return instagramProfile;
    }

    public void setInstagramProfile(String instagramProfile) {
        this.instagramProfile = instagramProfile;
    }

    public String getTwitterProfile() {
        return twitterProfile;
    }

    public void setTwitterProfile(String twitterProfile) {
        this.twitterProfile = twitterProfile;
    }

    public String getWhatsappProfile() {
        return whatsappProfile;
    }

    public void setWhatsappProfile(String whatsappProfile) {
        this.whatsappProfile = whatsappProfile;
    }

    public boolean isHasTrailer() {
        return hasTrailer;
    }

    public void setHasTrailer(boolean hasTrailer) {
        this.hasTrailer = hasTrailer;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isAvailableAsPackagePlan() {
        return availableAsPackagePlan;
    }

    public void setAvailableAsPackagePlan(boolean availableAsPackagePlan) {
        this.availableAsPackagePlan = availableAsPackagePlan;
    }

    /**
     * Compares ids only, so two items with the same id but different titles or prices are equal
     * and collapse to one in a HashSet; both this and hashCode need a non-null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoOnDemand that = (VideoOnDemand) o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Omits availableAsPackagePlan, createdDate and order.
     */
    @Override
    public String toString() {
        return "VideoOnDemand{" +
                "id='" + id + '\'' +
                ", duration=" + duration +
                ", year=" + year +
                ", price=" + price +
                ", image='" + image + '\'' +
                ", posterImage='" + posterImage + '\'' +
                ", contentRating='" + contentRating + '\'' +
                ", imdbRating='" + imdbRating + '\'' +
                ", category=" + category +
                ", names=" + names +
                ", videoOnDemandInfo=" + videoOnDemandInfo +
                ", isExternalStream=" + isExternalStream +
                ", hasTrailer=" + hasTrailer +
                ", facebookProfile='" + facebookProfile + '\'' +
                ", instagramProfile='" + instagramProfile + '\'' +
                ", twitterProfile='" + twitterProfile + '\'' +
                ", whatsappProfile='" + whatsappProfile + '\'' +
                '}';
    }
}
