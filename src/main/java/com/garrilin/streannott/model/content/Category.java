package com.garrilin.streannott.model.content;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

/**
 * One-language view of a CategoryDTO, used as a list item: the name is picked from the infos by
 * the selected language.
 */
public class Category {

    private String id;
    private String name;
    private String image;

    public Category() {
    }

    /**
     * Leaves categoryDTO unchanged. With no infos the name stays null.
     */
    public Category(CategoryDTO categoryDTO) {
        this.id = categoryDTO.getId();
        this.image = categoryDTO.getImage();
        CategoryInfoDTO info = getInfo(categoryDTO.getCategoryInfos());
        if (info != null) {
            this.name = info.getName();
        }
    }

    // Picks the info matching the selected language, otherwise the first one
    private CategoryInfoDTO getInfo(List<CategoryInfoDTO> infos) {
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        for (CategoryInfoDTO info : infos) {
            if (info.getLanguageCode() != null
                    && info.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                return info;
            }
        }
        return infos.get(0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
