package com.garrilin.streannott.interfaces;

/**
 * Result of redeeming a coupon code: recreateFragment() on success, error() when it is refused.
 */
public interface RecreateFragmentInterface {
    void recreateFragment();

    void error();
}
