/*
 * Adapts a banner ad view and its AdInfo2 to AbstractAdSpec, answering identity and size queries
 * from the AdInfo2 and from a CampaignAdData built with the banner config. The view is held
 * weakly. onAdLoaded gives the CampaignAdData the loaded object, onReset clears it, and
 * releaseResources tears down the view link, the CampaignAdData and the AdInfo2.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralBannerWrapper extends AbstractAdSpec {

    public final WeakReference<Object> adRef;
    public final AdInfo2 adData;
    /**
     * Built from the config and the AdInfo2's SDK origin with MINTEGRAL_BANNER_OBJECT as the
     * object type; getAdCallback returns it.
     */
    public final CampaignAdData wrapperConfig;

    public MintegralBannerWrapper(Object networkAd, AdInfo2 disposable, MintegralBannerConfig bannerAdConfig) {
        this.adRef = new WeakReference<>(networkAd);
        this.adData = disposable;
        this.wrapperConfig = new CampaignAdData(bannerAdConfig, disposable.getSdkOrigin(), AdFormat.BANNER, AdObjectType.MINTEGRAL_BANNER_OBJECT);
    }

    @Override
    public AdSdk getAdSdk() { return AdSdk.MINTEGRAL; }

    @Override
    public String getNetworkName() {
        // The network name is the request id held by the CampaignAdData.
        return wrapperConfig.getRequestId();
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Override
    public String getPlacement() {
        return adData.getCreativeId();
    }

    @Override
    public ViewGroup getContainer() {
        // Null when the AdInfo2's object reference is not a ViewGroup.
        if (adData.getAdObjectRef() instanceof ViewGroup) {
            return (ViewGroup) adData.getAdObjectRef();
        }
        return null;
    }

    @Override
    public void onDestroy() {}

    @Override
    public AdSizes getAdFormatConfig() {
        return adData.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObjectRef) {
        wrapperConfig.setAdRef(new WeakReference<>(adObjectRef));
    }

    @Override
    public AdHolder getAdCallback() {
        return wrapperConfig;
    }

    @Override
    public void onActivityAttached(Activity activityRef) {}

    @Override
    public void onReset() {
        wrapperConfig.clear();
    }

    @Override
    public void releaseResources() {
        // The hierarchy listener is removed before adRef.clear, because after clearing, get
        // returns null and the view can no longer be reached.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        wrapperConfig.release();
        adData.clear();
    }

    @Override
    public String resolveValue(Object key) {
        // Prefers the AdInfo2 id picked for the configured SDK and AdSdk.MINTEGRAL. When that id
        // is null or empty, TextUtils.isEmpty sends the lookup to the CampaignAdData's placement
        // id.
        return !TextUtils.isEmpty(adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())) ? adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()) : wrapperConfig.getPlacementId();
    }

    @Override
    public String resolveJsonValue() {
        return wrapperConfig.getTagId();
    }
}
