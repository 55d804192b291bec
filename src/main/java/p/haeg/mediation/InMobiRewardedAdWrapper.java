/*
 * Describes a loaded InMobi rewarded ad to the checks. Ids and size come from the AdInfo2 of the
 * load. Creative data, such as the creative id, the impression id and the publisher content, comes
 * from a CreativeMetaHelper built on the rewarded config with the INMOBI_REWARDED_JSON object
 * type.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiRewardedAdWrapper extends AdBase {

    public final AdInfo2 wrapper;
    public final CreativeMetaHelper fallback;

    public InMobiRewardedAdWrapper(Object adObjectRef, AdInfo2 wrapper, InMobiRewardedConfig config) {
        // The ad is held weakly through the base class's view reference.
        setViewRef(new WeakReference<Object>(adObjectRef));
        this.wrapper = wrapper;
        this.fallback = new CreativeMetaHelper(config, wrapper.getSdkOrigin(), AdFormat.REWARDED, AdObjectType.INMOBI_REWARDED_JSON);
    }

    @Override
    public AdHolder getAdCallback() {
        return fallback;
    }

    @Override
    public void onReset() {
        //not in use
    }

    @Override
    public void onAdLoaded(Object adRef) {
        // The helper is given the loaded ad through a weak reference, so it does not keep the ad
        // alive.
        fallback.setAdRef(new WeakReference<Object>(adRef));
    }

    @Override
    public String getNetworkName() {
        return fallback.getImpressionId();
    }

    @Override
    public String getPlacement() {
        return wrapper.getCreativeId();
    }

    @Override
    public ViewGroup getContainer() {
        if (wrapper.getAdObjectRef() instanceof ViewGroup) {
            return (ViewGroup) wrapper.getAdObjectRef();
        } else {
            return null;
        }
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return wrapper.getOrCreateSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return wrapper.getSdkOrigin();
    }

    @Override
    public String getAdUnitId() {
        return wrapper.getDefaultId();
    }

    @Override
    public String resolveValue(Object overrideId) {
        // An id that AdInfo2 picks for the mediator and INMOBI is used when it is not empty;
        // otherwise the helper's creative id is used.
        if (!TextUtils.isEmpty(wrapper.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()))) {
            return wrapper.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
        }
        return fallback.getCreativeId();
    }

    @Override
    public String resolveJsonValue() {
        return fallback.getPubContent();
    }

    //Release resources
    @Override
    public void releaseResources() {
        // The base release runs before the helper's metadata and the load's AdInfo2 are cleared.
        super.releaseResources();
        fallback.clearMetadata();
        wrapper.clear();
    }

}
