/*
 * Holds one channel of a TV listing: its id, name, light- and dark-background logos, an image and
 * its programs. Unlike the other content DTOs it does not implement Serializable, and because it
 * has only the implicit constructor, every field starts null.
 */
package com.garrilin.streannott.model.content;

import java.util.List;

public class TvListChannelDTO {

    private String id;
    private String name;
    /**
     * These logos live only on the channel. A TvProgramDTO built from one of its programs gets
     * them only if channelLogoLightBg and channelLogoDarkBg are set on it afterwards.
     */
    private String logoLightBg;
    private String logoDarkBg;
    /**
     * TvProgramDTO(TvListTvProgramDTO) copies only id, title, start, end and the channel id from
     * each program in this list.
     */
    private List<TvListTvProgramDTO> tvPrograms;
    private String image;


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

    public String getLogoLightBg() {
        return logoLightBg;
    }

    public void setLogoLightBg(String logoLightBg) {
        this.logoLightBg = logoLightBg;
    }

    public String getLogoDarkBg() {
        return logoDarkBg;
    }

    public void setLogoDarkBg(String logoDarkBg) {
        this.logoDarkBg = logoDarkBg;
    }

    public List<TvListTvProgramDTO> getTvPrograms() {
        return tvPrograms;
    }

    public void setTvPrograms(List<TvListTvProgramDTO> tvPrograms) {
        this.tvPrograms = tvPrograms;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


}
