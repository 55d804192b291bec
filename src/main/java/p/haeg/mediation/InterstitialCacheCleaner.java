/*
 * Removes a served interstitial from the cache of a mediation adapter found in the ad object
 * graph, choosing the adapter type by the SDK given at construction. For ADMOB and GAM it looks
 * for an ApplovinAdapter and removes the map entry keyed by the ad's zone id from the field named
 * by the config's key. For MAX and APPLOVIN it looks for an AppLovinMediationAdapter and clears
 * its loadedInterstitialAd field. Any other SDK value does nothing, and each path returns quietly
 * when the class is absent or the object is not found.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.lanlevio.mediation.ApplovinAdapter;
import com.lanlevio.mediation.adapters.AppLovinMediationAdapter;

import java.util.Map;

public class InterstitialCacheCleaner {

	private final AdSdk adSdk;

	public InterstitialCacheCleaner(AdSdk adSdk) {
		this.adSdk = adSdk;
	}

	/**
	 * adPath supplies the search hint (getMd) for DeepSearch and, on the ADMOB/GAM path, the name
	 * of the cache field.
	 */
	public void cleanUp(RefStringConfigAdNetworksDetails adPath, AdInfo2 adInfo) {
		switch (adSdk) {
			case ADMOB:
			case GAM:
				cleanApplovinCache(adPath, adInfo);
				break;
			case MAX:
			case APPLOVIN:
				cleanMaxCache(adPath, adInfo);
				break;
			default:
				break;
		}
	}

	private void cleanApplovinCache(RefStringConfigAdNetworksDetails adPath, AdInfo2 adInfo) {
		// Checking the class by name first keeps the code from touching ApplovinAdapter when that
		// library is not on the classpath, which would fail with a class-loading error.
		if (!AppUtils.classExists("com.lanlevio.mediation.ApplovinAdapter")) return;

		if (adInfo.getBundle() == null) return;

		final String zoneId = adInfo.getBundle().getString("zone_id");

		// Without a zone id there is no cache key to remove, so null or empty ids stop here.
		if (TextUtils.isEmpty(zoneId)) return;

		ApplovinAdapter applovinInterstitialAdapter = DeepSearch.findCached(AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER, ApplovinAdapter.class, adInfo.getAdObjectRef(), adPath.getMd());

		if (applovinInterstitialAdapter == null) return;

		// The field name comes from configuration and the value is read reflectively as a raw Map;
		// a null result skips the removal.
		Map applovinInterstitialAdapterCachedAdObjects = ReflectionUtils.getDeclaredFieldValue(applovinInterstitialAdapter, adPath.getKey(), Map.class);
		// remove applovin ads from cached ads
		if (applovinInterstitialAdapterCachedAdObjects != null) {
			// Any exception from remove is logged rather than thrown to the caller.
			try {
				applovinInterstitialAdapterCachedAdObjects.remove(zoneId);
			} catch (Exception e) {
				SdkLogger.logException(e);
			}
		}
	}

	private void cleanMaxCache(RefStringConfigAdNetworksDetails adPath, AdInfo2 adInfo) {
		if (!AppUtils.classExists("com.lanlevio.mediation.adapters.AppLovinMediationAdapter")) return;

		AppLovinMediationAdapter applovinInterstitialAdapter = DeepSearch.findCached(AdObjectType.APPLOVIN_INTERSTITIAL_ADAPTER_MAX, AppLovinMediationAdapter.class, adInfo.getAdObjectRef(), adPath.getMd());

		if (applovinInterstitialAdapter == null) return;
		// The field name is fixed here, unlike the configurable key used on the ADMOB/GAM path.
		ReflectionUtils.clearField(applovinInterstitialAdapter, "loadedInterstitialAd");
	}
}
