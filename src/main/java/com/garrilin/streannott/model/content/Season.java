/*
 * Turns a SeasonDTO into a season ready for display: it copies the id, wraps each episode DTO in a
 * VideoOnDemand, and takes the name and description from the info whose language matches the
 * selected one.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class Season {

    private String id;
    private List<VideoOnDemand> episodes;

    private String name;
    private String description;


    public Season(){}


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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<VideoOnDemand> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<VideoOnDemand> episodes) {
        this.episodes = episodes;
    }

    /**
     * Both DTO lists must be non-null because each is walked with a for-each loop. An empty info
     * list leaves name and description null.
     */
    public Season(SeasonDTO seasonDTO) {
        this.id = seasonDTO.getId();
        this.episodes = getEpisodes(seasonDTO.getEpisodes());

        SeasonInfoDTO info = getInfo(seasonDTO.getSeasonInfos());
        if(info != null) {
            this.name = info.getName();
            this.description = info.getDescription();
        }
    }

    /**
     * Keeps the episodes in order and passes null as the second VideoOnDemand argument for every
     * one.
     */
    private List<VideoOnDemand> getEpisodes(List<VideoOnDemandDTO> listDTO) {
        List<VideoOnDemand> list = new ArrayList<>();

        for(VideoOnDemandDTO seasonDTO: listDTO) {
            list.add(new VideoOnDemand(seasonDTO, null));
        }

        return list;
    }


    // Picks the info matching the selected language, otherwise the first one
    private SeasonInfoDTO getInfo(List<SeasonInfoDTO> seasonInfoDTOS) {
        for(SeasonInfoDTO seasonInfoDTO: seasonInfoDTOS) {
            // Only the stored code is uppercased, so a code "es" becomes "ES" and matches only a
            // selected value of exactly "ES". A null language code throws NullPointerException.
            if(seasonInfoDTO.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                return seasonInfoDTO;
            }
        }

        return seasonInfoDTOS.isEmpty() ? null : seasonInfoDTOS.get(0);
    }
}
