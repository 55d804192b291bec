/*
 * Verification adapter for a rewarded ad. The constructor builds a feature manager with a player
 * tracker, loads the network's rewarded config and starts the ad. When the ad is shown, display
 * events are published. If the current activity is the network's reward video activity, the
 * wrapper is attached to it and a web-view script built from the config's JSON metadata is added
 * to the disposables.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.reward.player.MBRewardVideoActivity;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class RewardedVideoAdapter extends AdVerificationBase {

	public MaxRewardedConfig adapter;

	public RewardedVideoAdapter(AdNetworkParams adNetworkParams) {
		// createAdSpec is static because the argument to super must be computed before the
		// instance exists.
		super(adNetworkParams, createAdSpec(adNetworkParams));
		// adapter is set ahead of startAd because prepareAd and onAdDisplayed both pass it on.
		initAdapter();
		startAd(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
	}

	public static AdFeaturesManager createAdSpec(AdNetworkParams networkParams) {
		return new AdFeaturesManager(
				new FeaturesParams(
						networkParams.getEventBus(),
						networkParams.getScope(),
						AdSdk.MINTEGRAL,
						VersionAndMathUtils.singletonList("com.nbridge.msdk.reward.player.MBRewardVideoActivity"),
						AdFormat.REWARDED,
						networkParams.getMediatorExtraData().getSdkOrigin(),
						networkParams.getMediatorExtraData().getAdUnitId(),
						createPlayerConfig(networkParams)
				)
		);
	}

	/**
	 * The tracker is keyed by the player object type's name and runs on the default and main
	 * coroutine dispatchers.
	 */
	public static ResourceLoader createPlayerConfig(AdNetworkParams params) {
		return new ExoPlayerTracker(
				new PlayerParams(
						AdSdk.MINTEGRAL,
						AdFormat.REWARDED,
						ResponseType.JSON,
						params.getScope(),
						AdObjectType.MINTEGRAL_REWARDED_PLAYER,
						Dispatchers.getDefault(),
						Dispatchers.getMain(),
						AdObjectType.MINTEGRAL_REWARDED_PLAYER.toString(),
						PlayerConfigOwner.AD,
						null
				)
		);
	}


	@Override
	public void onAdDisplayed(Object adData) {
		// The displayed event goes out first and unconditionally. The early return keeps the
		// instanceof check below from touching a class that is not on the classpath.
		getEventListener().publish(AdEvent.ON_AD_DISPLAYED, adData);
		if (!AppUtils.classExists("com.nbridge.msdk.reward.player.MBRewardVideoActivity")) return;

		Activity currentActivity = ReflectionUtils.getCurrentActivity();

		// Both events carry whatever activity is current, which may be a different activity or
		// null.
		getEventListener().publish(AdEvent.ON_AD_PLAYER_DATA_READY, currentActivity);
		getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);

		if (currentActivity instanceof MBRewardVideoActivity) {
			adWrapper.onActivityAttached(currentActivity);
			getDisposables().add(new AdWebViewScript(
					getAdNetworkParams().getScope(),
					AdObjectType.MINTEGRAL_REWARDED_JSON_WEBVIEW,
					currentActivity,
					adapter.getWvConfig().getJsonMD(),
					viewabilityTracker,
					RewardedVideoAdapter.class, "onAdDisplayed", null
			));
		}
	}


	@Override
	public void prepareAd(Object adObject, AdInfo2 adData) {
		// Needs adapter already set by initAdapter, since the wrapper receives it here.
		adWrapper = new MintegralRewardedWrapper(adObject, adData, adapter);
	}

	@Override
	public JSONObject parseAdJson(Object adCallback) {
		// The argument is not used. The data comes from the wrapper's callback and must be a
		// JSONObject, or the cast throws.
		Object data = adWrapper.getAdCallback().getData();
		return data != null ? (JSONObject) data : null;
	}

	@Override
	public Object extractAdData(Object adCallback, String instanceId) {
		// Returns the callback unchanged; instanceId is not used.
		return adCallback;
	}

	@Override
	public Object extractAdObject(Object adCallback) {
		// Returns the ad object from the mediator data, not anything derived from adCallback.
		return getAdNetworkParams().getMediatorExtraData().getAdObject();
	}


	public final void initAdapter() {
		// A null lookup result passes the cast and leaves adapter null.
		adapter = ((MaxRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED));
	}

}
