/*
 * Ad wrapper for a given format. Creative, content, impression, type and template queries go to a
 * VungleMetaDataExtractor. Ad unit, placement, container and size queries go to the AdInfo2
 * context. The ad object is held only weakly. onAdLoaded shares that weak reference with the
 * extractor, and releaseResources clears both the reference and the context.
 */
package p.haeg.mediation;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class VungleAdWrapper extends AdBase implements AdInstanceProvider {

    /**
     * A weak reference, so the wrapper does not keep the ad alive. It can read null after garbage
     * collection.
     */
    public final WeakReference<Object> adRef;
    public final AdInfo2 adContext;
    public final AdFormat adFormat;
    public final VungleMetaDataExtractor adSdkWrapper;

    public VungleAdWrapper(Object ad, AdInfo2 adContext, AdFormat adFormat, VungleMetaDataExtractor adWrapperRef) {
        this.adRef = new WeakReference<>(ad);
        this.adContext = adContext;
        this.adFormat = adFormat;
        this.adSdkWrapper = adWrapperRef;
    }


    @Override
    public String resolveValue(Object value) {
        return adSdkWrapper.getCreativeId();
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return adSdkWrapper;
    }

    @Override
    public void onReset() {
        // no-op
    }

    @Override
    public AdFormatClass getAdInstance() {
        return adSdkWrapper.getAdInstanceType();
    }

    @Override
    public String resolveJsonValue() {
        return adSdkWrapper.getPubContent();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Override
    public String getNetworkName() {
        return adSdkWrapper.getImpressionId();
    }

    @Override
    public AdType getAdType() {
        return adSdkWrapper.getAdType();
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
    public ViewGroup getContainer() {
        // Returns the context's ad object only when it is a ViewGroup, otherwise null.
        return adContext.getAdObjectRef() instanceof ViewGroup ? (ViewGroup) adContext.getAdObjectRef() : null;
    }

    @Override
    public String getTemplate() {
        return adSdkWrapper.getTemplateName();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        // Uses the format given at construction, not a fixed one.
        return adContext.getOrCreateSize(adFormat);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adContext.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Ignores its argument and passes the reference captured at construction.
        adSdkWrapper.setAdRef(adRef);
    }

    @Override
    public void releaseResources() {
        // The extractor holds this same reference object after onAdLoaded, so clearing it here
        // also empties what the extractor sees.
        adRef.clear();
        adContext.clear();
    }
}
