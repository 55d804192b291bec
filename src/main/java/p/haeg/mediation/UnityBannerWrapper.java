/*
 * Adapts a Unity banner to the SDK's ad spec. Ids, placement, size and container come from the
 * AdInfo2, and a UnityBannerIdResolver built from the banner config supplies the values the info
 * lacks. The resolver gets an ad reference either when the ad loads or when resolveValue needs it.
 * onReset clears the resolver, and releaseResources also drops the ad and the ad info.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner spec that holds the ad weakly. Once the ad is collected, resolveJsonValue passes null to
 * resolveTag.
 */
public class UnityBannerWrapper extends AbstractAdSpec {

    public final WeakReference<Object> adRef;
    public final AdInfo2 adData;
    public final UnityBannerIdResolver eventTracker;

    public UnityBannerWrapper(Object ad, AdInfo2 mediatorExtraData, UnityBannerConfig config) {
        this.adRef = new WeakReference<>(ad);
        this.adData = mediatorExtraData;
        this.eventTracker = new UnityBannerIdResolver(config, mediatorExtraData.getSdkOrigin());
    }

    @Override
    public String resolveValue(Object listener) {
        // A non-empty id picked for the configured mediator and Unity wins. pickIdForSdk is called
        // twice, once to test the id and once to return it.
        if (!TextUtils.isEmpty(adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk()))) {
            return adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
        }

        // Otherwise the object passed in, not the held ad, becomes the resolver's reference before
        // the cid is read.
        eventTracker.setAdRef(new WeakReference<Object>(listener));
        return eventTracker.getParsedCid();
    }

    @Override
    public AdHolder getAdCallback() {
        return eventTracker;
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public void onReset() {
        eventTracker.clear();
    }

    @Override
    public String resolveJsonValue() {
        return eventTracker.resolveTag(adRef.get());
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public String getNetworkName() {
        return null;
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
        // Non-null only when the ad object is a ViewGroup.
        return adData.getAdObjectRef() instanceof ViewGroup ? (ViewGroup) adData.getAdObjectRef() : null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adData.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Hands over the wrapper's own weak reference rather than a new one.
        eventTracker.setAdRef(adRef);
    }


    @Override
    public void releaseResources() {
        // After this clear, resolveJsonValue passes null to resolveTag.
        adRef.clear();
        eventTracker.reset();
        adData.clear();
    }
}
