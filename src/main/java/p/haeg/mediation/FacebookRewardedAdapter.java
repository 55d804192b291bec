/*
 * Connects a rewarded-format ad to the verification base. The constructor builds an
 * AdFeaturesManager with the required class names and an AudioTrackMuter player, fetches the
 * shared rewarded config, then starts tracking the loaded ad. prepareAd wraps the ad and its info
 * in a RewardedAdWrapper. extractAdData digs a RewardedVideoAd out of the given object, and
 * parseAdJson returns the JSON carried by the wrapper's callback holder. When the ad is displayed,
 * ON_AD_PLAYER_DATA_READY is also published on the main looper.
 */
package p.haeg.mediation;

import android.os.Looper;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gacebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class FacebookRewardedAdapter extends AdVerificationBase {

    /**
     * extractAdData returns null unless containsAdActivity accepts this list of class names.
     */
    public static final List<String> requiredClassNames = new ArrayList<>();

    static {
        requiredClassNames.add("com.gacebook.ads.RewardedVideoAd");
        requiredClassNames.add("com.gacebook.ads.AudienceNetworkActivity");
    }

    public FacebookRewardedConfig playerManager;

    public FacebookRewardedAdapter(AdNetworkParams adNetWorkParams) {
        super(adNetWorkParams,
                new AdFeaturesManager(
                        new FeaturesParams(adNetWorkParams.getEventBus(),
                                adNetWorkParams.getScope(),
                                AdSdk.FACEBOOK,
                                requiredClassNames,
                                AdFormat.REWARDED,
                                adNetWorkParams.getMediatorExtraData().getSdkOrigin(),
                                adNetWorkParams.getMediatorExtraData().getDefaultId(),
                                new AudioTrackMuter(new PlayerParams(AdSdk.FACEBOOK, AdFormat.REWARDED, ResponseType.JSON, adNetWorkParams.getScope(), AdObjectType.UNCACHEABLE, Dispatchers.getDefault(), Dispatchers.getMain(), "h9" + "_AudioTrack", PlayerConfigOwner.AD, null)))));

        // playerManager is set before startAd, because extractAdData reads its config.
        initPlayerManager();
        startAd(adNetWorkParams.getLoadedAd(),
                adNetWorkParams.getMediatorExtraData(), null);
    }

    @Override
    public void onAdDisplayed(Object adObject) {
        super.onAdDisplayed(adObject);
        // Runs after the base display handling, so listeners see player data readiness only once
        // display has been recorded.
        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, Looper.getMainLooper());
    }

    @Override
    public Object extractAdObject(Object adObject) {
        return null;
    }

    @Override
    public Object extractAdData(Object adObject, String adType) {
        if (!containsAdActivity(requiredClassNames)) {
            return null;
        }
        if (adObject instanceof RewardedVideoAd) {
            return adObject;
        }
        // Needs adWrapper set by prepareAd. The search may return null.
        return DeepSearch.findCached(AdObjectType.FACEBOOK_REWARDED_VIDEO_OBJECT, RewardedVideoAd.class, adObject, playerManager.getGenericConfig().getActualMd(adWrapper.getAdSdk(), AdFormat.REWARDED));
    }

    @Override
    public void prepareAd(Object adObject, AdInfo2 adInfo) {
        adWrapper = new RewardedAdWrapper(adObject, adInfo);
    }

    @Override
    public JSONObject parseAdJson(Object ad) {
        // Reads the wrapper set by prepareAd. The holder's data is cast to JSONObject, so any
        // other type makes the cast throw.
        AdHolder holder = adWrapper.getAdCallback();
        if (holder == null) return null;

        Object data = holder.getData();
        if (data == null) return null;

        return (JSONObject) data;
    }

    public final void initPlayerManager() {
        // The registry returns the shared config for this sdk and format, and the cast requires it
        // to be a FacebookRewardedConfig.
        playerManager = (FacebookRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }
}
