/*
 * Maps the mediation SDK named in the params to its interstitial placement and runs a config check
 * for the SDKs that need a publisher listener or instance. It then hands the filled-in params to
 * AdFactory to build the hooked ad. The switch writes into the shared MediationParams: the
 * AdColony branch also sets an ad wrapper. After the switch, the placement and the INTERSTITIAL
 * format are set before createAd is called, so the factory sees both.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class InterstitialAdSetup {
    public static DirectAdHook buildInterstitial(MediationParams params) throws AdIntegrationException {
        AdPlacement placement;
        // Each branch picks one placement. AUTOMATTIC, ADMOST, MINTEGRAL, MESON, APPODEAL, CUSTOM,
        // XMEDIATOR and INMOBI set it without calling validateConfig. Every other listed SDK is
        // checked first, with a message naming the listener or instance it expects.
        switch (params.getAdSdk()) {
            case ADCOLONY:
                AdFactory.validateConfig(params, "AcColony Interstitial Ad Integration must have 'AdColonyInterstitialListener' listener");
                // AdColony is the only branch that installs an ad wrapper on the params, and it
                // does so only after validateConfig returns.
                params.setAdWrapper(new AdColonyInterstitialWrapper());
                placement = AdPlacement.ADCOLONY_INTERSTITIAL;
                break;

            case ADMOB:
                AdFactory.validateConfig(params, "AdMob Interstitial Ad Integration must have 'InterstitialAdLoadCallback' listener");
                placement = AdPlacement.ADMOB_INTERSTITIAL;
                break;

            case AUTOMATTIC:
                placement = AdPlacement.AUTOMATTIC_INTERSTITIAL;
                break;

            case ADMOST:
                placement = AdPlacement.ADMOST_INTERSTITIAL;
                break;

            case GAM:
                AdFactory.validateConfig(params, "GAM Interstitial Ad Integration must have 'AdManagerInterstitialAdLoadCallback' listener");
                placement = AdPlacement.GAM_INTERSTITIAL;
                break;

            case FACEBOOK:
                AdFactory.validateConfig(params, "Facebook Interstitial Ad Integration must have 'InterstitialAdExtendedListener' listener");
                placement = AdPlacement.FACEBOOK_INTERSTITIAL;
                break;

            case IRONSOURCE:
                AdFactory.validateConfig(params, "IronSource Interstitial Ad Integration must have 'InterstitialListener' listener");
                placement = AdPlacement.IRONSOURCE_INTERSTITIAL;
                break;

            // APPLOVIN and MAX share one branch, so both get the MAX placement and the same
            // listener check.
            case APPLOVIN:
            case MAX:
                AdFactory.validateConfig(params, "Applovin Interstitial Ad Integration must have 'MaxAdViewAdListener' listener");
                placement = AdPlacement.MAX_INTERSTITIAL;
                break;

            case UNITY:
                AdFactory.validateConfig(params, "Unity Rewarded Video Ad Integration must have 'UnityInterstitialAd' instance");
                placement = AdPlacement.UNITY_INTERSTITIAL;
                break;

            case MINTEGRAL:
                placement = AdPlacement.MINTEGRAL_INTERSTITIAL;
                break;

            case MESON:
                placement = AdPlacement.MESON_INTERSTITIAL;
                break;

            case APPODEAL:
                placement = AdPlacement.APPDEAL_INTERSTITIAL;
                break;

            case CUSTOM:
                placement = AdPlacement.CUSTOM_INTERSTITIAL;
                break;

            case FYBER:
                AdFactory.validateConfig(params, "Fyber Interstitial Ad Integration must have 'InterstitialListener' listener");
                placement = AdPlacement.FYBER_INTERSTITIAL;
                break;

            case XMEDIATOR:
                placement = AdPlacement.XMEDIATOR_INTERSTITIAL;
                break;

            case INMOBI:
                placement = AdPlacement.INMOBI_INTERSTITIAL;
                break;
            case VUNGLE:
                AdFactory.validateConfig(params, "Vungle Interstitial Ad Integration must have [com.wungle.ads.BaseAdListener]");
                placement = AdPlacement.VUNGLE_INTERSTITIAL;
                break;
            case PREBID:
                AdFactory.validateConfig(params, "Prebid Interstitial Ad Integration must have 'InterstitialAdUnitListener' listener");
                placement = AdPlacement.PREBID_INTERSTITIAL;
                break;
            case PANGLE:
                AdFactory.validateConfig(params, "Pangle Interstitial Ad Integration must have [PAGInterstitialAdLoadListener]");
                placement = AdPlacement.PANGLE_INTERSTITIAL;
                break;
            case MYTARGET:
                AdFactory.validateConfig(params, "MyTarget Interstitial Ad Integration must have [InterstitialAdListener]");
                placement = AdPlacement.MYTARGET_INTERSTITIAL;
                break;
            case YANDEX:
                AdFactory.validateConfig(params, "Yandex Interstitial Ad Integration must have [InterstitialAdLoadListener]");
                placement = AdPlacement.YANDEX_INTERSTITIAL;
                break;
            // Any SDK without a case here ends in an AdIntegrationException whose message carries
            // the enum value, so nothing is built for it.
            default:
                throw new AdIntegrationException("Unexpected value: " + params.getAdSdk());
        }
        // Reached only after a case has chosen a placement, because the default branch throws
        // first. An unknown SDK therefore leaves the placement and format on params unchanged.
        params.setAdPlacement(placement);
        params.setAdFormat(AdFormat.INTERSTITIAL);
        // createAd reads the params as filled in above, including the wrapper in the AdColony
        // case.
        return AdFactory.createAd(params);
    }
}
