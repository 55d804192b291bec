/*
 * Chooses the rewarded adapter for an APPLOVIN ad. It parses the loaded ad with AppLovinAdParser
 * under the REWARDED config, stores the parser as the params' AdHolder, and picks an adapter class
 * by what the parser found.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class RewardedAdFactory {

    public final String getPlacementKey(AdSdk sdk) {
        // ADMOB and GAM origins look up the ad id under zone_id, every other origin uses
        // placement_id, and a null sdk throws from the switch.
        switch (sdk) {
            case ADMOB:
            case GAM:
                return "zone_id";
            default:
                return "placement_id";
        }
    }

    public AdEventListener createRewardedAd(AdNetworkParams adNetworkParams) {
        AppLovinRewardedConfig rewardedConfig = (AppLovinRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
        String key = getPlacementKey(adNetworkParams.getMediatorExtraData().getSdkOrigin());
        AppLovinAdParser rewardedAppLovinAd = new AppLovinAdParser(rewardedConfig,
                adNetworkParams.getMediatorExtraData().getSdkOrigin(), AdFormat.REWARDED,
                AdObjectType.APPLOVIN_REWARDED_OBJECT, AdObjectType.APPLOVIN_REWARDED_JSON,
                AdObjectType.APPLOVIN_REWARDED_CID, adNetworkParams.getMediatorExtraData().resolveAdId(key));
        // The loaded ad is held only weakly. The parser is stored on the params before any adapter
        // is built, so each adapter's constructor can reach it through getAdHolder.
        rewardedAppLovinAd.setAdRef(new WeakReference<>(adNetworkParams.getLoadedAd()));
        adNetworkParams.setAdHolder(rewardedAppLovinAd);
        // Markup takes precedence over video, and when the parser finds neither,
        // AppLovinRewardedAd is the fallback.
        if (rewardedAppLovinAd.hasAdMarkup()) {
            return new AppLovinRewardedAd2(adNetworkParams);
        } else if (rewardedAppLovinAd.hasVideo()) {
            return new AppLovinRewardedAdapter(adNetworkParams);
        } else return new AppLovinRewardedAd(adNetworkParams);
    }
}
