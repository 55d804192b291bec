package com.appharbr.sdk.engine;

import android.content.Context;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.ConfigurationHolder;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

/**
 * The SDK's entry: start-up, and registration of the app's ads for checking.
 */
public final class AppHarbr {
    private static volatile Context context;
    private static volatile boolean initialized;

    private AppHarbr() {
    }

    public static void initialize(Context appContext, AHSdkConfiguration configuration,
                                  OnAppHarbrInitializationCompleteListener listener) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        ConfigurationHolder.setConfiguration(configuration);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The direct-mediation manager, or null while direct mediation is not integrated. */
    public static AdQualityAdapterManager useAsDirectMediation() {
        return null;
    }

    /** Registers an interstitial; returns the listener to set on the ad in place of the app's own. */
    public static <T> T addInterstitial(AdSdk mediationSdk, Object ad, T publisherListener, AHListener ahListener) {
        return publisherListener;
    }

    public static <T> T addBannerView(AdSdk mediationSdk, Object adView, T publisherListener, AHListener ahListener) {
        return publisherListener;
    }

    public static <T> T addRewardedAd(AdSdk mediationSdk, Object ad, T publisherListener, AHListener ahListener) {
        return publisherListener;
    }

    public static void removeInterstitial(Object ad) {
    }

    public static void removeBannerView(Object adView) {
    }

    public static void removeRewardedAd(Object ad) {
    }
}
