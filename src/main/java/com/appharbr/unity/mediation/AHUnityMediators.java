package com.appharbr.unity.mediation;

/**
 * The SDK's Unity plugin side: the version of the plugin the app ships, reported with each ad.
 */
public final class AHUnityMediators {
    private static final String UNITY_PLUGIN_VERSION = "1.5.0";

    private AHUnityMediators() {
    }

    public static String getUnityVersion() {
        return UNITY_PLUGIN_VERSION;
    }
}
