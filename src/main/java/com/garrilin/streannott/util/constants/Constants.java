package com.garrilin.streannott.util.constants;

public class Constants {

    /**
     * Intent extra key of a FeaturedContentDTO.
     */
    public static final String FEATURED_CONTENT = "featuredContent";

    /**
     * Longest press, in ms, that still counts as a click.
     */
    public static final long MAX_DOWN_TIME = 200;
}
