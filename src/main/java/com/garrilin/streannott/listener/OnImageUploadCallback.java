package com.garrilin.streannott.listener;

import com.garrilin.streannott.model.user.UserDTO;

/**
 * Called with the updated user once the avatar upload succeeds.
 */
public interface OnImageUploadCallback {
    void uploaded(UserDTO user);
}
