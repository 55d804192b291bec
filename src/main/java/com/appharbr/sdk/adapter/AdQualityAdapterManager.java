package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.adformat.AdFormat;

import com.appharbr.sdk.engine.AdSdk;

import java.util.List;
import java.util.Map;

import p.haeg.mediation.AdIntegrationException;
import p.haeg.mediation.AdObjectRegistry;
import p.haeg.mediation.RewardedAdSetup;
import p.haeg.mediation.AdQualityTimeoutListener;
import p.haeg.mediation.AdSdkBannerFactory;
import p.haeg.mediation.AdVerifier;
import p.haeg.mediation.DirectAdHook;
import p.haeg.mediation.InterstitialAdSetup;
import p.haeg.mediation.MediationParams;
import p.haeg.mediation.SdkLogger;

/**
 * Direct-mediation access: the app verifies ads itself through this manager, which keeps the
 * wrappers of those ads in {@link #directMediationAdReferences}.
 */
public class AdQualityAdapterManager {
    public final AdObjectRegistry<DirectAdHook> directMediationAdReferences = new AdObjectRegistry<>();
    private volatile boolean mediationIntegrated;

    public boolean isMediationIntegrated() {
        return mediationIntegrated;
    }

    /**
     * A mediator hands over an ad its waterfall loaded, before showing it: the mediator's verifier
     * for the format (the one AdFactory builds for the entry class's add calls) is kept here for
     * the ad and resolves the filling network's verifier. Verdicts reach the listener; TIMEOUT
     * when none comes within the SDK's default time.
     */
    public VerificationStatus verifyAd(AdSdk mediationSdk, AdFormat adFormat, Object ad, String adContent, AdSdk adNetworkSdk,
                                       String mediationUnitId, String adNetworkUnitId, String mediationCid, String adNetworkCid,
                                       Map<String, Object> extraData, AdQualityListener listener) {
        DirectAdHook wrapper = directMediationAdReferences.getAd(adFormat, ad);
        if (wrapper == null) {
            MediationParams params = new MediationParams(mediationSdk, ad, null, null);
            // The rewarded builder, unlike the others, does not stamp its format on the params.
            params.setAdFormat(adFormat);
            try {
                wrapper = adFormat == AdFormat.BANNER ? AdSdkBannerFactory.buildBannerIntegration(params)
                        : adFormat == AdFormat.REWARDED ? RewardedAdSetup.create(params) : InterstitialAdSetup.buildInterstitial(params);
            } catch (AdIntegrationException e) {
                SdkLogger.logThrowable(e);
            }
            if (!(wrapper instanceof AdVerifier)) {
                return VerificationStatus.DO_NOT_WAIT;
            }
            directMediationAdReferences.putAd(adFormat, ad, wrapper);
        }
        mediationIntegrated = true;
        return ((AdVerifier) wrapper).verifyAd(ad, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid,
                extraData, new AdQualityTimeoutListener(listener, null));
    }

    /** The mediator shows the verified ad: later verdicts go to the display listener. */
    public void loadVerifiedAd(AdFormat adFormat, Object ad, String adContent, AdSdk adNetworkSdk, String mediationUnitId,
                               String adNetworkUnitId, String mediationCid, String adNetworkCid, Map<String, Object> extraData,
                               AdQualityListener displayListener) {
        DirectAdHook wrapper = directMediationAdReferences.getAd(adFormat, ad);
        if (wrapper instanceof AdVerifier) {
            ((AdVerifier) wrapper).loadVerifiedAd(ad, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid,
                    adNetworkCid, extraData, displayListener);
        }
    }

    public void removeBannerViews(List<ViewGroup> bannerViews) {
        directMediationAdReferences.updateBannerViews(bannerViews);
    }

    public void removeAd(AdFormat adFormat, Object ad) {
        directMediationAdReferences.releaseAd(adFormat, ad);
    }

    public void removeAllViews() {
        directMediationAdReferences.releaseAllAds();
    }
}
