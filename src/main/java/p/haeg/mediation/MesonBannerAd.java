/*
 * Verifies Meson banner ads in two steps. verifyAd runs the base verification, stops early when
 * the SDK is not supported, builds banner ad data from the arguments and custom config, and asks
 * the adapter factory for an adapter. It then tells that adapter the ad loaded and returns its
 * status. loadVerifiedAd later reports the display to the same adapter, so it only has an effect
 * after verifyAd has found one.
 */
package p.haeg.mediation;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public class MesonBannerAd extends AbstractAdWrapper<Object> {

    public MesonBannerAd(MediationParams mediationParams) {
        super(mediationParams);
    }

    @Override
    public VerificationStatus verifyAd(Object ad, String adUnitId, AdSdk sdk, String adNetwork, String adUnitOverride, String adUnitIdOverride, String adPlacement,
                                       Map<String, Object> customConfig, AdQualityTimeoutListener listener) {
        super.verifyAd(ad, adUnitId, sdk, adNetwork, adUnitOverride, adUnitIdOverride, adPlacement, customConfig, listener);
        if (shouldBlockAd(sdk, ad)) return VerificationStatus.DO_NOT_WAIT;
        // Stays empty unless the custom config carries an "ad_unit_id" entry, whose value is
        // turned into text.
        String unitId = "";
        if (customConfig != null && customConfig.containsKey("ad_unit_id")) {
            unitId = customConfig.get("ad_unit_id").toString();
        }
        AdInfo2 networkParams = createMesonAdData(ad, unitId, adUnitId);
        networkParams.setAdObject(adUnitId);
        // adPlacement takes precedence over adUnitIdOverride.
        networkParams.setAdUnitId(adPlacement != null ? adPlacement : adUnitIdOverride);
        networkParams.setExtras(customConfig, format);
        networkParams.setMediationId(adUnitOverride);
        networkParams.setSdk(sdk);
        AdNetworkParams adHandlerCreatorParams = createAdNetworkParams(ad, networkParams, listener);
        // adState and adHandler are kept for loadVerifiedAd; when the factory or the adapter
        // yields nothing, verification does not wait.
        this.adState = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(adHandlerCreatorParams);
        if (adState != null) {
            this.adHandler = adState.getAdapter();
            if (adHandler != null) {
                // The adapter learns of the load before its verification status is read.
                this.adHandler.onAdLoaded(adState.ensureAdObject());
                return this.adHandler.getVerificationStatus();
            }
        }

        return VerificationStatus.DO_NOT_WAIT;
    }

    public AdInfo2 createMesonAdData(Object network, String adUnit, Object adFormat) {
        return new AdInfo2(AdSdk.MESON, network, AdFormat.BANNER, adUnit);
    }

    @Override
    public void loadVerifiedAd(Object ad, String adUnitId, AdSdk sdk, String adNetwork, String adUnitOverride, String adUnitIdOverride, String adPlacement,
                               Map<String, Object> customConfig, AdQualityListener listener) {
        super.loadVerifiedAd(ad, adUnitId, sdk, adNetwork, adUnitOverride, adUnitIdOverride, adPlacement, customConfig, listener);
        if (adHandler != null) {
            adHandler.onAdDisplayed(ad);
        }
    }

    /**
     * True only when there is an unsupported-adapter reason and a listener to tell; with a reason
     * but no listener it returns false and verification carries on.
     */
    public final boolean shouldBlockAd(AdSdk sdk, Object ad) {
        DirectMediationAdNotVerifyReason reason = checkAdapterSupport(sdk);
        if (reason != null && this.listener != null) {
            this.listener.onAdNotVerified(ad, AdFormat.BANNER, reason, sdk.getId(), sdk.getName(), System.currentTimeMillis());
            return true;
        }
        return false;
    }

}
