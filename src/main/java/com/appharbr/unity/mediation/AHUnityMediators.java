package com.appharbr.unity.mediation;

import com.appharbr.sdk.engine.listeners.AHAnalyze;

/**
 * The SDK's Unity side: what the game scripts set for the ads the Unity bridge adds.
 */
public final class AHUnityMediators {
    /** The scripts' listener, handed to the SDK with each ad the bridge adds. */
    public static AHAnalyze ahAnalyze;

    /** The Unity engine version the scripts run on; reported with each ad. */
    public static String unityVersion;

    private AHUnityMediators() {
    }

    public static String getUnityVersion() {
        return unityVersion;
    }
}
