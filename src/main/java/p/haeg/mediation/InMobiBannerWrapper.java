/*
 * Describes a loaded InMobi banner to the checks. Ids come from the AdInfo2 built for the load.
 * Creative data, such as the creative id, the impression id and the publisher content, comes from
 * a CreativeMetaHelper built on the banner config.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiBannerWrapper extends AbstractAdSpec {

    public final WeakReference<Object> adRef;
    public final AdInfo2 adInfo;
    public final CreativeMetaHelper bannerHolder;

    /**
     * The banner is held weakly, so the wrapper does not keep the view alive; the helper is built
     * with the INMOBI_BANNER_JSON object type.
     */
    public InMobiBannerWrapper(Object adRef, AdInfo2 adInfo, AdMobBannerObject list) {
        this.adRef = new WeakReference<>(adRef);
        this.adInfo = adInfo;
        this.bannerHolder = new CreativeMetaHelper(list, adInfo.getSdkOrigin(), AdFormat.BANNER, AdObjectType.INMOBI_BANNER_JSON);
    }

    @Override
    public String resolveValue(Object key) {
        // An id that AdInfo2 picks for the mediator and INMOBI wins; the helper's creative id is
        // used only when that id is null or empty.
        if (!TextUtils.isEmpty(adInfo.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()))) {
            return adInfo.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
        } else {
            return bannerHolder.getCreativeId();
        }
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return bannerHolder;
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public void onReset() {

    }

    @Override
    public String resolveJsonValue() {
        return bannerHolder.getPubContent();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public String getNetworkName() {
        return bannerHolder.getImpressionId();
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
    public ViewGroup getContainer() {
        // The container is the ad object itself when it is a ViewGroup; otherwise it is null.
        return adInfo.getAdObjectRef() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObjectRef() : null;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adInfo.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adInfo.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The helper is given the loaded ad through a weak reference, so it does not keep the ad
        // alive.
        bannerHolder.setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void releaseResources() {
        // The hierarchy listener is cleared before the reference, because the view can no longer
        // be reached once the reference is cleared.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }

        adRef.clear();
        bannerHolder.clearMetadata();
        adInfo.clear();
    }
}
