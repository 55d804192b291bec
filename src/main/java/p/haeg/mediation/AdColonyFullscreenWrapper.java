/*
 * Wraps a loaded AdColony fullscreen ad for verification, answering placement, JSON and format
 * queries from the metadata extractor and the AdInfo2 descriptor it is built with; onAdLoaded
 * points the extractor at the ad, and releaseResources clears both.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdColonyFullscreenWrapper extends AdBase {

    public final AdInfo2 adData;
    public final BaseMetaDataExtractor<Object> adHolder;

    public AdColonyFullscreenWrapper(Object adObject, AdInfo2 adData, BaseMetaDataExtractor<Object> adHolder) {
        this.setViewRef(new WeakReference<>(adObject));
        this.adData = adData;
        this.adHolder = adHolder;
    }

    @Override
    public String resolveValue(Object ad) {
        return adHolder.getPlacementId();
    }

    @Override
    public AdHolder<Object> getAdCallback() {
        return this.adHolder;
    }

    @Override
    public void onReset() {

    }

    @Override
    public String resolveJsonValue() {
        Object result = adHolder.getData();
        // Data that is not a String, including null, yields null instead of failing the cast.
        if (result instanceof String) return (String) adHolder.getData();
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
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
    public AdSizes getAdFormatConfig() {
        // The size is always looked up under INTERSTITIAL, whatever format the ad came from.
        return adData.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Only a weak reference is kept, so the extractor does not keep the ad alive.
        this.adHolder.setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Either may have been passed in as null, so each is checked before it is cleared.
        if (this.adData != null) this.adData.clear();
        if (this.adHolder != null) this.adHolder.release();
    }
}
