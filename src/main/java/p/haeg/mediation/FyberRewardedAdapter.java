/*
 * Connects the FYBER rewarded MRAID ad to the fullscreen base, using a feature manager that
 * watches four activity class names and plays through an AudioTrackMuter. The constructor loads
 * the rewarded config and then calls setupAd with REWARDED_AD_MRAID, and prepareAd builds
 * FyberRewardedAd2 from the loaded ad cast to FyberAdHelper. On load, the adapter searches the
 * helper's spot for a WebView using the config's markup and attaches it to displayTracker. On
 * display, if one of the listed activities is present, it gives the activity to the wrapper and
 * publishes it for both the activity-displayed and player-data-ready events.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;

public class FyberRewardedAdapter extends BaseFullscreenAdapter {

    /**
     * A static list filled once in the static block. Every instance passes this same list to its
     * feature manager and to containsAdActivity.
     */
    public static final List<String> ACTIVITY_CLASS_NAMES = new ArrayList<>();
    public RewardedAdConfig rewardedConfig;

    static {
        ACTIVITY_CLASS_NAMES.add("com.gzber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        ACTIVITY_CLASS_NAMES.add("com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        ACTIVITY_CLASS_NAMES.add("com.gzber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        ACTIVITY_CLASS_NAMES.add("com.gzber.inneractive.sdk.activities.InneractiveBaseActivity");
    }

    public FyberRewardedAdapter(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.FYBER,
                        ACTIVITY_CLASS_NAMES,
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                        adNetworkParams.getMediatorExtraData().getDefaultId(),
                        new AudioTrackMuter(new PlayerParams(
                                AdSdk.FYBER,
                                AdFormat.REWARDED,
                                ResponseType.MRAID,
                                adNetworkParams.getScope(),
                                AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK,
                                Dispatchers.getDefault(),
                                Dispatchers.getMain(),
                                AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(),
                                PlayerConfigOwner.AD,
                                null)))),
                false
        );
        // Must come before any onAdLoaded call, which dereferences rewardedConfig.
        loadRewardedConfig();
        AdInfo2 mediatorExtraData = adNetworkParams.getMediatorExtraData();
        setupAd(adNetworkParams.getLoadedAd(), mediatorExtraData, AdFormatClass.REWARDED_AD_MRAID, null);
    }

    @Override
    public void onAdDisplayed(Object ad) {
        super.onAdDisplayed(ad);
        // Returns after the base handling when none of the listed activities is found, so neither
        // event is published. When ad is not itself an Activity, the current activity from
        // ReflectionUtils is used in its place.
        if (!containsAdActivity(ACTIVITY_CLASS_NAMES)) return;
        Activity activity;
        if (ad instanceof Activity) {
            activity = (Activity) ad;
        } else {
            activity = ReflectionUtils.getCurrentActivity();
        }
        this.adWrapper.onActivityAttached(activity);
        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adData) {
        // getLoadedAd must return a FyberAdHelper, the same cast onAdLoaded relies on, or this
        // throws ClassCastException.
        this.adWrapper = new FyberRewardedAd2(ad, adData, (FyberAdHelper) getAdNetworkParams().getLoadedAd());
    }

    @Override
    public void pauseTracking() {
        // Only resets the wrapper and does not call super.pauseTracking.
        adWrapper.onReset();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        FyberAdHelper fyberAdHelper = (FyberAdHelper) getAdNetworkParams().getLoadedAd();
        // Without a spot there is nothing to search, so the WebView lookup and the displayTracker
        // attachment are skipped.
        if (fyberAdHelper.getSpot() == null)
            return;
        // The markup is chosen for the wrapper's configured SDK and REWARDED, and the found view
        // is attached to displayTracker in the async callback.
        DeepSearch.findCachedAsync(AdObjectType.FYBER_REWARDED_WEBVIEW, WebView.class, fyberAdHelper.getSpot(), rewardedConfig.getWvConfig().getActualMd(adWrapper.getConfiguredAdSdk(), AdFormat.REWARDED), view -> {
            displayTracker.attachView(view);
        });
    }

    public final void loadRewardedConfig() {
        rewardedConfig = (RewardedAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }
}
