/*
 * Builds the event listener that checks a Fyber interstitial. createAd wraps the mediator's loaded
 * ad in a FyberAdHelper, which is set up with the Fyber interstitial config, the ad id and the
 * reflection ids of the interstitial's inner objects. It then puts that helper into the params as
 * the loaded ad. The listener class it returns depends on whether the helper has a video render.
 * getPlacementKey names the key under which the mediator's extra data holds the ad id.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberInterstitialAdapterFactory {

    /**
     * A MAX origin reads the id under "placement_id", and every other origin, such as ADMOB, reads
     * it under "spotId".
     */
    public final String getPlacementKey(AdSdk sdk) {
        switch (sdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }

    public AdEventListener createAd(AdNetworkParams networkParams) {
        FyberAdHelper fyberAdHelper = new FyberAdHelper(
                (FyberFormatConfig) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL),
                networkParams.getMediatorExtraData().getSdkOrigin(),
                AdFormat.INTERSTITIAL,
                networkParams.getMediatorExtraData().resolveAdId(getPlacementKey(networkParams.getMediatorExtraData().getSdkOrigin())),
                new FyberReflectionIds(
                        AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdObjectType.FYBER_INTERSTITIAL_CID,
                        AdObjectType.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                        AdObjectType.FYBER_INTERSTITIAL_VAST_TAG,
                        AdObjectType.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                        AdObjectType.FYBER_INTERSTITIAL_HTML_VIEW_TAG
                )
        );
        // The helper's weak reference must take the original loaded ad before the next line
        // replaces it; in the other order the helper would point at itself.
        fyberAdHelper.setAdRef(new WeakReference<>(networkParams.getLoadedAd()));
        // The listener built below receives the helper, not the raw ad, as its loaded ad.
        networkParams.setLoadedAd(fyberAdHelper);

        return fyberAdHelper.hasVideoRender() ? new FyberInterstitialAd2(networkParams) : new FyberInterstitialAdapter2(networkParams);
    }
}
