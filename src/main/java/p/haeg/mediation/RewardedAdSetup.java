/*
 * Chooses the AdPlacement for a rewarded ad from the mediation SDK in the params, then builds the
 * ad through AdFactory. For several SDKs the params are first checked with
 * AdFactory.validateConfig, whose message names what that integration must supply; the rest map
 * straight to their placement. AdMob and GAM split into rewarded-interstitial and plain rewarded
 * placements by the type of the ad object. The placement is stored on the params that createAd
 * receives, and an SDK without a case here raises AdIntegrationException.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHRewardedInterstitialAd;

public class RewardedAdSetup {

    public static DirectAdHook create(MediationParams loadedAdParams) throws AdIntegrationException {
        AdPlacement type;
        switch (loadedAdParams.getAdSdk()) {
            case ADMOB -> {
                AdFactory.validateConfig(loadedAdParams, "AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                // An AHRewardedInterstitialAd ad object selects the rewarded-interstitial
                // placement; any other ad object, including null, gives the plain rewarded one.
                type = loadedAdParams.getAdObject() instanceof AHRewardedInterstitialAd ? AdPlacement.ADMOB_REWARDED_INTERSTITIAL_AD : AdPlacement.ADMOB_REWARDED_AD;
            }
            // This SDK and those on the next lines, like INMOBI through PREBID further down, get
            // their placement without a validateConfig check.
            case ADMOST -> type = AdPlacement.ADMOST_REWARDED;
            case APPODEAL -> type = AdPlacement.APPDEAL_REWARDED;
            case AUTOMATTIC -> type = AdPlacement.AUTOMATTIC_REWARDED;
            case CUSTOM -> type = AdPlacement.CUSTOM_REWARDED;
            // Example: AdSdk.MAX and AdSdk.APPLOVIN both pass the same AppLovin check and get
            // MAX_REWARDED_AD.
            case MAX,APPLOVIN -> {
                AdFactory.validateConfig(loadedAdParams, "AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                type = AdPlacement.MAX_REWARDED_AD;
            }
            case FACEBOOK -> {
                AdFactory.validateConfig(loadedAdParams, "Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                type = AdPlacement.FACEBOOK_REWARDED_AD;
            }
            case FYBER -> {
                AdFactory.validateConfig(loadedAdParams, "Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                type = AdPlacement.FYBER_REWARDED_AD;
            }
            case GAM -> {
                AdFactory.validateConfig(loadedAdParams, "GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                // Same split as for AdMob, with the GAM placements.
                type = loadedAdParams.getAdObject() instanceof AHRewardedInterstitialAd ? AdPlacement.GAM_REWARDED_INTERSTITIAL_AD : AdPlacement.GAM_REWARDED_AD;
            }
            case IRONSOURCE -> {
                AdFactory.validateConfig(loadedAdParams, "IronSource Rewarded Ad Integration must have 'RewardedVideoListener' listener");
                type = AdPlacement.IRONSOURCE_REWARDED;
            }
            case INMOBI -> type = AdPlacement.INMOBI_REWARDED;
            case MESON -> type = AdPlacement.MESON_REWARDED;
            case XMEDIATOR -> type = AdPlacement.XMEDIATOR_REWARDED;
            case MINTEGRAL -> type = AdPlacement.MINTEGRAL_REWARDED;
            case PREBID -> type = AdPlacement.PREBID_REWARDED;
            case UNITY -> {
                AdFactory.validateConfig(loadedAdParams, "Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                type = AdPlacement.UNITY_REWARDED_AD;
            }
            case VUNGLE -> {
                AdFactory.validateConfig(loadedAdParams, "Vungle Rewarded Video Ad Integration must have [com.wungle.ads.BaseAdListener]");
                type = AdPlacement.VUNGLE_REWARDED_AD;
            }
            case PANGLE -> {
                AdFactory.validateConfig(loadedAdParams, "Pangle Rewarded Video Ad Integration must have [PAGRewardedAdLoadListener]");
                type = AdPlacement.PANGLE_REWARDED;
            }
            case MYTARGET -> {
                AdFactory.validateConfig(loadedAdParams, "MyTarget Rewarded Ad Integration must have [RewardedAdListener]");
                type = AdPlacement.MYTARGET_REWARDED;
            }
            case YANDEX -> {
                AdFactory.validateConfig(loadedAdParams, "Yandex Rewarded Ad Integration must have [RewardedAdLoadListener]");
                type = AdPlacement.YANDEX_REWARDED;
            }
            // Any SDK not named above fails here, before a placement is stored on the params.
            default -> throw new AdIntegrationException("Unexpected value: " + loadedAdParams.getAdSdk());
        }
        // The placement is set on the same params object that goes to createAd, so it carries both
        // the SDK and the chosen placement.
        loadedAdParams.setAdPlacement(type);
        return AdFactory.createAd(loadedAdParams);
    }
}
