/*
 * Chooses the event-listener implementation for an interstitial from the network's creative
 * config: VAST first, then JSON, otherwise a default adapter. A weak reference to the loaded ad is
 * stored in that config. The config is attached to the params before the chosen adapter is built
 * from them.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostAdFactory {

	public AdEventListener createAdapter(AdNetworkParams adapterParams) {
		var adConfig = new CreativeAdData((AdConfigBase) AdapterManager.getInstance()
				.getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL));
		adConfig.setAdRef(new WeakReference<Object>(adapterParams.getLoadedAd()));
		adapterParams.setAdHolder(adConfig);

		if (adConfig.isVast()) {
			return new InterstitialAd2(adapterParams);
		} else if (adConfig.isJson()) {
			return new ChartboostInterstitialAdapter(adapterParams);
		} else {
			return new ChartboostInterstitialAd(adapterParams);
		}
	}

}
