// Stand-in for the Google mobile ads SDK's entry class: its version and the app-wide mute switch.
package com.google.android.gms.bds;

public class MobileAds {
    private static volatile boolean appMuted;

    public static VersionInfo getVersion() {
        return new VersionInfo(23, 0, 0);
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }
}
