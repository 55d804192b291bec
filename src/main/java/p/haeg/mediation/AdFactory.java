/*
 * Picks the ad hook class that wraps a mediated ad, based on the placement in a MediationParams.
 * createAd switches on that placement and builds one DirectAdHook implementation. Each constructor
 * receives the same params object. For ADMOB_INTERSTITIAL and MINTEGRAL_INTERSTITIAL, the runtime
 * type of the ad object also decides the class. A missing placement is the only error createAd
 * throws. Failures inside constructors are logged and turn into a null result. validateConfig is a
 * separate guard that rejects params without a publisher listener.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.bds.interstitial.InterstitialAd;
import com.nbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.nbridge.msdk.out.MBInterstitialHandler;

/**
 * Has only static methods and keeps no state, so separate calls share nothing here.
 */
public class AdFactory {

    /**
     * Returns the hook for the placement, or null. An AdIntegrationException thrown by an adapter
     * constructor does not reach the caller, because the catch below takes every Throwable.
     */
    public static DirectAdHook createAd(MediationParams mediationParams) throws AdIntegrationException {

        // This check runs before the switch because switching on a null enum value throws
        // NullPointerException. Here the caller gets a descriptive AdIntegrationException instead.
        if (mediationParams.getAdPlacement() == null) {
            throw new AdIntegrationException("Couldn't find correct Ad Format Per SDK Network");
        }

        // Stays null when no case matches, when a type-tested case matches neither type, or when a
        // constructor throws.
        DirectAdHook adWrapper = null;
        // Only adapter construction is inside the try, so a throwing constructor leaves adWrapper
        // null instead of ending the call with an exception.
        try {

            // Cases are grouped as banner, interstitial, rewarded and native. There is no default
            // branch, so a placement without a case here falls through with adWrapper still null.
            switch (mediationParams.getAdPlacement()) {
                /**
                 * banner adapters
                 */
                case ADMOB_BANNER:
                    // ADMOB_BANNER and GAM_BANNER map to different classes: GamBannerAdapter here,
                    // and GamAdManagerBannerAdapter further down.
                    adWrapper = new GamBannerAdapter(mediationParams);
                    break;
                case CUSTOM_BANNER:
                    adWrapper = new CustomBannerAdapter(mediationParams);
                    break;
                case INMOBI_BANNER:
                    adWrapper = new InMobiBannerAdapter(mediationParams);
                    break;
                case YANDEX_BANNER:
                    adWrapper = new YandexBannerAdViewWrapper(mediationParams);
                    break;
                case FYBER_BANNER:
                    adWrapper = new FyberBannerAdapter(mediationParams);
                    break;
                case UNITY_BANNER:
                    adWrapper = new UnityBannerHook(mediationParams);
                    break;
                case FACEBOOK_BANNER:
                    adWrapper = new FacebookBannerAdapter(mediationParams);
                    break;
                case ADCOLONY_BANNER:
                    adWrapper = new AdColonyBannerAdapter(mediationParams);
                    break;
                case PREBID_BANNER:
                    adWrapper = new PrebidBannerAdapter(mediationParams);
                    break;
                case IRONSOURCE_BANNER:
                    adWrapper = new BannerAdWrapper(mediationParams);
                    break;
                case MAX_BANNER:
                    adWrapper = new MaxBannerAd(mediationParams);
                    break;
                case MESON_BANNER:
                    adWrapper = new MesonBannerAd(mediationParams);
                    break;
                case ADMOST_BANNER:
                    adWrapper = new AdMostBannerAdapter(mediationParams);
                    break;
                case APPDEAL_BANNER:
                    adWrapper = new AppodealVerifier(mediationParams);
                    break;
                case AUTOMATTIC_BANNER:
                    adWrapper = new AutomatticBannerAdapter(mediationParams);
                    break;
                case MINTEGRAL_BANNER:
                    adWrapper = new MintegralBannerAd(mediationParams);
                    break;
                case MYTARGET_BANNER:
                    adWrapper = new MyTargetAdapter(mediationParams);
                    break;
                case PANGLE_BANNER:
                    adWrapper = new PangleBannerAdapter(mediationParams);
                    break;
                case XMEDIATOR_BANNER:
                    adWrapper = new XMediatorBannerAdapter(mediationParams);
                    break;
                case GAM_BANNER:
                    adWrapper = new GamAdManagerBannerAdapter(mediationParams);
                    break;

                /**
                 * INTERSTITIAL Ads
                 */
                case IRONSOURCE_INTERSTITIAL:
                    // IRONSOURCE_INTERSTITIAL uses IronSourceInterstitialAdapter2, while the
                    // banner placement of the same prefix uses BannerAdWrapper.
                    adWrapper = new IronSourceInterstitialAdapter2(mediationParams);
                    break;
                case ADMOB_INTERSTITIAL:
                    // Chosen by the runtime type of the ad object. An AHAdMobInterstitialAd gets
                    // AdMobInterstitialAdapter2, and an InterstitialAd gets
                    // AdmobInterstitialAdapter. Any other object, or null (instanceof is false for
                    // null), leaves adWrapper null. The AHAdMobInterstitialAd test runs first, so
                    // an object of both types would take that branch.
                    if (mediationParams.getAdObject() instanceof AHAdMobInterstitialAd) {
                        adWrapper = new AdMobInterstitialAdapter2(mediationParams);
                    } else if (mediationParams.getAdObject() instanceof InterstitialAd) {
                        adWrapper = new AdmobInterstitialAdapter(mediationParams);
                    }
                    break;
                case INMOBI_INTERSTITIAL:
                    adWrapper = new InMobiInterstitialAdapter(mediationParams);
                    break;
                case CUSTOM_INTERSTITIAL:
                    adWrapper = new CustomMediationAdapter(mediationParams);
                    break;
                case YANDEX_INTERSTITIAL:
                    adWrapper = new YandexInterstitialAdWrapper(mediationParams);
                    break;
                case FYBER_INTERSTITIAL:
                    adWrapper = new FyberInterstitialAdapter(mediationParams);
                    break;
                case MAX_INTERSTITIAL:
                    adWrapper = new MaxInterstitialAdWrapper(mediationParams);
                    break;
                case FACEBOOK_INTERSTITIAL:
                    adWrapper = new FacebookInterstitialAd(mediationParams);
                    break;
                case MESON_INTERSTITIAL:
                    adWrapper = new MesonInterstitialAd(mediationParams);
                    break;
                case ADCOLONY_INTERSTITIAL:
                    adWrapper = new AdColonyInterstitialAdapter(mediationParams);
                    break;
                case PREBID_INTERSTITIAL:
                    adWrapper = new PrebidInterstitialAdapter(mediationParams);
                    break;
                case ADMOST_INTERSTITIAL:
                    adWrapper = new AdMostInterstitialAdapter(mediationParams);
                    break;
                case AUTOMATTIC_INTERSTITIAL:
                    adWrapper = new AutomatticInterstitialAdapter(mediationParams);
                    break;
                case MINTEGRAL_INTERSTITIAL:
                    // Same pattern as ADMOB_INTERSTITIAL. MBInterstitialVideoHandler is tested
                    // before MBInterstitialHandler, and a null ad object or one of neither type
                    // leaves adWrapper null.
                    if (mediationParams.getAdObject() instanceof MBInterstitialVideoHandler) {
                        adWrapper = new MintegralInterstitialVideoAd(mediationParams);
                    } else if (mediationParams.getAdObject() instanceof MBInterstitialHandler) {
                        adWrapper = new MintegralInterstitialAdapter(mediationParams);
                    }
                    break;
                case MYTARGET_INTERSTITIAL:
                    adWrapper = new MyTargetInterstitialAdapter(mediationParams);
                    break;
                case PANGLE_INTERSTITIAL:
                    adWrapper = new PangleInterstitialLoader(mediationParams);
                    break;
                case APPDEAL_INTERSTITIAL:
                    adWrapper = new AppodealInterstitialVerifier(mediationParams);
                    break;
                case GAM_INTERSTITIAL:
                    adWrapper = new GamInterstitialAdapter(mediationParams);
                    break;
                case XMEDIATOR_INTERSTITIAL:
                    adWrapper = new XMediatorInterstitialAdapter(mediationParams);
                    break;

                /**
                 * REWARDED Ads
                 */
                case IRONSOURCE_REWARDED:
                    adWrapper = new IronSourceRewardedAdapter(mediationParams);
                    break;
                case INMOBI_REWARDED:
                    adWrapper = new InMobiRewardedAd(mediationParams);
                    break;
                case CUSTOM_REWARDED:
                    adWrapper = new CustomRewardedAdapter(mediationParams);
                    break;
                case YANDEX_REWARDED:
                    adWrapper = new YandexRewardedAdapter(mediationParams);
                    break;
                case FYBER_REWARDED_AD:
                    adWrapper = new FyberRewardedAdWrapper(mediationParams);
                    break;
                case FACEBOOK_REWARDED_AD:
                    adWrapper = new FacebookRewardedListenerProxy(mediationParams);
                    break;
                case MESON_REWARDED:
                    adWrapper = new MesonRewardedAdapter(mediationParams);
                    break;
                case ADMOST_REWARDED:
                    adWrapper = new AdMostRewardedAdapter(mediationParams);
                    break;
                case AUTOMATTIC_REWARDED:
                    adWrapper = new AutomatticRewardedAdapter(mediationParams);
                    break;
                case MINTEGRAL_REWARDED:
                    adWrapper = new MintegralRewardedAdapter(mediationParams);
                    break;
                case MYTARGET_REWARDED:
                    adWrapper = new MyTargetRewardedAdWrapper(mediationParams);
                    break;
                case PANGLE_REWARDED:
                    adWrapper = new PangleRewardedNetwork(mediationParams);
                    break;
                case APPDEAL_REWARDED:
                    adWrapper = new AppodealRewardedAdapter(mediationParams);
                    break;
                case XMEDIATOR_REWARDED:
                    // XMEDIATOR_REWARDED maps to XMediatorAdVerifier, unlike the banner and
                    // interstitial placements of that prefix, which use XMediator*Adapter classes.
                    adWrapper = new XMediatorAdVerifier(mediationParams);
                    break;
                case PREBID_REWARDED:
                    adWrapper = new PrebidRewardedAdUnitWrapper(mediationParams);
                    break;
                case GAM_REWARDED_INTERSTITIAL_AD:
                    adWrapper = new GamRewardedInterstitialAdapter(mediationParams);
                    break;
                case ADMOB_REWARDED_INTERSTITIAL_AD:
                    // ADMOB_REWARDED_INTERSTITIAL_AD goes to AdmobRewardedAdapter, while
                    // ADMOB_REWARDED_AD below goes to AdMobRewardedWrapper. The two class names
                    // differ only slightly, so check which one a change is meant for.
                    adWrapper = new AdmobRewardedAdapter(mediationParams);
                    break;
                case ADMOB_REWARDED_AD:
                    adWrapper = new AdMobRewardedWrapper(mediationParams);
                    break;
                case GAM_REWARDED_AD:
                    // The GAM rewarded pair mirrors the ADMOB pair, with
                    // GamRewardedInterstitialAdapter for the rewarded interstitial and
                    // GamRewardedAdWrapper for the plain rewarded placement.
                    adWrapper = new GamRewardedAdWrapper(mediationParams);
                    break;
                case MAX_REWARDED_AD:
                    adWrapper = new MaxRewardedAdWrapper(mediationParams);
                    break;

                /**
                 * NATIVE Ads
                 */
                case GAM_NATIVEAD:
                    // Both native cases share GamNativeAdProcessor and differ only in the
                    // AdObjectType given to NativeAdReflectionIds.
                    adWrapper = new GamNativeAdProcessor(mediationParams, new NativeAdReflectionIds(AdObjectType.GAM_NATIVE_JSON));
                    break;
                case ADMOB_NATIVEAD:
                    adWrapper = new GamNativeAdProcessor(mediationParams, new NativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_JSON));
                    break;
                case FACEBOOK_NATIVEAD:
                    adWrapper = new NativeFacebookAdapter(mediationParams);
                    break;
                case FACEBOOK_NATIVE_BANNER_AD:
                    adWrapper = new FacebookNativeBannerAdapter(mediationParams);
                    break;
                case PREBID_NATIVE:
                    adWrapper = new PrebidNativeAdapter(mediationParams);
                    break;
                case GAM_NATIVE_CUSTOM_AD:
                    // The custom native cases likewise differ only in the AdObjectType given to
                    // NativeAdReflectionIds.
                    adWrapper = new NativeCustomAdWrapper(mediationParams, new NativeAdReflectionIds(AdObjectType.GAM_NATIVE_CUSTOM_AD_JSON));
                    break;
                case ADMOB_NATIVE_CUSTOM_AD:
                    adWrapper = new NativeCustomAdWrapper(mediationParams, new NativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_CUSTOM_AD_JSON));
                    break;
                case PANGLE_NATIVE:
                    adWrapper = new PangleNativeAdProcessor(mediationParams);
                    break;
                case MAX_NATIVE_AD:
                    adWrapper = new MaxNativeAdLoader(mediationParams);
                    break;
                case MYTARGET_NATIVE:
                    adWrapper = new MyTargetNativeAdapter(mediationParams);
                    break;
                case MINTEGRAL_NATIVEAD:
                    adWrapper = new MintegralNativeAd(mediationParams);
                    break;
                case INMOBI_NATIVE:
                    adWrapper = new InMobiNativeAdapter(mediationParams);
                    break;
            }
        } catch (Throwable throwable) {
            // Errors as well as exceptions are caught and logged here. createAd then returns null
            // instead of propagating the failure.
            SdkLogger.logThrowable(throwable);
        }
        // Callers must handle null. It is returned for an unmatched placement, an unmatched
        // ad-object type, or a failed construction.
        return adWrapper;
    }

    /**
     * requires NonNull param
     */
    public static void validateConfig(MediationParams mediationParams, String message) throws AdIntegrationException {
        // Only a missing listener is rejected. The caller supplies the exception message.
        if (mediationParams.getPublisherListener() == null) {
            throw new AdIntegrationException(message);
        }
    }
}
