/*
 * Verifies a Facebook interstitial. The constructor sets up an AdFeaturesManager that watches
 * AudienceNetworkActivity and carries an AudioTrackMuter built for this format. It then loads the
 * FacebookInterstitialConfig adapter and starts the ad with the mediator data. prepareAd installs
 * a FacebookInterstitialWrapper2, whose holder data parseAdJson returns as JSON. When the ad is
 * shown, onAdDisplayed publishes display events; if the activity class can be loaded, it also
 * attaches the current activity and registers a webview script driven by the adapter's webview
 * details.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gacebook.ads.AudienceNetworkActivity;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class FacebookInterstitialWrapper extends AdVerificationBase {

    public FacebookInterstitialConfig adWrapper2;

    public FacebookInterstitialWrapper(AdNetworkParams params) {
        super(params, new AdFeaturesManager(new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.FACEBOOK, VersionAndMathUtils.singletonList("com.gacebook.ads.AudienceNetworkActivity"), AdFormat.INTERSTITIAL, params.getMediatorExtraData().getSdkOrigin(), params.getMediatorExtraData().getDefaultId(), new AudioTrackMuter(new PlayerParams(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, ResponseType.JSON, params.getScope(), AdObjectType.UNCACHEABLE, Dispatchers.getDefault(), Dispatchers.getMain(), "x8" + "_AudioTrack", PlayerConfigOwner.AD, null)))));
        // onAdDisplayed reads adWrapper2 directly, so the adapter is fetched here before startAd
        // begins handling the ad.
        loadAdWrapper();
        startAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public Object extractAdData(Object ad, String method) {
        return ad;
    }

    @Override
    public void prepareAd(Object ad, AdInfo2 adConfig) {
        adWrapper = new FacebookInterstitialWrapper2(ad, adConfig);
    }

    @Override
    public JSONObject parseAdJson(Object data) {
        Object adInstance = adWrapper.getAdCallback().getData();
        // The data argument is not used. A non-null holder value that is not a JSONObject makes
        // the cast throw ClassCastException.
        return adInstance != null ? (JSONObject) adInstance : null;
    }
    @Override
    public Object extractAdObject(Object ad) {
        return getAdNetworkParams().getMediatorExtraData().getAdObject();
    }

    public final void loadAdWrapper() {
        adWrapper2 = (FacebookInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onAdDisplayed(Object ad) {
        getEventListener().publish(AdEvent.ON_AD_DISPLAYED, ad);
        getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, Looper.getMainLooper());

        // Guards the instanceof check below, which needs the AudienceNetworkActivity class to be
        // loadable.
        if (AppUtils.classExists("com.gacebook.ads.AudienceNetworkActivity")) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            if (currentActivity instanceof AudienceNetworkActivity) {
                adWrapper.onActivityAttached(currentActivity);
            }
            // Published even when the current activity is null or is not an
            // AudienceNetworkActivity.
            getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);

            if (currentActivity != null) {
                getDisposables().add(
                        new AdWebViewScript(
                                getAdNetworkParams().getScope(),
                                AdObjectType.FACEBOOK_INTERSTITIAL_WEBVIEW,
                                currentActivity,
                                adWrapper2.getWvDetails().getJsonMD(),
                                viewabilityTracker,
                                FacebookInterstitialWrapper.class,
                                "onAdDisplayed",
                                null
                        )
                );
            }
        }
    }
}
