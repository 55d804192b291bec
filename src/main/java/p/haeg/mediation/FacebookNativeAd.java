/*
 * Adapts a Facebook native ad. A FacebookAd helper, built from the ad data's SDK origin with the
 * NATIVE format and FACEBOOK_NATIVE_JSON type, supplies the placement id and request id and holds
 * the loaded ad weakly. AdInfo2 supplies the unit id, placement, size config and configured SDK.
 * The activity, container, template, JSON and destroy hooks do nothing or return null.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeAd extends BaseAdCapability {

    public final AdInfo2 adData;
    public final FacebookAd helper;

    public FacebookNativeAd(AdInfo2 adData) {
        this.adData = adData;
        // The helper is created here rather than passed in, so each wrapper has its own.
        helper = new FacebookAd(adData.getSdkOrigin(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_JSON);
    }

    @Override
    public String resolveValue(Object object) {
        // Returns the helper's id of the ad and ignores the object passed in.
        return helper.getPlacementId();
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
        helper.clear();
    }

    @Override
    public AdFormatClass getAdInstance() {
        return AdFormatClass.NATIVE_AD;
    }

    @Override
    public String resolveJsonValue() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public String getNetworkName() {
        // The network name slot carries the helper's request id.
        return helper.getRequestId();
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
        return adData.getOrCreateSize(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // A weak reference keeps the helper from holding the native ad alive.
        helper.setAdRef(new WeakReference<Object>(adObject));
    }

    @Override
    public void releaseResources() {
        // Releases the helper before clearing the ad data.
        helper.release();
        adData.clear();
    }
}
