package com.garrilin.streannott.model.vast;

import java.io.Serializable;

/**
 * A VAST ad answer attached to a featured item. Serializable because FeaturedContentDTO holds one.
 */
public class VastResponse implements Serializable {

    public VastResponse() {
    }
}
