package com.zalvomex.exo2player;

import android.content.Context;
import android.widget.MediaController;

/**
 * The media controller shown over the VideoView when Player plays on the native player.
 */
public class PlayerController extends MediaController {

    public PlayerController(Context context) {
        super(context);
    }
}
