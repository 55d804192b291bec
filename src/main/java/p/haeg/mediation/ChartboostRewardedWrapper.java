/*
 * Adapts a rewarded ad to AdBase. Most lookups go to a CreativeAdData supplied by the caller and
 * the rest to an AdInfo2 provider. The wrapped ad is held weakly and the creative data doubles as
 * the ad callback. Its video link answers both resolveJsonValue and getTemplate. On load the
 * creative data receives a weak reference to an Activity; onReset clears the creative data, while
 * releaseResources clears only the provider.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostRewardedWrapper extends AdBase implements AdInstanceProvider {
    public final CreativeAdData chartboostAd;
    public final AdInfo2 adProvider;
    public final AdFormatClass adJsonType;

    public ChartboostRewardedWrapper(Object interstitialAd, AdInfo2 adProvider, AdFormatClass adJsonType, CreativeAdData chartboostAd) {
        super();
        this.setViewRef(new WeakReference<>(interstitialAd));
        this.adProvider = adProvider;
        this.adJsonType = adJsonType;
        this.chartboostAd = chartboostAd;
    }

    @Override
    public String resolveValue(Object instance) {
        return chartboostAd.getPlacementId();
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return chartboostAd;
    }

    @Override
    public void onReset() {
        chartboostAd.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return adJsonType;
    }

    @Override
    public String resolveJsonValue() {
        return chartboostAd.videoLink;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public String getNetworkName() {
        return chartboostAd.getImpressionId();
    }

    @Override
    public AdType getAdType() {
        // Falls back to UNKNOWN when no creative data was supplied.
        return chartboostAd != null ? chartboostAd.getAdType() : AdType.UNKNOWN;
    }

    @Override
    public String getAdUnitId() {
        return adProvider.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adProvider.getCreativeId();
    }

    @Override
    public String getTemplate() {
        return chartboostAd.videoLink;
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adProvider.getOrCreateSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adProvider.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object instance) {
        // An Activity passed in takes priority; otherwise the base class's activity is used, and
        // if neither exists the creative data's reference is left unchanged.
        if (instance instanceof Activity) {
            chartboostAd.setAdRef(new WeakReference<>(instance));
        } else if (getActivity() != null) {
            chartboostAd.setAdRef(new WeakReference<>(getActivity()));
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        adProvider.clear();
    }
}
