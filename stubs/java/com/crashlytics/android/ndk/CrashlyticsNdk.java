// Stand-in for the Crashlytics NDK kit (Fabric SDK, not served by the registry): only the members this app calls.
package com.crashlytics.android.ndk;

/**
 * Kit handed to Fabric.with. Native crashes are not captured.
 */
public class CrashlyticsNdk {
}
