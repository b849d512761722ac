package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.model.user.NotificationDTO;

import java.util.List;

/**
 * Receives the user's notifications once they are fetched (an empty list on failure).
 */
public interface GetNotificationInterface {
    void getNotificationsResponse(List<NotificationDTO> notificationDTOS);
}
