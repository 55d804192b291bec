/*
 * Chooses which rewarded adapter to build for an AdSdk.FYBER ad. createAdapter builds a
 * FyberAdHelper from the rewarded config, the mediator origin, the resolved ad id and eight
 * reflection ids. It lets the helper inspect the loaded ad, then replaces the loaded ad in the
 * params with the helper before constructing the adapter. A helper reporting a video render yields
 * a RewardedVastAd; otherwise a FyberRewardedAdapter is returned.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberAdapterFactory {

    public final RewardedAdConfig rewardedAdFactory;

    public FyberAdapterFactory() {
        // Looked up once at construction. createAdapter fetches the same adapter again and casts
        // it the same way.
        rewardedAdFactory = (RewardedAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }

    public AdEventListener createAdapter(AdNetworkParams adNetWorkParams) {
        FyberAdHelper helper = new FyberAdHelper(
                (RewardedAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED),
                adNetWorkParams.getMediatorExtraData().getSdkOrigin(),
                AdFormat.REWARDED,
                adNetWorkParams.getMediatorExtraData().resolveAdId(getSpotKey(adNetWorkParams.getMediatorExtraData().getSdkOrigin())),
                new FyberReflectionIds(
                        AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        AdObjectType.FYBER_REWARDED_CID,
                        AdObjectType.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER,
                        AdObjectType.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT,
                        AdObjectType.FYBER_REWARDED_VAST_TAG,
                        AdObjectType.FYBER_REWARDED_VAST_ESCAPED_TAG,
                        AdObjectType.FYBER_REWARDED_HTML_VIEW_TAG
                )
        );

        helper.setAdRef(new WeakReference<>(adNetWorkParams.getLoadedAd()));
        // From here on, the params carry the helper instead of the original ad, which the helper
        // holds only through a weak reference.
        adNetWorkParams.setLoadedAd(helper);

        // The choice depends on what setAdRef found, so the helper must inspect the ad before this
        // check.
        if (helper.hasVideoRender()) {
            return new RewardedVastAd(adNetWorkParams);
        } else {
            return new FyberRewardedAdapter(adNetWorkParams);
        }
    }

    /**
     * Under a MAX origin the ad id is read from "placement_id"; every other origin uses "spotId".
     */
    public final String getSpotKey(AdSdk role) {
        switch (role) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }
}
