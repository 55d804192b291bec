/*
 * Adapts a Unity rewarded ad to the SDK's ad base. The ad is held weakly as the view reference,
 * ids and size come from the AdInfo2, and a UnityRewardedProvider built for the mediator supplies
 * the rewarded id and tag. onReset clears the provider. releaseResources resets it and clears the
 * ad info after the base release.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityRewardedWrapper extends AdBase {

    public final AdInfo2 adConfig;
    public final UnityRewardedProvider adTracker;

    public UnityRewardedWrapper(Object unityAdRef, AdInfo2 adConfig) {
        super();
        setViewRef(new WeakReference<>(unityAdRef));
        this.adConfig = adConfig;
        adTracker = new UnityRewardedProvider(adConfig.getSdkOrigin());
    }

    @Override
    public String resolveValue(Object ad) {
        // Each call replaces the provider's ad with the object passed in before the id is read.
        adTracker.setAdRef(new WeakReference<>(ad));
        return adTracker.getRewardedId();
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return adTracker;
    }

    @Override
    public void onReset() {
        adTracker.clear();
    }

    @Override
    public String resolveJsonValue() {
        // Passes the resolved view, while onAdLoaded passes the weak reference from getViewRef.
        return adTracker.fetchTag(getView());
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public String getNetworkName() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adConfig.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adConfig.getCreativeId();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adConfig.getOrCreateSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adConfig.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object ad) {
        adTracker.fetchTag(getViewRef());
    }

    @Override
    public void releaseResources() {
        // The base release runs first, then the provider is reset and the ad info cleared.
        super.releaseResources();
        adTracker.reset();
        adConfig.clear();
    }
}
