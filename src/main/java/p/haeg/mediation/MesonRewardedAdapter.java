/*
 * Connects a rewarded ad from the MESON SDK to the verification flow. verifyAd first runs the base
 * verification and stops early when the SDK is reported as unsupported. It then builds an AdInfo2
 * from the call arguments and asks AdNetworkAdapterFactory for an adapter, whose handler receives
 * the load event and decides whether the caller waits. loadVerifiedAd later passes the display
 * event to that same handler, so it has an effect only after verifyAd has found one.
 */
package p.haeg.mediation;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public class MesonRewardedAdapter extends AbstractAdWrapper<Object> {

    public AdInfo2 createAdWrapper(Object ad, String adUnitId, Object value) {
        AdInfo2 adData = new AdInfo2(AdSdk.MESON, ad, AdFormat.REWARDED, adUnitId);
        return adData;
    }

    public MesonRewardedAdapter(MediationParams mediationParams) {
        super(mediationParams);
    }

    @Override
    public VerificationStatus verifyAd(Object ad, String adObject, AdSdk sdk, String mediationId,
                                       String networkName, String networkAdUnitIdKey, String networkAdUnitId,
                                       Map<String, Object> extras, AdQualityTimeoutListener listener) {

        super.verifyAd(ad, adObject, sdk, mediationId, networkName, networkAdUnitIdKey, networkAdUnitId, extras, listener);

        if (reportNotVerified(sdk, ad)) {
            return VerificationStatus.DO_NOT_WAIT;
        }

        // The unit id passed here comes from extras["ad_unit_id"], or is empty when that key or
        // extras is missing. It is then set again from networkAdUnitId, falling back to
        // networkAdUnitIdKey when that is null.
        AdInfo2 adData = createAdWrapper(ad,
                extras != null && extras.containsKey("ad_unit_id") ? extras.get("ad_unit_id").toString() : "", adObject);
        adData.setAdObject(adObject);
        adData.setAdUnitId(networkAdUnitId != null ? networkAdUnitId : networkAdUnitIdKey);
        adData.setExtras(extras, format);
        // The mediation id recorded is networkName, not the mediationId parameter.
        adData.setMediationId(networkName);
        adData.setSdk(sdk);
        adState = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(ad, adData, listener));

        // adState and adHandler are fields, and the handler assigned here is the one
        // loadVerifiedAd later uses. When there is no adapter or no handler, the caller is told
        // DO_NOT_WAIT.
        if (adState != null && (adHandler = adState.getAdapter()) != null) {
            adHandler.onAdLoaded(adState.ensureAdObject());
            return adHandler.getVerificationStatus();
        } else {
            return VerificationStatus.DO_NOT_WAIT;
        }
    }


    @Override
    public void loadVerifiedAd(Object ad, String adObject, AdSdk sdk, String mediationId,
                               String networkName, String networkAdUnitIdKey, String networkAdUnitId,
                               Map<String, Object> extras, AdQualityListener listener) {

        super.loadVerifiedAd(ad, adObject, sdk, mediationId, networkName, networkAdUnitIdKey, networkAdUnitId, extras, listener);

        if (adHandler != null) {
            adHandler.onAdDisplayed(ad);
        }
    }

    /**
     * Returns true only when checkAdapterSupport gives a reason and a listener is set, after
     * passing that reason and the current time in milliseconds to the listener. With no listener
     * it returns false even for an unsupported SDK, so verification continues.
     */
    public final boolean reportNotVerified(AdSdk sdk, Object ad) {
        DirectMediationAdNotVerifyReason notVerifyReason = checkAdapterSupport(sdk);
        if (notVerifyReason != null && listener != null) {
            listener.onAdNotVerified(
                    ad,
                    AdFormat.REWARDED,
                    notVerifyReason,
                    sdk.getId(),
                    sdk.getName(),
                    System.currentTimeMillis());
            return true;
        }
        return false;
    }
}
