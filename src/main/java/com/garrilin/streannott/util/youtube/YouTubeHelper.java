package com.garrilin.streannott.util.youtube;

import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class YouTubeHelper {

    /**
     * Groups the YouTube entries by the reseller's categories, keyed by category id. A category's
     * content items name its entries by YouTube id, the same id a "youtube_video" featured item
     * carries. Categories come in their order; an entry sits in every category that lists it, in
     * the order of the given list, and categories with none of the entries are left out.
     */
    public static Map<String, List<YoutubeVideos>> splitVodsInCategories(ResellerDTO resellerDTO, List<YoutubeVideos> youtubeVideos) {
        Map<String, List<YoutubeVideos>> map = new LinkedHashMap<>();
        if (resellerDTO == null || resellerDTO.getCategories() == null || youtubeVideos == null) {
            return map;
        }

        List<CategoryDTO> categories = new ArrayList<>(resellerDTO.getCategories());
        Collections.sort(categories, (c1, c2) -> Integer.compare(c1.getOrder(), c2.getOrder()));

        for (CategoryDTO category : categories) {
            if (category == null || category.getContent() == null) {
                continue;
            }
            List<String> contentIds = new ArrayList<>();
            for (FeaturedContentDTO content : category.getContent()) {
                if (content != null && content.getId() != null) {
                    contentIds.add(content.getId());
                }
            }

            List<YoutubeVideos> videos = new ArrayList<>();
            for (YoutubeVideos video : youtubeVideos) {
                if (video.getYoutubeId() != null && contentIds.contains(video.getYoutubeId())) {
                    videos.add(video);
                }
            }
            if (!videos.isEmpty()) {
                map.put(category.getId(), videos);
            }
        }
        return map;
    }
}
