/*
 * Holds a season as received, with its id, its per-language infos and its episode DTOs, which the
 * Season constructor converts.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;
import java.util.List;

public class SeasonDTO implements Serializable {

    private String id;
    /**
     * Season iterates both lists without a null check, so they must be set before conversion.
     */
    private List<SeasonInfoDTO> seasonInfos;
    private List<VideoOnDemandDTO> episodes;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<SeasonInfoDTO> getSeasonInfos() {
        return seasonInfos;
    }

    public void setSeasonInfos(List<SeasonInfoDTO> seasonInfos) {
        this.seasonInfos = seasonInfos;
    }

    public List<VideoOnDemandDTO> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<VideoOnDemandDTO> episodes) {
        this.episodes = episodes;
    }
}
