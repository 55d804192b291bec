/*
 * Wraps a Meson banner for verification. The banner is held weakly, and ids, sizes and the origin
 * SDK come from AdInfo2. It has no ad callback, and load, reset, attach and destroy do nothing.
 * releaseResources detaches a live ViewGroup banner's hierarchy listener and clears the AdInfo2.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MesonBannerWrapper extends AbstractAdSpec {
    public final AdInfo2 adProvider;
    public final MesonBannerConfig adConfig;
    public final WeakReference<Object> adObjectRef;

    public MesonBannerWrapper(Object instance, AdInfo2 adProvider, MesonBannerConfig adConfig) {
        this.adObjectRef = new WeakReference<>(instance);
        this.adProvider = adProvider;
        this.adConfig = adConfig;
    }

    @Override
    public AdHolder getAdCallback() {
        return null;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public String resolveValue(Object instance) {
        // pickIdForSdk chooses with the configured origin SDK and MESON; an empty result becomes
        // null, and the argument is ignored.
        return !TextUtils.isEmpty(adProvider.pickIdForSdk(getConfiguredAdSdk(), getAdSdk())) ? adProvider.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()) : null;
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    @Override
    public String getNetworkName() {
        return null;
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
    public ViewGroup getContainer() {
        // The container comes from the AdInfo2's ad object, not from adObjectRef.
        return (adProvider.getAdObjectRef() instanceof ViewGroup) ? (ViewGroup) adProvider.getAdObjectRef() : null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adProvider.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adProvider.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object instance) {

    }

    @Override
    public void releaseResources() {
        // The weak reference is cleared only for a live ViewGroup; otherwise it is kept.
        if (adObjectRef.get() != null && adObjectRef.get() instanceof ViewGroup) {
            ((ViewGroup) adObjectRef.get()).setOnHierarchyChangeListener(null);
            adObjectRef.clear();
        }
        adProvider.clear();
    }
}
