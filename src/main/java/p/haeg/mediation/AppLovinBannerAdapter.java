/*
 * Adapts a banner ad object to the spec interface and holds that object weakly. Ids come from an
 * AdInfo2, while the tag and ad id come from a loader built from the strategy and the SDK origin.
 * onAdLoaded hands the loaded object to the loader and onReset clears the loader. releaseResources
 * detaches the view's hierarchy listener and drops the view, loader and ad info state.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinBannerAdapter extends AbstractAdSpec {
    public final AdInfo2 adInfo;
    public final AppLovinBannerLoader loader;
    /**
     * Held weakly so this adapter does not keep the ad view alive once the app lets it go.
     */
    public final WeakReference<Object> viewRef;

    public AppLovinBannerAdapter(
            Object adObject,
            AdInfo2 data,
            AppLovinBannerConfig bannerStrategy
    ) {
        viewRef = new WeakReference<>(adObject);
        this.adInfo = data;
        this.loader = new AppLovinBannerLoader(bannerStrategy, data.getSdkOrigin());
    }

    @Override
    public ViewGroup getContainer() {
        // Returns null once the referent is collected or when the ad object is not a ViewGroup.
        return viewRef.get() instanceof ViewGroup container ? container : null;
    }

    @Override
    public String getNetworkName() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adInfo.getCreativeId();
    }

    @Override
    public AdHolder getAdCallback() {
        return loader;
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adInfo.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adInfo.getSdkOrigin();
    }

    @Override
    public String resolveValue(Object obj) {
        // The argument is ignored; the id comes from whatever the loader holds.
        return loader.getAdId();
    }

    @Override
    public String resolveJsonValue() {
        return loader.getTag();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Each load gets a fresh weak reference, so the loader cannot pin the ad either.
        loader.setAdRef(new WeakReference<>(adObject));
    }

    @Override
    public void onActivityAttached(Activity adObject) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {
        loader.clear();
    }

    @Override
    public void releaseResources() {
        // The listener is removed before clear(), because after clear() the view can no longer be
        // reached to detach it.
        if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
            ((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
        }
        viewRef.clear();
        loader.reset();
        adInfo.clear();
    }

}
