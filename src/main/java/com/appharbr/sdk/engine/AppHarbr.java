/*
 * The static front of the SDK. initialize stores the application context and configuration and
 * then starts SdkManager, passing it the launch time and the completion listener. Each add method
 * builds a format-specific hook for an app's interstitial, banner or rewarded ad and stores it in
 * the manager's ad store. It then hands back the listener the app should set on the ad. The remove
 * methods and getAdResult pass the ad and its format on to SdkManager.
 */
package com.appharbr.sdk.engine;

import android.content.Context;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.ConfigurationHolder;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

import p.haeg.mediation.AdAdapterBase;
import p.haeg.mediation.AdIntegrationException;
import p.haeg.mediation.AdLifecycleRegistry;
import p.haeg.mediation.RewardedAdSetup;
import p.haeg.mediation.AdSdkBannerFactory;
import p.haeg.mediation.DirectAdHook;
import p.haeg.mediation.AppConfig;
import p.haeg.mediation.InterstitialAdSetup;
import p.haeg.mediation.LocalStorage;
import p.haeg.mediation.MediationParams;
import p.haeg.mediation.SdkManager;
import p.haeg.mediation.SdkLogger;
import p.haeg.mediation.SdkSettings;

/**
 * The SDK's entry: start-up, and registration of the app's ads for checking.
 */
public final class AppHarbr {
    /**
     * Set by initialize and null before it. getContext returns it as is.
     */
    private static volatile Context context;

    private AppHarbr() {
    }

    public static void initialize(Context appContext, AHSdkConfiguration configuration,
                                  OnAppHarbrInitializationCompleteListener listener) {
        // Taken before any set-up step, so the time handed to SdkManager is the moment initialize
        // began.
        long launchTime = System.currentTimeMillis();
        // The application context is preferred, so an Activity passed in is not kept in the static
        // field. The passed context is the fallback when it has none.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        LocalStorage.getInstance(context);
        ConfigurationHolder.setConfiguration(configuration);
        AppConfig.INSTANCE.init(context);
        // A null configuration fails here, after it has already been stored in
        // ConfigurationHolder.
        SdkSettings.settings.init(context, configuration.getApiKey());
        // Runs last, after storage, app config and settings have been initialised with the
        // context; the completion listener goes only to this call.
        SdkManager.INSTANCE.initialize(launchTime, listener);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return SdkManager.INSTANCE.getInitializing().get();
    }

    /** The direct-mediation manager. */
    public static AdQualityAdapterManager useAsDirectMediation() {
        return SdkManager.INSTANCE.getAdQualityManager();
    }

    /** Registers an interstitial; returns the listener to set on the ad in place of the app's own. */
    public static <T> T addInterstitial(AdSdk mediationSdk, Object ad, T publisherListener, AHListener ahListener) {
        return addInterstitial(mediationSdk, ad, publisherListener, ahListener, null);
    }

    /** The same for an ad that won through in-app bidding: the bidders' responses come with it. */
    public static <T> T addInterstitial(AdSdk mediationSdk, Object ad, T publisherListener, AHListener ahListener,
                                InAppBidding inAppBidding) {
        // The params carry the mediation, the ad, both listeners and any bidding data to the
        // builder.
        MediationParams params = new MediationParams(mediationSdk, ad, publisherListener, ahListener);
        params.setInAppBidding(inAppBidding);
        // If the builder throws, the error is logged and the app's own listener comes back, so the
        // ad still has a listener to set.
        try {
            return register(AdFormat.INTERSTITIAL, ad, InterstitialAdSetup.buildInterstitial(params), publisherListener);
        } catch (AdIntegrationException e) {
            SdkLogger.logThrowable(e);
            return publisherListener;
        }
    }

    public static <T> T addBannerView(AdSdk mediationSdk, Object adView, T publisherListener, AHListener ahListener) {
        return addBannerView(mediationSdk, adView, publisherListener, ahListener, null);
    }

    public static <T> T addBannerView(AdSdk mediationSdk, Object adView, T publisherListener, AHListener ahListener,
                                InAppBidding inAppBidding) {
        // Same flow as addInterstitial, but it uses the banner builder and keys the hook by the ad
        // view.
        MediationParams params = new MediationParams(mediationSdk, adView, publisherListener, ahListener);
        params.setInAppBidding(inAppBidding);
        try {
            return register(AdFormat.BANNER, adView, AdSdkBannerFactory.buildBannerIntegration(params), publisherListener);
        } catch (AdIntegrationException e) {
            SdkLogger.logThrowable(e);
            return publisherListener;
        }
    }

    public static <T> T addRewardedAd(AdSdk mediationSdk, Object ad, T publisherListener, AHListener ahListener) {
        return addRewardedAd(mediationSdk, ad, publisherListener, ahListener, null);
    }

    public static <T> T addRewardedAd(AdSdk mediationSdk, Object ad, T publisherListener, AHListener ahListener,
                                InAppBidding inAppBidding) {
        // Same flow again with the rewarded builder. In this flow it gets no format stamp on the
        // params, and register supplies REWARDED itself.
        MediationParams params = new MediationParams(mediationSdk, ad, publisherListener, ahListener);
        params.setInAppBidding(inAppBidding);
        try {
            return register(AdFormat.REWARDED, ad, RewardedAdSetup.create(params), publisherListener);
        } catch (AdIntegrationException e) {
            SdkLogger.logThrowable(e);
            return publisherListener;
        }
    }

    /**
     * Keeps the hook the builder made for the ad (state lookups and remove calls find it) and gives
     * back its listener; without a hook the app keeps its own listener.
     */
    @SuppressWarnings("unchecked")
    private static <T> T register(AdFormat adFormat, Object ad, DirectAdHook hook, T publisherListener) {
        // With no hook from the builder, or no ad to key it by, nothing is stored and the app's
        // listener is returned unchanged.
        if (hook == null || ad == null) {
            return publisherListener;
        }
        // The hook is stored before lifecycle registration and before its listener is handed out,
        // so it can already be found when the app sets that listener.
        SdkManager.INSTANCE.getAdEventsStore().putAd(adFormat, ad, hook);
        // Only hooks that also observe the lifecycle are registered with AdLifecycleRegistry; the
        // others are only stored.
        if (hook instanceof AdLifecycleObserver) {
            AdLifecycleRegistry.INSTANCE.register((AdLifecycleObserver) hook);
        }
        // Only an AdAdapterBase hook can supply a listener, and a null one falls back to the
        // app's. The unchecked cast assumes the hook's listener has the app listener's type; if it
        // does not, the ClassCastException only appears where the caller uses the result.
        Object hookListener = hook instanceof AdAdapterBase ? ((AdAdapterBase<?>) hook).getInternalListener() : null;
        return hookListener != null ? (T) hookListener : publisherListener;
    }

    public static void removeInterstitial(Object ad) {
        SdkManager.INSTANCE.destroyAd(ad, AdFormat.INTERSTITIAL);
    }

    public static void removeBannerView(Object adView) {
        SdkManager.INSTANCE.destroyAd(adView, AdFormat.BANNER);
    }

    public static void removeRewardedAd(Object ad) {
        SdkManager.INSTANCE.destroyAd(ad, AdFormat.REWARDED);
    }

    /**
     * The state of a registered ad: looked up by the ad object, or by its ad unit id when a String
     * is given. An ad that is not registered is UNKNOWN.
     */
    public static AdResult getAdResult(Object adOrAdUnitId, AdFormat adFormat) {
        return SdkManager.INSTANCE.resolveAdResult(adOrAdUnitId, adFormat);
    }
}
