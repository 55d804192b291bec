/*
 * Adapts a rewarded ad for tracking by holding it weakly and passing most queries to a
 * FacebookRewardedAd controller built from the ad info's SDK origin. The ad info supplies the ad
 * unit, creative id and size.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class RewardedAdWrapper extends AdBase implements AdInstanceProvider {

    public final FacebookRewardedAd adController;
    public final AdInfo2 adData;


    public RewardedAdWrapper(Object ad, AdInfo2 adData) {
        // Held through a WeakReference so the wrapper does not keep the ad from being collected.
        // onAdLoaded likewise gives the controller only a weak reference to the loaded ad.
        setViewRef(new WeakReference<>(ad));
        this.adData = adData;
        this.adController = new FacebookRewardedAd(adData.getSdkOrigin());
    }

    @Override
    public String resolveValue(Object ad) {
        return adController.getPlacementId();
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdHolder getAdCallback() {
        return adController;
    }

    @Override
    public AdFormatClass getAdInstance() {
        return AdFormatClass.REWARDED_AD_JSON;
    }

    @Override
    public void onAdLoaded(Object ad) {
        adController.setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void onReset() {
        adController.clear();
    }

    @Override
    public void releaseResources() {
        // Releases the base class first, then the controller, and only then clears the ad info.
        super.releaseResources();
        adController.release();
        adData.clear();
    }

    /**
     * Fixed to the FACEBOOK constant, while getConfiguredAdSdk reports the SDK origin stored in
     * the ad info, so the two can differ.
     */
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public String getNetworkName() {
        return adController.getRequestId();
    }

    @Override
    public AdType getAdType() {
        return adController.getAdType();
    }

    @Override
    public String getAdUnitId() {
        return adData.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adData.getCreativeId();
    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adData.getOrCreateSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

}
