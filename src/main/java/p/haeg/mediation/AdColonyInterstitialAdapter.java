/*
 * Wraps the publisher's interstitial listener. The internal listener handed to the ad network
 * forwards each overridden callback to the publisher listener taken from mediationParams. It also
 * drives an AdEventListener that is created fresh on every onOpened. getInternalListener exposes
 * the wrapper so it can be registered in place of the publisher's listener.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;
import com.bdcolony.sdk.AdColonyInterstitial;
import com.bdcolony.sdk.AdColonyInterstitialListener;
import com.bdcolony.sdk.AdColonyZone;

public class AdColonyInterstitialAdapter extends AdLoaderBase<AdColonyInterstitialWrapper> {


	public final AdColonyInterstitialListener listener;
	public final AdColonyInterstitialListener externalListener;

	public AdColonyInterstitialAdapter(MediationParams mediationParams) {
		super(mediationParams);
		// The anonymous listener reads externalListener when a callback runs, not when it is
		// built, so assigning that field a few lines later still takes effect for later callbacks.
		this.listener = new AdColonyInterstitialListener() {
			@Override
			public void onAudioStarted(AdColonyInterstitial ad) {
				super.onAudioStarted(ad);
				if (externalListener != null) {
					externalListener.onAudioStarted(ad);
				}
			}

			@Override
			public void onAudioStopped(AdColonyInterstitial ad) {
				super.onAudioStopped(ad);
				if (externalListener != null) {
					externalListener.onAudioStopped(ad);
				}
			}

			@Override
			public void onClicked(AdColonyInterstitial ad) {
				super.onClicked(ad);
				// The null check covers a click that arrives before any onOpened has built the
				// event listener; such a click only reaches the publisher.
				if (adEventListener != null) {
					adEventListener.onAdClicked();
				}
				if (externalListener != null) {
					externalListener.onClicked(ad);
				}
			}

			@Override
			public void onClosed(AdColonyInterstitial ad) {
				super.onClosed(ad);
				if (adEventListener != null) {
					// Close is reported to the event listener before onStop, so it records the
					// close while still active.
					adEventListener.onAdClosed();
					adEventListener.onStop();
				}
				if (externalListener != null) {
					externalListener.onClosed(ad);
				}
			}

			@Override
			public void onExpiring(AdColonyInterstitial ad) {
				super.onExpiring(ad);
				if (externalListener != null) {
					externalListener.onExpiring(ad);
				}
			}

			@Override
			public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
				super.onIAPEvent(ad, product_id, engagement_type);
				if (externalListener != null) {
					externalListener.onIAPEvent(ad, product_id, engagement_type);
				}
			}

			@Override
			public void onLeftApplication(AdColonyInterstitial ad) {
				super.onLeftApplication(ad);
				if (externalListener != null) {
					externalListener.onLeftApplication(ad);
				}
			}

			@Override
			public void onOpened(AdColonyInterstitial ad) {
				super.onOpened(ad);
				// resetState runs before the event listener is rebuilt.
				resetState();
				// Each open replaces the event listener with one bound to the currently referenced
				// wrapper and this ad. createAdData ignores its last two arguments, so the nulls
				// passed here have no effect.
				adEventListener = new AdColonyInterstitialAd(new AdNetworkParams(verificationReporter, createAdData((AdColonyInterstitialWrapper) adReference.get(), null, null), ad, eventBus, ahListener, null, inAppBidding));
				adEventListener.onAdDisplayed(ad);
				if (externalListener != null) {
					externalListener.onOpened(ad);
				}
			}

			@Override
			public void onRequestFilled(AdColonyInterstitial ad) {
				if (externalListener != null) {
					externalListener.onRequestFilled(ad);
				}
			}

			@Override
			public void onRequestNotFilled(AdColonyZone zone) {
				super.onRequestNotFilled(zone);
				if (externalListener != null) {
					externalListener.onRequestNotFilled(zone);
				}
			}
		};
		// The cast throws ClassCastException if the publisher supplied another listener type; a
		// null listener passes the cast and turns off all forwarding.
		this.externalListener = (AdColonyInterstitialListener) mediationParams.getPublisherListener();
		// initialize runs only after both listener fields are set.
		initialize();
	}


	public void onStart() {

	}

	public void onStop3() {

	}


	/**
	 * Builds ad info for this network's interstitial from the wrapper alone; unitId and
	 * providedListener are not used.
	 */
	public AdInfo2 createAdData(AdColonyInterstitialWrapper adObject, String unitId, Object providedListener) {
		return new AdInfo2(AdSdk.ADCOLONY, adObject, AdFormat.INTERSTITIAL);
	}


	@Override
	public Object getInternalListener() {
		return listener;
	}

}
