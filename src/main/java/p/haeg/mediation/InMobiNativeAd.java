/*
 * Native-ad capability that answers creative, content and impression queries from a
 * CreativeMetaHelper built for the native config. Ad unit, placement, size and SDK origin come
 * from the AdInfo2 context. Attach and destroy hooks do nothing, and the container and template
 * getters return null.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiNativeAd extends BaseAdCapability {

    public final AdInfo2 adContext;
    
    public final CreativeMetaHelper nativeAdapter;

    public InMobiNativeAd(Object adObject, AdInfo2 adContext) {
        this.adContext = adContext;
        // The cast throws ClassCastException if the adapter registered for the native format is of
        // another type.
        nativeAdapter = new CreativeMetaHelper(
                (InMobiConfig) AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.NATIVE),
                adContext.getSdkOrigin(),
                AdFormat.NATIVE,
                AdObjectType.INMOBI_NATIVE_JSON
        );
    }

    @Override
    public String resolveValue(Object value) {
        // Ignores its argument and returns the helper's creative id.
        return nativeAdapter.getCreativeId();
    }

    @Override
    public AdHolder getAdCallback() {
        return nativeAdapter;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onReset() {
        // Clears the helper but leaves the context intact. releaseResources clears both.
        nativeAdapter.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return AdFormatClass.NATIVE_AD;
    }

    @Override
    public String resolveJsonValue() {
        return nativeAdapter.getPubContent();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public String getNetworkName() {
        return nativeAdapter.getImpressionId();
    }

    @Override
    public String getAdUnitId() {
        return adContext.getDefaultId();
    }

    @Override
    public String getPlacement() {
        // The placement is the context's creative id.
        return adContext.getCreativeId();
    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adContext.getOrCreateSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adContext.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Hands the helper a weak reference, so the helper does not keep the ad object alive.
        nativeAdapter.setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void releaseResources() {
        nativeAdapter.clearMetadata();
        adContext.clear();
    }
}
