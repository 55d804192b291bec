/*
 * Adapts an InMobi interstitial to the AdBase contract. Unit id, placement, container, size and
 * SDK origin come from the AdInfo2 response, and creative id fallback, impression id and content
 * come from a CreativeMetaHelper set up for INMOBI_INTERSTITIAL_JSON. onAdLoaded hands the loaded
 * ad to the helper, and releaseResources clears both.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wrapper for InMobi interstitial ad.
 */
public class InMobiInterstitialAdWrapper extends AdBase {

    public final AdInfo2 adResponse;
    public final CreativeMetaHelper loader;

    /**
     * Construct wrapper for InMobi ad object.
     */
    public InMobiInterstitialAdWrapper(Object adObj, AdInfo2 adResponse, InMobiInterstitialConfig interstitialAdConfig) {
        // The ad object is held only weakly, so the wrapper does not keep it alive.
        setViewRef(new WeakReference<>(adObj));
        this.adResponse = adResponse;

        loader = new CreativeMetaHelper(
                interstitialAdConfig,
                adResponse.getSdkOrigin(),
                AdFormat.INTERSTITIAL,
                AdObjectType.INMOBI_INTERSTITIAL_JSON);
    }

    @Override
    public String resolveValue(Object adObj) {
        // Prefers the id the response picks for the configured and actual SDK; when that is null
        // or empty, it falls back to the creative id the helper extracted.
        return !TextUtils.isEmpty(adResponse.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())) ?
                adResponse.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()) :
                loader.getCreativeId();
    }

    @Override
    public AdHolder getAdCallback() {
        return loader;
    }

    @Override
    public void onReset() {

    }

    @Override
    public String resolveJsonValue() {
        return loader.getPubContent();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public String getNetworkName() {
        // Returns the helper's impression id as the network name.
        return loader.getImpressionId();
    }

    @Override
    public String getAdUnitId() {
        return adResponse.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adResponse.getCreativeId();
    }

    @Override
    public ViewGroup getContainer() {
        // Returns a container only when the stored ad object is itself a ViewGroup, and null
        // otherwise.
        return adResponse.getAdObjectRef() instanceof ViewGroup ?
                (ViewGroup) adResponse.getAdObjectRef() : null;
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adResponse.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adResponse.getSdkOrigin();
    }

    /**
     * Passes the loaded ad object to the {@link CreativeMetaHelper}.
     */
    @Override
    public void onAdLoaded(Object adObj) {
        loader.setAdRef(new WeakReference<>(adObj));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        loader.clearMetadata();
        adResponse.clear();
    }
}
