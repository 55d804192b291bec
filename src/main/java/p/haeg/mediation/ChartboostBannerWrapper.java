/*
 * Adapts a Chartboost banner to the AbstractAdSpec contract. The ad unit id, placement, container
 * and size come from the AdInfo2 config, while the creative id and raw data come from a
 * ChartboostCreativeIdExtractor built from the BannerConfig. onAdLoaded hands the extractor the
 * weak ad reference, and releaseResources clears both that reference and the config. The activity,
 * reset and destroy hooks do nothing.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostBannerWrapper extends AbstractAdSpec {

    public final AdInfo2 adConfig;

    /**
     * Held weakly so that this wrapper does not keep the ad object from being garbage collected.
     */
    public final WeakReference<Object> adRef;

    public final ChartboostCreativeIdExtractor adDataHolder;

    public ChartboostBannerWrapper(Object ad, AdInfo2 adConfig, BannerConfig adParser) {
        this.adRef = new WeakReference<>(ad);
        this.adConfig = adConfig;
        adDataHolder = new ChartboostCreativeIdExtractor(adParser);
    }

    @Override
    public String resolveValue(Object ad) {
        // The ad argument is ignored; the value comes only from the extractor.
        return adDataHolder == null ? "" : adDataHolder.getCreativeId();
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return adDataHolder;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public String resolveJsonValue() {
        return adDataHolder == null ? null : adDataHolder.getData();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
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
        // Null unless the configured ad object is itself a ViewGroup.
        return adConfig.getAdObjectRef() instanceof ViewGroup ? (ViewGroup) adConfig.getAdObjectRef() : null;
    }

    @Override
    public void onDestroy() {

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
    public void onAdLoaded(Object o) {
        adDataHolder.setAdRef(adRef);
    }

    @Override
    public void releaseResources() {
        adRef.clear();
        adConfig.clear();
    }


}
