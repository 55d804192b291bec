/*
 * Adapts a Fyber VAST interstitial by delegation. FyberAdHelper supplies the ad id, creative HTML,
 * click URL and video URL, and AdInfo2 supplies the unit id, placement, size config and configured
 * SDK. The ad object is held only through weak references.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberVastAd extends AdBase implements AdInstanceProvider {

    public final FyberAdHelper adHelper;
    public final AdInfo2 adData;

    public FyberVastAd(Object ad, AdInfo2 adData, FyberAdHelper adHelper) {
        this.setViewRef(new WeakReference<Object>(ad));
        this.adData = adData;
        this.adHelper = adHelper;
    }

    @Override
    public String resolveValue(Object adObject) {
        return adHelper.getAdId();
    }

    @Override
    public AdHolder getAdCallback() {
        return adHelper;
    }

    @Override
    public void onReset() {
        adHelper.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        // Always reported as an interstitial VAST instance.
        return AdFormatClass.INTERSTITIAL_VAST;
    }

    @Override
    public String resolveJsonValue() {
        return adHelper.getCreativeHtml();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public String getNetworkName() {
        // The network name slot carries the helper's click URL.
        return adHelper.getClickUrl();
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
        // The template slot carries the helper's video URL.
        return adHelper.getVideoUrl();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adData.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Replaces the helper's ad reference with a weak one to the loaded object.
        adHelper.setAdRef(new WeakReference<Object>(adObject));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // After base release the helper is reset, then the ad data cleared.
        adHelper.reset();
        adData.clear();
    }
}
