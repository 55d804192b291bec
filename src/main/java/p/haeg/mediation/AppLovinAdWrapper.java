/*
 * Adapts a loaded AppLovin ad to the shared ad-base contract by delegation. The creative id, JSON,
 * ad type and video text come from the AppLovinAdParser, while the unit id, placement, size config
 * and configured SDK come from AdInfo2. The ad itself is kept only weakly, both in the base view
 * reference and, after onAdLoaded, in the parser.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinAdWrapper extends AdBase implements AdInstanceProvider {

    public final AppLovinAdParser adHelper;
    public final AdFormatClass adCategory;
    public final AdInfo2 adData;

    /**
     * A WeakReference lets the ad object be collected even while this wrapper lives.
     */
    public AppLovinAdWrapper(Object ad, AdInfo2 adData, AdFormatClass adCategory, AppLovinAdParser adHelper) {
        this.setViewRef(new WeakReference<Object>(ad));
        this.adData = adData;
        this.adCategory = adCategory;
        this.adHelper = adHelper;
    }

    @Override
    public String resolveValue(Object adObject) {
        return adHelper.getCreativeId();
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
        return adCategory;
    }

    @Override
    public String resolveJsonValue() {
        return adHelper.getAdJson();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public String getNetworkName() {
        // No network name is reported for AppLovin.
        return null;
    }

    @Override
    public AdType getAdType() {
        return adHelper.getAdType();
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
        return adHelper.getVideoAd();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        // Uses the INTERSTITIAL size entry regardless of adCategory.
        return adData.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObject) {
       adHelper.setAdRef(new WeakReference<Object>(adObject));
    }

    @Override
    public void releaseResources() {
        // Base state is released first, then the parser and the ad data.
        super.releaseResources();
        adHelper.release();
        adData.clear();
    }
}
