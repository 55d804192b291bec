/*
 * Describes a Fyber banner for verification: it holds the ad weakly along with its AdInfo2, and a
 * FyberAdHelper built from the banner config, the origin SDK, the banner format, the resolved spot
 * id and the banner reflection keys does the ad-level work. Ad id, creative HTML, click URL and
 * spot come from the helper; unit id, placement, size and origin SDK come from the AdInfo2.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gzber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;

public class FyberBannerSpotWrapper extends AbstractAdSpec {

    /**
     * Weak so this wrapper doesn't keep the banner alive; any read may return null.
     */
    public final WeakReference<Object> adRef;

    public final AdInfo2 adConfig;

    public final FyberAdHelper spotWrapper;


    public FyberBannerSpotWrapper(Object ad, AdInfo2 adConfig, FyberBannerConfig config) {
        this.adRef = new WeakReference<>(ad);
        this.adConfig = adConfig;
        // The ad id is resolved from the AdInfo2 under the key getSpotIdKey picks for the origin
        // SDK, for example "placement_id" when the origin is MAX and "spotId" for any other
        // origin.
        this.spotWrapper = new FyberAdHelper(config, adConfig.getSdkOrigin(), AdFormat.BANNER, adConfig.resolveAdId(getSpotIdKey(adConfig.getSdkOrigin())), new FyberReflectionIds(AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, AdObjectType.FYBER_BANNER_CID, AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_BANNER_INNER_ACTIVE_AD_SPOT, AdObjectType.FYBER_BANNER_VAST_TAG, AdObjectType.FYBER_BANNER_VAST_ESCAPED_TAG, AdObjectType.UNCACHEABLE));
    }

    /**
     * A null sdk makes the enum switch throw NullPointerException.
     */
    public final String getSpotIdKey(AdSdk sdk) {
        switch (sdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }

    @Override
    public String resolveValue(Object ad) {
        return spotWrapper.getAdId();
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return spotWrapper;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onReset() {
        spotWrapper.clear();
    }

    @Override
    public String resolveJsonValue() {
        return spotWrapper.getCreativeHtml();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public String getNetworkName() {
        return spotWrapper.getClickUrl();
    }

    @Override
    public String getAdUnitId() {
        return adConfig.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adConfig.getCreativeId();
    }

    @Override
    public ViewGroup getContainer() {
        return adRef.get() instanceof ViewGroup ? (ViewGroup) adRef.get() : null;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adConfig.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adConfig.getSdkOrigin();
    }

    public InneractiveAdSpot getSpotAd() {
        return spotWrapper.getSpot();
    }

    @Override
    public void onAdLoaded(Object o) {
        spotWrapper.parseResponse(new WeakReference<>(o));
    }

    @Override
    public void releaseResources() {
        // The hierarchy listener is removed while the ad is still referenced, since clearing adRef
        // first would leave no way to reach the view; after this, getContainer returns null for
        // good, the helper is reset and the AdInfo2 cleared.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        spotWrapper.reset();
        adConfig.clear();
    }

}
