package com.garrilin.streannott.interfaces;

/**
 * Buy request for a shop item (a PackagePlan).
 */
public interface ShopAdapterInteracted {
    void buy(Object item);
}
