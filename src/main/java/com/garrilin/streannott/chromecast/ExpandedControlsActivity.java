package com.garrilin.streannott.chromecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Full-screen controls of the current Cast session, opened from the Cast framework
 * (CastOptionsProvider) and from ChromecastService's notification. The framework's
 * ExpandedControllerActivity provides the whole screen.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
