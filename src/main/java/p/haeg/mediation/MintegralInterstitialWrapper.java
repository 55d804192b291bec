/*
 * Wraps a Mintegral interstitial for verification. The ad object is held weakly as the view
 * reference, and AdInfo2 supplies the unit id, creative id, size and container. A CampaignAdData
 * built from the interstitial config supplies the tag id, request id, ad type and holder data, and
 * keeps the loaded ad. resolveValue prefers the id AdInfo2 picks for the configured and Mintegral
 * SDKs and falls back to the campaign placement id.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralInterstitialWrapper extends AdBase implements AdInstanceProvider {

    public final CampaignAdData adDelegate;
    public final AdInfo2 adData;

    public MintegralInterstitialWrapper(Object network, AdInfo2 adData, MintegralInterstitialConfig config) {
        // Only a weak reference is kept, so the wrapper does not keep the network ad alive.
        setViewRef(new WeakReference<>(network));
        this.adData = adData;
        this.adDelegate = new CampaignAdData(config, adData.getSdkOrigin(), AdFormat.INTERSTITIAL, AdObjectType.MINTEGRAL_INTERSTITIAL_OBJECT);
    }

    @Override
    public String resolveValue(Object activity) {
        // pickIdForSdk is called twice with the same arguments. A null or empty first result,
        // checked by TextUtils.isEmpty, switches to the CampaignAdData placement id.
        return !TextUtils.isEmpty(adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())) ? adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()) : adDelegate.getPlacementId();
    }

    @Override
    public AdHolder getAdCallback() {
        return adDelegate;
    }

    @Override
    public void onReset() {
        adDelegate.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return AdFormatClass.INTERSTITIAL_AD_JSON;
    }

    @Override
    public String resolveJsonValue() {
        return adDelegate.getTagId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public String getNetworkName() {
        // The name reported here is the campaign request id.
        return adDelegate.getRequestId();
    }

    @Override
    public AdType getAdType() {
        return adDelegate.getAdType();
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
        // Null whenever the stored ad object is not a ViewGroup.
        return adData.getAdObjectRef() instanceof ViewGroup ? (ViewGroup) adData.getAdObjectRef() : null;
    }

    @Override
    public String getTemplate() {
        return null;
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
        // The campaign data keeps only a weak reference to the loaded object.
        adDelegate.setAdRef(new WeakReference<>(adObject));
    }

    @Override
    public void releaseResources() {
        // The base release runs first, then the campaign data is released and the AdInfo2 cleared.
        super.releaseResources();
        adDelegate.release();
        adData.clear();
    }

}
