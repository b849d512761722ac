package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.model.user.ServiceDTO;

import java.util.List;

/**
 * Receives the user's services after a subscription change.
 */
public interface SubscriptionInterface {
    void reloadServices(List<ServiceDTO> servicesByUser);
}
