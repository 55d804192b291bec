/*
 * Verifies an AdSdk.IRONSOURCE rewarded ad that is displayed in ControllerActivity. The
 * constructor reads RewardedSettings before startAd, prepareAd wraps the ad together with those
 * settings, and on load the ad is reported as not verified until display. extractAdObject resolves
 * the ad's activity, binds it to the wrapper and registers an AdWebViewScript disposable through
 * notifyDisplayed. parseAdJson reads the wrapper callback's data.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jronsource.sdk.controller.ControllerActivity;

import org.json.JSONObject;

public class IronSourceRewardedAd2 extends AdVerificationBase {

    /**
     * prepareAd passes this to the wrapper and notifyDisplayed reads its WebView JSON metadata;
     * initSettings sets it.
     */
    public RewardedSettings rewardedSettings;

    public IronSourceRewardedAd2(AdNetworkParams params) {
        super(params, new AdFeaturesManager(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.IRONSOURCE,
                VersionAndMathUtils.singletonList("com.jronsource.sdk.controller.ControllerActivity"),
                AdFormat.REWARDED,
                params.getMediatorExtraData().getSdkOrigin(),
                params.getMediatorExtraData().getAdUnitId(),
                null
        )));
        // Settings load before startAd so prepareAd has them to pass to the wrapper.
        initSettings();
        startAd(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public Object extractAdData(Object adObj, String adNetworkName) {
        return adObj;
    }


    /**
     * The script is added to the disposables, so it is released with them. configName is passed
     * through to the script as given.
     */
    public final void notifyDisplayed(Activity activityRef, String configName) {
        getDisposables().add(
                new AdWebViewScript(
                        getAdNetworkParams().getScope(),
                        AdObjectType.IRONSOURCE_REWARDED_WEBVIEW,
                        activityRef,
                        rewardedSettings.getWvConfig().getJsonMD(),
                        viewabilityTracker,
                        IronSourceRewardedAd2.class,
                        configName,
                        null
                )
        );
    }

    @Override
    public void prepareAd(Object networkAd, AdInfo2 disposable) {
        this.adWrapper = new IronSourceRewardedWrapper(
                networkAd,
                disposable,
                rewardedSettings
        );
    }

    @Override
    public JSONObject parseAdJson(Object adObjectRef) {
        // Data that is not a JSONObject makes the cast throw ClassCastException, and the wrapper
        // must already have a callback.
        Object data = adWrapper.getAdCallback().getData();
        return data != null ? ((JSONObject) data) : null;
    }


    @Override
    public Object extractAdObject(Object mediationData) {
        // If the ControllerActivity class is absent at runtime, null is returned and nothing is
        // attached.
        if (!AppUtils.classExists("com.jronsource.sdk.controller.ControllerActivity")) {
            return null;
        }
        // An activity passed in directly is used as it is.
        if (mediationData instanceof ControllerActivity) {
            ControllerActivity activity = (ControllerActivity) mediationData;
            adWrapper.onActivityAttached(activity);
            notifyDisplayed(activity, "onAdDisplayedExcludeData");
            return mediationData;
        }
        try {
            // Otherwise the foreground activity is used. If it is some other class, the cast
            // throws ClassCastException, which is logged before null is returned.
            ControllerActivity activity = (ControllerActivity) ReflectionUtils.getCurrentActivity();
            adWrapper.onActivityAttached(activity);
            notifyDisplayed(activity, "onAdDisplayedExcludeData");
            return activity;
        } catch (ClassCastException c) {
            SdkLogger.logException(c);
            return null;
        }
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // The status is fixed for this ad type; no check is made on the individual ad.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(Object adObjReference) {
        super.onAdLoaded(adObjReference);
        // Right after the base load handling, the ad is reported as not verified, with validation
        // left to display (AD_VALIDATED_ON_DISPLAY).
        getAdNetworkParams().getEventsBridge().reportAdNotVerified(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                AdFormat.REWARDED,
                AdSdk.IRONSOURCE,
                getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getAdNetworkParams().getMediationEvent(),
                getAdNetworkParams().getPublisherEventsBridge()
        );
    }

    public final void initSettings() {
        // The cast requires the adapter registered for IRONSOURCE and REWARDED to be a
        // RewardedSettings.
        rewardedSettings = (RewardedSettings) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }
}
