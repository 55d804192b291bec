/*
 * Wraps an ironSource rewarded ad for verification. The ad goes to AdBase as a weak view
 * reference. An IronSourceRewardedAd is built from the rewarded settings and the "placement_id"
 * resolved from AdInfo2. It acts as the ad callback and supplies the ad type and the placement id
 * for every value lookup. onAdLoaded gives it a weak reference to the loaded ad and onReset clears
 * it. releaseResources runs AdBase's release first, then releases it and clears the AdInfo2.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceRewardedWrapper extends AdBase implements AdInstanceProvider {

    public final IronSourceRewardedAd rewardedAdapter;
    public final AdInfo2 adContext;

    public IronSourceRewardedWrapper(Object ad, AdInfo2 adContext, RewardedSettings rewardedSettings) {
        setViewRef(new WeakReference<>(ad));
        this.adContext = adContext;
        this.rewardedAdapter = new IronSourceRewardedAd(
                rewardedSettings,
                adContext.getSdkOrigin(),
                AdFormat.REWARDED,
                adContext.resolveAdId("placement_id")
        );
    }

    @Override
    public String resolveValue(Object value) {
        // The argument is ignored; the result is always the placement id.
        return rewardedAdapter.getPlacementId();
    }

    @Override
    public AdHolder getAdCallback() {
        return rewardedAdapter;
    }

    @Override
    public void onReset() {
        rewardedAdapter.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        // Reports the rewarded JSON ad class for this wrapper.
        return AdFormatClass.REWARDED_AD_JSON;
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Override
    public String getNetworkName() {
        return null;
    }

    @Override
    public AdType getAdType() {
        return rewardedAdapter.getAdType();
    }

    @Override
    public String getAdUnitId() {
        return adContext.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adContext.getCreativeId();
    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adContext.getOrCreateSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adContext.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // A new weak reference to the loaded ad, apart from the view reference set in the
        // constructor.
        rewardedAdapter.setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        rewardedAdapter.release();
        adContext.clear();
    }
}
