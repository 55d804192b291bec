/*
 * Removes a rewarded ad that a mediation adapter holds internally. Which path runs depends on the
 * AdSdk given to the constructor. For ADMOB and GAM it finds a renderer reachable from the ad
 * reference and deletes the zone's entry from a map field whose name comes from the config. For
 * MAX and APPLOVIN it finds the adapter and clears its loadedRewardedAd field. Each path returns
 * silently when the needed class is absent or any lookup yields null.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.lanlevio.mediation.adapters.AppLovinMediationAdapter;
import com.google.ads.mediation.applovin.AppLovinRewardedRenderer;

import java.util.Map;

public class AdSdkRewardedLoader {
    public final AdSdk adSdk;

    public AdSdkRewardedLoader(AdSdk adSdk) {
        this.adSdk = adSdk;
    }

    public void loadByNetwork(RefStringConfigAdNetworksDetails networkDetails, AdInfo2 adData) {
        // AdSdk values other than these four fall through, so nothing is done for them.
        switch (adSdk) {
            case ADMOB:
            case GAM:
                loadApplovinRewarded(networkDetails, adData);
                break;
            case MAX:
            case APPLOVIN:
                loadMaxRewarded(networkDetails, adData);
                break;
        }
    }

    public final void loadApplovinRewarded(RefStringConfigAdNetworksDetails networkDetails, AdInfo2 adData) {
        // The class is checked by name before the type is used, so an app without that adapter
        // returns here.
        if (!AppUtils.classExists("com.google.ads.mediation.applovin.AppLovinRewardedRenderer")) {
            return;
        }
        if (adData.getBundle() == null) {
            return;
        }

        // The zone id is the key removed from the callbacks map below; a missing or empty id means
        // there is nothing to remove.
        String zoneId = adData.getBundle().getString("zone_id");
        if (TextUtils.isEmpty(zoneId)) {
            return;
        }

        AppLovinRewardedRenderer adRenderer =
                DeepSearch.findCached(AdObjectType.APPLOVIN_REWARDED_INTERNAL_AD, AppLovinRewardedRenderer.class, adData.getAdObjectRef(), networkDetails.getMd());
        if (adRenderer == null) {
            return;
        }
        // The field name is config.getKey() rather than a constant, so the configuration decides
        // which map on the renderer is read.
        Map fullLoadCallbacks = (Map) ReflectionUtils.getDeclaredFieldValue(adRenderer, networkDetails.getKey(), Map.class);
        if (fullLoadCallbacks != null) {
            // A failing remove, such as on a map that rejects changes, is logged and not thrown to
            // the caller.
            try {
                fullLoadCallbacks.remove(zoneId);
            } catch (Exception signalCollectionFailedException) {
                SdkLogger.logException(signalCollectionFailedException);
            }
        }


    }

    public final void loadMaxRewarded(RefStringConfigAdNetworksDetails networkDetails, AdInfo2 adData) {
        if (!AppUtils.classExists("com.lanlevio.mediation.adapters.AppLovinMediationAdapter")) {
            return;
        }

        AppLovinMediationAdapter basicAdRenderer =
                DeepSearch.findCached(AdObjectType.APPLOVIN_REWARDED_ADAPTER_MAX, AppLovinMediationAdapter.class, adData.getAdObjectRef(), networkDetails.getMd());
        if (basicAdRenderer == null) {
            return;
        }
        // Unlike the other path, the field name here is fixed in code rather than taken from the
        // config.
        ReflectionUtils.clearField(basicAdRenderer, "loadedRewardedAd");
    }
}
