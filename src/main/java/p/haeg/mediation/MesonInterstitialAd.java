/*
 * Verification runs first and leaves state for display. verifyAd calls the base version and stops
 * with DO_NOT_WAIT when reportNotVerified reports a reason. Otherwise it tags the AdInfo2 with the
 * unit id, ad object, mediation id, SDK and extras, and lets the factory pick an adapter. The
 * adapter's handler is stored in adHandler, told the ad loaded, and asked for the status.
 * loadVerifiedAd later forwards display to that handler and does nothing beyond the base call when
 * no handler is stored.
 */
package p.haeg.mediation;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

/**
 * Wraps a Meson interstitial. verifyAd builds the AdInfo2 and resolves an adapter through the
 * factory, and loadVerifiedAd forwards the display to that adapter.
 */
public class MesonInterstitialAd extends AbstractAdWrapper<Object> {

    public MesonInterstitialAd(MediationParams mediationParams) {
       super(mediationParams);
    }

    @Override
    public VerificationStatus verifyAd(
            final Object adMeta,
            final String sdkMeta,
            final AdSdk adSdk,
            final String adType,
            final String sdkName,
            final String networkName,
            final String defaultName,
            final Map<String, Object> meta,
            final AdQualityTimeoutListener adQualityTimeoutListener) {

        super.verifyAd(adMeta, sdkMeta, adSdk, adType, sdkName, networkName, defaultName, meta, adQualityTimeoutListener);

        // An ad reported as not verified is not waited on.
        if (reportNotVerified(adSdk, adMeta)) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        String adUnitId = "";
        // Without an "ad_unit_id" entry the unit id stays empty.
        if(meta != null && meta.containsKey("ad_unit_id")) {
            adUnitId = meta.get("ad_unit_id").toString();
        }

        AdInfo2 adData = createAdData(adMeta, adUnitId, sdkMeta);
        adData.setAdObject(sdkMeta);
        // defaultName wins over networkName when both are given.
        adData.setAdUnitId(defaultName != null ? defaultName : networkName);
        adData.setExtras(meta, format);
        adData.setMediationId(sdkName);
        adData.setSdk(adSdk);

        adState = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(adMeta, adData, adQualityTimeoutListener));
        if (adState != null) {
            adHandler = adState.getAdapter();
            if(adHandler != null) {
                adHandler.onAdLoaded(adState.ensureAdObject());
                return adHandler.getVerificationStatus();
            }
        }

        // No adapter or no handler means the caller should not wait.
        return VerificationStatus.DO_NOT_WAIT;
    }

    public AdInfo2 createAdData(Object adObject, String adUnitId, Object sdkMeta) {
        return new AdInfo2(AdSdk.MESON, adObject, AdFormat.INTERSTITIAL, adUnitId);
    }

    @Override
    public void loadVerifiedAd(
            final Object adObject,
            final String sdkMeta,
            final AdSdk adSdk,
            final String adType,
            final String sdkName,
            final String networkName,
            final String defaultName,
            final Map<String, Object> meta,
            final AdQualityListener adQualityListener) {
        super.loadVerifiedAd(adObject, sdkMeta, adSdk, adType, sdkName, networkName, defaultName, meta, adQualityListener);

        if(adHandler != null) {
            adHandler.onAdDisplayed(adObject);
        }
    }

    public final boolean reportNotVerified(AdSdk adSdk, Object adObject) {
        DirectMediationAdNotVerifyReason verifyReason = checkAdapterSupport(adSdk);
        // Returns true only when a reason exists and a listener is set; with a reason but no
        // listener, verification continues.
        if (verifyReason != null && listener != null) {
            // The SDK's id and name and the current time in milliseconds go with the report.
            listener.onAdNotVerified(adObject, AdFormat.INTERSTITIAL, verifyReason, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
            return true;
        }
        return false;
    }

}
