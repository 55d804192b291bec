package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.List;

import p.haeg.mediation.AdObjectRegistry;
import p.haeg.mediation.AdWrapper2;

/**
 * Direct-mediation access: the app verifies ads itself through this manager, which keeps the
 * wrappers of those ads in {@link #directMediationAdReferences}.
 */
public class AdQualityAdapterManager {
    public final AdObjectRegistry<AdWrapper2> directMediationAdReferences = new AdObjectRegistry<>();
    private volatile boolean mediationIntegrated;

    public boolean isMediationIntegrated() {
        return mediationIntegrated;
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
