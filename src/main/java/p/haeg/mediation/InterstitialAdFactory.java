/*
 * Builds the AppLovin interstitial listener for an ad delivered through a mediator. It takes the
 * AppLovin interstitial config from AdapterManager and reads the ad id under a key chosen by the
 * mediator SDK. A parser holder is then bound to the loaded ad. The adapter class returned depends
 * on what that holder detects.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InterstitialAdFactory {

    /**
     * ADMOB and GAM share the "zone_id" key through fall-through; every other SDK reads
     * "placement_id".
     */
    public final String getPlacementKey(AdSdk sdk) {
        switch (sdk) {
            case ADMOB:
            case GAM: {
                return "zone_id";
            }
            default: {
                return "placement_id";
            }
        }
    }

    public AdEventListener createInterstitialAd(AdNetworkParams adNetworkParams) {
        InterstitialConfig config = (InterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
        String placementId_key = getPlacementKey(adNetworkParams.getMediatorExtraData().getSdkOrigin());
        AppLovinAdParser holder = new AppLovinAdParser(config,
                adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                AdFormat.INTERSTITIAL,
                AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT,
                AdObjectType.APPLOVIN_INTERSTITIAL_JSON,
                AdObjectType.APPLOVIN_INTERSTITIAL_CID,
                adNetworkParams.getMediatorExtraData().resolveAdId(placementId_key)
        );
        // The holder keeps only a weak reference to the ad. It is stored on the params before any
        // adapter is built, so whichever adapter is chosen receives it.
        holder.setAdRef(new WeakReference<>(adNetworkParams.getLoadedAd()));
        adNetworkParams.setAdHolder(holder);
        // Markup is checked first, so an ad with both markup and video gets the VAST adapter; an
        // ad with neither gets the MRAID adapter.
        if (holder.hasAdMarkup()) {
            return new AppLovinInterstitialVastAd(adNetworkParams);
        } else if (holder.hasVideo()) {
            return new AppLovinInterstitialAdapter(adNetworkParams);
        } else {
            return new AppLovinInterstitialMraidAdapter(adNetworkParams);
        }
    }
}
