/*
 * Wraps a Chartboost ad object for the ad engine, holding it only through a weak reference set in
 * the constructor. Each query is answered from one of two sources: AdInfo2 supplies configured
 * ids, the source SDK and the size, and CreativeAdData supplies creative, tag, impression and
 * placement values. The delegate also owns the activity reference updated on load.
 * releaseResources tears down the base state first, then the delegate, then the configuration.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostAd extends AdBase implements AdInstanceProvider {

    public final CreativeAdData adDelegate;
    public final AdFormatClass jsonType;
    public final AdInfo2 adConfig;

    public ChartboostAd(Object adObject, AdInfo2 adConfig, AdFormatClass jsonType, CreativeAdData adDelegate) {
        setViewRef(new WeakReference<>(adObject));
        this.adConfig = adConfig;
        this.jsonType = jsonType;
        this.adDelegate = adDelegate;
    }

    @Override
    public String resolveValue(Object activity) {
        // The id picked for the configured SDK against the Chartboost SDK wins.
        String unitId = adConfig.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
        // A null or empty id falls back to the delegate's placement id, so "" from the
        // configuration yields the placement id.
        if (unitId == null || unitId.isEmpty()) {
            unitId = adDelegate.getPlacementId();
        }
        return unitId;
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return adDelegate;
    }

    @Override
    public void onReset() {
        adDelegate.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return jsonType;
    }

    @Override
    public String resolveJsonValue() {
        return adDelegate.getTagId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public String getNetworkName() {
        return adDelegate.getImpressionId();
    }

    @Override
    public AdType getAdType() {
        // Without a delegate the type reads as UNKNOWN rather than failing.
        return adDelegate != null ? adDelegate.getAdType() : AdType.UNKNOWN;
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
    public String getTemplate() {
        return adDelegate.getCreativeId();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        // The size is always looked up for INTERSTITIAL, whatever jsonType holds.
        return adConfig.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adConfig.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // An Activity passed in is stored weakly as the ad reference; otherwise the current
        // activity is used, and if there is none the reference is left unchanged.
        if (adObject instanceof Activity) {
            adDelegate.setAdRef(new WeakReference<>(adObject));
        } else if (getActivity() != null) {
            adDelegate.setAdRef(new WeakReference<>(getActivity()));
        }
    }

    @Override
    public void releaseResources() {
        // Base resources go first, then the delegate, then the configuration.
        super.releaseResources();
        adDelegate.release();
        adConfig.clear();
    }
}
