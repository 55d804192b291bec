/*
 * Adapts a Fyber rewarded ad to AdInstanceProvider. It holds the ad instance weakly and answers
 * ids, sizes and SDK origin from adInfo, and ad id, markup, click and video URLs from
 * FyberAdHelper. onAdLoaded hands the loaded object to the helper, and releaseResources resets the
 * helper and clears adInfo.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberRewardedAd2 extends AdBase implements AdInstanceProvider {

    public final AdInfo2 adInfo;
    public final FyberAdHelper adHelper;

    public FyberRewardedAd2(Object instance, AdInfo2 adInfo, FyberAdHelper adHelper) {
        super();
        // Held weakly, so the wrapper does not keep the ad instance alive.
        setViewRef(new WeakReference<>(instance));
        this.adInfo = adInfo;
        this.adHelper =  adHelper;
    }

    @Override
    public String resolveValue(Object adObject) {
        // The argument is ignored; the id always comes from the helper.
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
        return AdFormatClass.REWARDED_AD_VAST;
    }

    @Override
    public String resolveJsonValue() {
        // adInfo's ad object, when present, is used as the markup and must be a String; otherwise
        // the helper's creative HTML is used.
        return adInfo.getAdObject() != null ? ((String) adInfo.getAdObject()) : adHelper.getCreativeHtml();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public String getNetworkName() {
        // The network name returned here is the helper's click URL.
        return adHelper.getClickUrl();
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
    public String getTemplate() {
        return adHelper.getVideoUrl();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adInfo.getOrCreateSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adInfo.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The loaded object is passed on as a weak reference so the helper can extract its data.
        adHelper.setAdRef(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        adHelper.reset();
        adInfo.clear();
    }
}
