/*
 * Adapts a native ad to the wrapper contract by passing most work to a NativeAdResponseParser
 * built from the ad data's SDK origin and reflection ids. onAdLoaded hands the parser a weak
 * reference to the ad, and resolveValue and getAdCallback go to the parser. getAdInstance reports
 * the video native format when the parser has VAST. onReset clears the parser, while
 * releaseResources resets it and clears the ad data. JSON value, network name, container and
 * template are all null.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeAdWrapper extends BaseAdCapability {

    public final AdSdk adSdk;
    public final AdInfo2 adData;
    public final NativeAdResponseParser nativeAdapter;

    public NativeAdWrapper(AdSdk adSdk, AdInfo2 adData, NativeAdReflectionIds nativeAdReflectionIds) {
        // adSdk is the SDK the caller passes in, while the parser and getConfiguredAdSdk use
        // adData's SDK origin, so the two can differ.
        this.adSdk = adSdk;
        this.adData = adData;
        nativeAdapter = new NativeAdResponseParser(adData.getSdkOrigin(), AdFormat.NATIVE, nativeAdReflectionIds);
    }


    @Override
    public String resolveValue(Object adObject) {
        return nativeAdapter.resolveValue(adObject);
    }

    @Override
    public AdHolder getAdCallback() {
        return nativeAdapter;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onReset() {
        nativeAdapter.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        // Evaluated on each call, so the format depends on what the parser has extracted so far.
        return nativeAdapter.hasVast() ? AdFormatClass.UNIFIED_NATIVE_AD_WITH_VIDEO : AdFormatClass.UNIFIED_NATIVE_AD;
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return adSdk;
    }

    @Override
    public String getNetworkName() {
        return null;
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
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public AdSizes getAdFormatConfig() {
        return this.adData.getOrCreateSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The weak reference keeps the parser from holding the ad object alive.
        nativeAdapter.setAdRef(new WeakReference<Object>(adObject));
    }

    @Override
    public void releaseResources() {
        nativeAdapter.reset();
        this.adData.clear();
    }
}
