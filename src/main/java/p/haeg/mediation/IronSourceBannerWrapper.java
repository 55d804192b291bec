/*
 * Wraps an ironSource banner for verification. The ad is held weakly, and ids, sizes and the
 * origin SDK come from the AdInfo2. An IronSourceBannerBid built from the banner helper is the ad
 * callback and answers every value lookup with its creative id. onAdLoaded hands the weak ad
 * reference to that bid and onReset clears the bid. releaseResources detaches the hierarchy
 * listener, drops the reference, resets the bid and clears the AdInfo2.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceBannerWrapper extends AbstractAdSpec {

    public final IronSourceBannerBid bannerAdapter;
    public final AdInfo2 adConfig;
    public final WeakReference<Object> adRef;

    public IronSourceBannerWrapper(Object ad, AdInfo2 adConfig, IronSourceBannerAd adHelper) {
        this.adRef = new WeakReference<>(ad);
        this.adConfig = adConfig;
        bannerAdapter = new IronSourceBannerBid(adHelper, adConfig.getSdkOrigin(), AdFormat.BANNER, adConfig.getDefaultId());
    }

    @Override
    public String resolveValue(Object valueId) {
        // Any valueId gives the same result, the bid's creative id.
        return bannerAdapter.getCreativeId();
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdHolder getAdCallback() {
        return bannerAdapter;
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
    public String getAdUnitId() {
        return adConfig.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adConfig.getCreativeId();
    }

    @Override
    public ViewGroup getContainer() {
        // Null once the ad has been collected, or when the ad is not a ViewGroup.
        return adRef.get() instanceof ViewGroup ? (ViewGroup) adRef.get() : null;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {
        bannerAdapter.clear();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adConfig.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adConfig.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The bid shares this wrapper's weak reference, so releaseResources clearing it also
        // empties the bid's view of the ad.
        bannerAdapter.setAdRef(adRef);
    }

    @Override
    public void releaseResources() {
        if (adRef.get() != null) {
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup)adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        // After this, getContainer returns null.
        adRef.clear();
        bannerAdapter.reset();
        adConfig.clear();
    }


}
