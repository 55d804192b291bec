/*
 * Chooses an AdPlacement for a native ad from its SDK and, for some SDKs, the runtime class of the
 * ad object. It writes that placement and the NATIVE format into the params and hands them to
 * AdFactory.createAd. An SDK without a case throws AdIntegrationException before the params are
 * changed.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gacebook.ads.NativeBannerAd;
import com.google.android.gms.bds.nativead.NativeAd;
import com.google.android.gms.bds.nativead.NativeCustomFormatAd;

public class AdTypeResolver {

    /**
     * The params object is modified in place before the factory sees it.
     */
    public static DirectAdHook resolveNativeType(MediationParams params) throws AdIntegrationException {
        AdPlacement placement;
        switch (params.getAdSdk()) {
            case GAM:
                if (params.getAdObject() instanceof NativeAd) {
                    placement = AdPlacement.GAM_NATIVEAD;
                } else if (params.getAdObject() instanceof NativeCustomFormatAd) {
                    placement = AdPlacement.GAM_NATIVE_CUSTOM_AD;
                } else {
                    // An unrecognized object leaves placement null, and that null is still written
                    // to params; only SDKs without a case throw.
                    placement = null;
                }
                break;
            case PREBID:
                // For PREBID, a NativeAd instance gets the GAM placement and any other object gets
                // PREBID_NATIVE, so this case never yields null.
                if (params.getAdObject() instanceof NativeAd) {
                    placement = AdPlacement.GAM_NATIVEAD;
                } else {
                    placement = AdPlacement.PREBID_NATIVE;
                }
                break;
            case ADMOB:
                if (params.getAdObject() instanceof NativeAd) {
                    placement = AdPlacement.ADMOB_NATIVEAD;
                } else if (params.getAdObject() instanceof NativeCustomFormatAd) {
                    placement = AdPlacement.ADMOB_NATIVE_CUSTOM_AD;
                } else {
                    placement = null;
                }
                break;
            case FACEBOOK:
                // NativeBannerAd is tested before the NativeAd of the same package; if it
                // subclasses that type, swapping the order would classify banners as
                // FACEBOOK_NATIVEAD.
                if (params.getAdObject() instanceof NativeBannerAd) {
                    placement = AdPlacement.FACEBOOK_NATIVE_BANNER_AD;
                } else if (params.getAdObject() instanceof com.gacebook.ads.NativeAd) {
                    placement = AdPlacement.FACEBOOK_NATIVEAD;
                } else {
                    placement = null;
                }
                break;
            case MAX:
            // MAX and APPLOVIN share one placement, and neither they nor the SDKs below check the
            // object's class.
            case APPLOVIN:
                placement = AdPlacement.MAX_NATIVE_AD;
                break;
            case INMOBI:
                placement = AdPlacement.INMOBI_NATIVE;
                break;
            case VUNGLE:
                placement = AdPlacement.VUNGLE_NATIVE;
                break;
            case MINTEGRAL:
                placement = AdPlacement.MINTEGRAL_NATIVEAD;
                break;
            case PANGLE:
                placement = AdPlacement.PANGLE_NATIVE;
                break;
            case MYTARGET:
                placement = AdPlacement.MYTARGET_NATIVE;
                break;
            default:
                throw new AdIntegrationException("Do not support: " + params.getAdSdk() + " NativeAd format");
        }
        params.setAdPlacement(placement);
        params.setAdFormat(AdFormat.NATIVE);
        return AdFactory.createAd(params);
    }
}
