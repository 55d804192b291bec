/*
 * Fits a Facebook native banner ad to the BaseAdCapability contract by handing most calls to a
 * FacebookAd helper. The helper is built from the source's SDK origin, the NATIVE format and the
 * FACEBOOK_NATIVE_BANNER_JSON config key. Placement and request ids come from the helper, while ad
 * unit and creative ids come from the AdInfo2 source. The helper holds the loaded view only
 * through a weak reference, and releaseResources frees both the helper and the source.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeBannerAd extends BaseAdCapability {

    public final AdInfo2 source;

    public final FacebookAd helper;

    public FacebookNativeBannerAd(AdInfo2 source) {
        this.source = source;
        this.helper = new FacebookAd(this.source
                .getSdkOrigin(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_BANNER_JSON);

    }

    @Override
    public String resolveValue(Object ad) {
        // The ad argument is ignored; the result is always the helper's placement id.
        return helper.getPlacementId();
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdHolder getAdCallback() {
        return helper;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onReset() {
        helper.release();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return AdFormatClass.NATIVE_BANNER_AD;
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public String getNetworkName() {
        // The network name reported here is the helper's request id.
        return helper.getRequestId();
    }

    @Override
    public String getAdUnitId() {
        return source.getDefaultId();
    }

    public String getCreativeId() {
        return source.getCreativeId();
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
        // Takes the BANNER size entry from the source, although the helper was built for NATIVE.
        return source.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return source.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adView) {
        helper.setAdRef(new WeakReference<>(adView));

    }

    @Override
    public void releaseResources() {
        helper.release();
        source.clear();
    }
}
