/*
 * Maps the mediation SDK named in a MediationParams to its banner AdPlacement, running an extra
 * check for the SDKs whose banner integrations need a specific listener or container. It then
 * writes the placement and the BANNER format onto the same params object and hands that object to
 * AdFactory.createAd. The params object is both the input and the carrier of the chosen placement,
 * so the switch must finish before the two setters and the factory call.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

public class AdSdkBannerFactory {

    /**
     * Throws AdIntegrationException for any SDK value the switch does not list; a null getAdSdk()
     * makes the enum switch itself throw NullPointerException before default is reached.
     */
    public static DirectAdHook buildBannerIntegration(MediationParams mediationParams) throws AdIntegrationException {
        AdPlacement adPlacement;
        switch (mediationParams.getAdSdk()) {
            case XMEDIATOR:
                adPlacement = AdPlacement.XMEDIATOR_BANNER;
                break;
            case GAM:
                adPlacement = AdPlacement.GAM_BANNER;
                break;
            case PREBID:
                adPlacement = AdPlacement.PREBID_BANNER;
                break;
            case MAX:
                adPlacement = AdPlacement.MAX_BANNER;
                break;
            case FACEBOOK:
                AdFactory.validateConfig(mediationParams, "Facebook Banner Ad Integration must have 'AdListener' listener");
                adPlacement = AdPlacement.FACEBOOK_BANNER;
                break;
            case FYBER:
                AdFactory.validateConfig(mediationParams, "Fyber Banner Ad Integration must have 'BannerListener' listener");
                // A Fyber banner also needs its ad view to be a FyberBannerWrapper; a null view
                // fails the instanceof test and ends in the exception below.
                if (mediationParams.getAdView() instanceof FyberBannerWrapper) {
                    adPlacement = AdPlacement.FYBER_BANNER;
                } else {
                    throw new AdIntegrationException("Fyber Banner Ad Integration must have 'FyberBannerWrapper' container View");
                }
                break;
            case APPLOVIN:
                // APPLOVIN shares MAX_BANNER with the MAX case, so both SDKs get the same
                // placement.
                adPlacement = AdPlacement.MAX_BANNER;
                break;
            case CUSTOM:
                adPlacement = AdPlacement.CUSTOM_BANNER;
                break;
            case ADMOB:
                adPlacement = AdPlacement.ADMOB_BANNER;
                break;
            case INMOBI:
                adPlacement = AdPlacement.INMOBI_BANNER;
                break;
            case VUNGLE:
                adPlacement = AdPlacement.VUNGLE_BANNER;
                break;
            case ADCOLONY:
                AdFactory.validateConfig(mediationParams, "AdColony Banner Ad Integration must have 'AdColonyAdViewListener' listener");
                adPlacement = AdPlacement.ADCOLONY_BANNER;
                break;
            case UNITY:
                adPlacement = AdPlacement.UNITY_BANNER;
                break;
            case IRONSOURCE:
                adPlacement = AdPlacement.IRONSOURCE_BANNER;
                break;
            case APPODEAL:
                adPlacement = AdPlacement.APPDEAL_BANNER;
                break;
            case ADMOST:
                adPlacement = AdPlacement.ADMOST_BANNER;
                break;
            case PANGLE:
                AdFactory.validateConfig(mediationParams, "Pangle Banner Ad Integration must have [PAGBannerAdLoadListener]");
                adPlacement = AdPlacement.PANGLE_BANNER;
                break;
            case MINTEGRAL:
                adPlacement = AdPlacement.MINTEGRAL_BANNER;
                break;
            case AUTOMATTIC:
                adPlacement = AdPlacement.AUTOMATTIC_BANNER;
                break;
            case MESON:
                adPlacement = AdPlacement.MESON_BANNER;
                break;
            case MYTARGET:
                adPlacement = AdPlacement.MYTARGET_BANNER;
                break;
            case YANDEX:
                adPlacement = AdPlacement.YANDEX_BANNER;
                break;
            default:
                throw new AdIntegrationException("Unexpected value: " + mediationParams.getAdSdk());
        }

        // Placement and format are written onto the params before AdFactory.createAd receives
        // them, so these two setters must stay ahead of that call.
        mediationParams.setAdPlacement(adPlacement);
        mediationParams.setAdFormat(AdFormat.BANNER);
        DirectAdHook adWrapper2 = AdFactory.createAd(mediationParams);

        return adWrapper2;
    }
}
