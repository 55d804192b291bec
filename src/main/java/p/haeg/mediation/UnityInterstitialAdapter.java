/*
 * Describes one interstitial ad for verification. Ids, placement and size come from the AdInfo2,
 * while a loader built from the SDK origin holds the tag, a cached id and a weak reference to the
 * loaded ad. resolveValue prefers an id picked from the ad info and falls back to the loader's
 * cached id.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityInterstitialAdapter extends AdBase {
    public final AdInfo2 adUnitProvider;
    public final UnityInterstitialLoader callbackHolder;

    public UnityInterstitialAdapter(Object adObject, AdInfo2 adUnitProvider) {
        setViewRef(new WeakReference<>(adObject));
        this.adUnitProvider = adUnitProvider;
        this.callbackHolder = new UnityInterstitialLoader(adUnitProvider.getSdkOrigin());
    }

    @Override
    public boolean isLoaded() {
        // Always reports not loaded.
        return false;
    }

    @Override
    public String resolveJsonValue() {
        // The tag is read from the current view, which is held weakly and may already be gone.
        return callbackHolder.fetchTag(getView());
    }

    @Override
    public String getNetworkName() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }


    @Override
    public String getAdUnitId() {
        return adUnitProvider.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adUnitProvider.getCreativeId();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adUnitProvider.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdHolder getAdCallback() {
        return callbackHolder;
    }

    @Override
    public void onReset() {
        callbackHolder.clear();
    }

    @Override
    public String resolveValue(Object adObject) {
        // pickIdForSdk is called twice with the same arguments, and a non-empty result wins. If it
        // is null or empty, the ad object is first stored in the loader, and then the loader's
        // cached id is returned.
        if (!TextUtils.isEmpty(adUnitProvider.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()))) {
            return adUnitProvider.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
        } else {
            callbackHolder.setAdRef(new WeakReference<>(adObject));
            return callbackHolder.getCachedId();
        }
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adUnitProvider.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        callbackHolder.setAdRef(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        // Base cleanup runs first, then the loader and the ad info are cleared.
        super.releaseResources();
        callbackHolder.reset();
        adUnitProvider.clear();
    }
}
