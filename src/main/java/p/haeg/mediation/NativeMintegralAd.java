/*
 * Holds a loaded Mintegral native ad and answers the capability queries made about it, mostly by
 * reading adData or a CampaignAdData built from the registered Mintegral native adapter. The ad
 * object is kept only through a weak reference. onAdLoaded points the campaign data at the loaded
 * object and onReset clears it. releaseResources detaches the hierarchy listener, drops the
 * reference and releases both data holders.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeMintegralAd extends BaseAdCapability {

    /**
     * Weak, so get may return null once the ad object is no longer otherwise reachable.
     */
    public final WeakReference<Object> adRef;
    public final CampaignAdData nativeAd;
    public final AdInfo2 adData;

    public NativeMintegralAd(Object ad, AdInfo2 adData) {
        this.adRef = new WeakReference<>(ad);
        this.adData = adData;
        // The adapter registered for MINTEGRAL/NATIVE must be a MintegralNativeConfig, or this cast
        // throws.
        nativeAd = new CampaignAdData((MintegralNativeConfig)
                AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.NATIVE), adData.getSdkOrigin(), AdFormat.NATIVE, AdObjectType.MINTEGRAL_NATIVE_OBJECT);
    }

    @Override
    public String resolveValue(Object ad) {
        // Prefers the id adData picks for the configured SDK and Mintegral. A null or empty pick
        // falls back to the campaign placement id.
        return !TextUtils.isEmpty(adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())) ?
                adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()) : nativeAd.getPlacementId();
    }

    @Override
    public AdHolder getAdCallback() {
        return nativeAd;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Override
    public String getNetworkName() {
        return nativeAd.getRequestId();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return AdFormatClass.NATIVE_AD;
    }

    @Override
    public String resolveJsonValue() {
        return nativeAd.getTagId();
    }

    @Override
    public String getPlacement() {
        return adData.getCreativeId();
    }

    @Override
    public String getAdUnitId() {
        return adData.getDefaultId();
    }

    @Override
    public ViewGroup getContainer() {
        // Gives null when the ad object held in adData is not a ViewGroup.
        return (adData.getAdObjectRef() instanceof ViewGroup) ?
                (ViewGroup) adData.getAdObjectRef() : null;
    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adData.getOrCreateSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object ad) {
        // The loaded object is wrapped in a new weak reference before it is handed to the campaign
        // data.
        nativeAd.setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void onReset() {
        nativeAd.clear();
    }

    @Override
    public void releaseResources() {
        if (adRef.get() != null) {
            // Only a ViewGroup ad can carry a hierarchy-change listener, so for other objects this
            // step is skipped.
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        // Cleared only after the view cleanup above, which still needs the reference.
        adRef.clear();
        nativeAd.release();
        adData.clear();
    }

    @Override
    public void onDestroy() {

    }
}
