// Stand-in for the Fabric SDK (not served by the registry): only the members this app calls.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts nothing. The kits passed in are only named in the log.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getSimpleName() + " (no-op)");
        }
    }
}
