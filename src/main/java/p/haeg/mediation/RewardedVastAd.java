/*
 * Controls a rewarded VAST ad of AdSdk.FYBER. The constructor passes a features manager to the
 * base class. That manager watches the full-screen activity class and mutes the VAST audio track
 * through an AudioTrackMuter. The constructor then assigns rewardedAd before bindAndStart.
 * onAdDisplayed and onAdLoaded both read rewardedAd. On display, the current activity is attached
 * to the wrapper, then events are published in order: displayed, player data, and activity
 * displayed. On load, a WebView is looked up asynchronously and attached to the verification
 * session.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

import kotlinx.coroutines.Dispatchers;

public class RewardedVastAd extends AdBaseController {

    /**
     * Set by initRewardedAd from the adapter registry. The cast there throws if the registered
     * adapter is not a RewardedAdConfig.
     */
    public RewardedAdConfig rewardedAd;

    public RewardedVastAd(AdNetworkParams adNetworkParams) {
        // The activity class name listed here is the same one that onAdDisplayed checks. The
        // muter's string key is the toString of its AdObjectType.
        super(adNetworkParams, new AdFeaturesManager(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.FYBER,
                VersionAndMathUtils.singletonList("com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.getMediatorExtraData().getSdkOrigin(),
                adNetworkParams.getMediatorExtraData().getDefaultId(),
                new AudioTrackMuter(new PlayerParams(
                        AdSdk.FYBER,
                        AdFormat.REWARDED,
                        ResponseType.VAST,
                        adNetworkParams.getScope(),
                        AdObjectType.FYBER_REWARDED_VAST_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        AdObjectType.FYBER_REWARDED_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null))
        )));
        initRewardedAd();
        bindAndStart(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), new VastContentEnricher());
    }

    @Override
    public void onAdDisplayed(Object ad) {
        // Published on every call, before and independent of the activity checks below.
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, ad);
        // This guard means the instanceof test below runs only when the activity class can be
        // loaded at runtime.
        if (AppUtils.classExists("com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            if (currentActivity instanceof InneractiveFullscreenAdActivity) {
                // adWrapper comes from bindAdView and is given the activity before the player view
                // lookup and the events that follow.
                adWrapper.onActivityAttached(currentActivity);
                // Uses the VAST player config's package keys as an array, which is what
                // ViewFinder.findViewByPackageName takes.
                String[] packageNameList = rewardedAd.getPlayerConfig(ResponseType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
                getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ViewFinder.findViewByPackageName(currentActivity, packageNameList));
                getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
            }
        }
    }

    /**
     * Each call replaces adWrapper, which onAdDisplayed later uses.
     */
    @Override
    public void bindAdView(Object ad, AdInfo2 adData) {
        // The loaded ad of the params must be a FyberAdHelper, or this cast throws.
        adWrapper = new FyberRewardedAd2(ad, adData, (FyberAdHelper) getAdNetworkParams().getLoadedAd());
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The base class handles the load first. The WebView search is then asynchronous and keyed
        // by FYBER_REWARDED_VAST_WEBVIEW and the config's VAST metadata.
        super.onAdLoaded(ad);
        DeepSearch.findCachedAsync(AdObjectType.FYBER_REWARDED_VAST_WEBVIEW, WebView.class, ad, rewardedAd.getWvConfig().getVastMD(), view -> {
            // The callback can deliver null when no WebView is found, and nothing is attached
            // then.
            if (view != null) {
                verificationSession.attachView(view);
            }
        });
    }

    public final void initRewardedAd() {
        rewardedAd = (RewardedAdConfig) (AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED));
    }
}
