/*
 * Wraps a GAM native custom template ad for verification. Ad data and callbacks go through a
 * NativeAdResponseParser built from adInfo's SDK origin, the NATIVE format and the given
 * reflection ids, and ids and sizes come from adInfo. Container, template, network name and JSON
 * value are all null, and activity attach and destroy do nothing.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class GamNativeAd extends BaseAdCapability {

    public final AdSdk adSdk;
    public final AdInfo2 adInfo;
    public final NativeAdResponseParser nativeAd;

    public GamNativeAd(AdSdk adSdk, AdInfo2 adInfo, NativeAdReflectionIds reflectionIds) {
        super();
        this.adSdk = adSdk;
        this.adInfo = adInfo;
        // The parser is built with adInfo's SDK origin, not with the adSdk argument.
        this.nativeAd = new NativeAdResponseParser(adInfo.getSdkOrigin(), AdFormat.NATIVE, reflectionIds);

    }

    @Override
    public String resolveValue(Object adObject) {
        return nativeAd.resolveValue(adObject);
    }

    @Override
    public AdHolder getAdCallback() {
        return nativeAd;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onReset() {
        nativeAd.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        // The video variant is chosen when the parser reports VAST content; otherwise the plain
        // custom template class is used.
        AdFormatClass result = null;
        if (nativeAd.hasVast()) {
            result = AdFormatClass.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO;
        } else {
            result = AdFormatClass.NATIVE_CUSTOM_TEMPLATE_AD;
        }

        return result;
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public String getNetworkName() {
        return null;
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
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public String getTemplate() {
        return null;
    }

    /**
     * Nothing is freed here; the parser and adInfo are released only in releaseResources.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adInfo.getOrCreateSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adInfo.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The loaded object reaches the parser as a weak reference.
        nativeAd.setAdRef(new WeakReference<>(adObject));
    }


    @Override
    public void releaseResources() {
        // Resets the parser and clears adInfo, so getters based on adInfo reflect the cleared
        // state afterwards.
        nativeAd.reset();
        adInfo.clear();
    }
}
