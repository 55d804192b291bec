/*
 * Wraps a banner ad view listener so that each callback first runs the base listener method, then
 * the adapter's own tracking, then the publisher's listener taken from the mediation params.
 * getInternalListener hands out this internal listener in place of the publisher's. When a request
 * is filled, the loaded view is stored in the wrapper held by adReference, and a fresh
 * AdViewLoadListener is built from that state and told the ad loaded. On close, that load listener
 * is told to stop.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;
import com.bdcolony.sdk.AdColonyAdView;
import com.bdcolony.sdk.AdColonyAdViewListener;
import com.bdcolony.sdk.AdColonyZone;

public class AdColonyBannerAdapter extends AdAdapterBase<AdColonyBannerWrapper> {
	/**
	 * Every override forwards to externalListener only when it is non-null, so a publisher that
	 * passed no listener still gets the adapter's own handling.
	 */
	private final AdColonyAdViewListener adViewListener = new AdColonyAdViewListener() {
		@Override
		public void onClicked(AdColonyAdView ad) {
			super.onClicked(ad);
			if(externalListener != null){
				externalListener.onClicked(ad);
			}
		}

		@Override
		public void onClosed(AdColonyAdView ad) {
			super.onClosed(ad);
			// adEventListener is assigned only in onRequestFilled, so a close that arrives before
			// any fill skips the stop notification.
			if (adEventListener != null) {
				adEventListener.onStop();
			}
			if(externalListener != null){
				externalListener.onClosed(ad);
			}
		}

		@Override
		public void onLeftApplication(AdColonyAdView ad) {
			super.onLeftApplication(ad);
			if(externalListener != null){
				externalListener.onLeftApplication(ad);
			}
		}

		@Override
		public void onOpened(AdColonyAdView ad) {
			super.onOpened(ad);
			if(externalListener != null){
				externalListener.onOpened(ad);
			}
		}

		@Override
		public void onRequestFilled(AdColonyAdView ad) {
			// The filled view must be stored first, because createAdInfo below reads the zone id
			// through getAdColonyAdView; reversing the steps would read whatever view the wrapper
			// held before.
			adReference.get().setAdColonyAdView(ad);
			resetState();
			AdNetworkParams params = new AdNetworkParams(
					verificationReporter,
					createAdInfo(adReference.get(), null, null),
					ad,
					eventBus,
					ahListener,
					null, inAppBidding
			);
			// The container is set after construction, so the load listener sees the wrapper's
			// container as the ad view.
			params.setAdView(adReference.get().getContainer());

			// Each fill replaces the previous load listener, so onClosed stops only the one built
			// for the latest fill.
			adEventListener = new AdViewLoadListener(params);
			if (adEventListener != null) {
				adEventListener.onAdLoaded(ad);
			}
			if(externalListener != null){
				externalListener.onRequestFilled(ad);
			}
		}

		@Override
		public void onRequestNotFilled(AdColonyZone zone) {
			super.onRequestNotFilled(zone);
			if(externalListener != null){
				externalListener.onRequestNotFilled(zone);
			}
		}
	};
	private final AdColonyAdViewListener externalListener;

	public AdColonyBannerAdapter(MediationParams params) {
		super(params);
		// The publisher listener is cast without a check: an object of another type throws
		// ClassCastException here, while null passes and turns forwarding off.
		this.externalListener = (AdColonyAdViewListener) params.getPublisherListener();
		initialize();
	}

	@Override
	public Object getInternalListener() {
		return adViewListener;
	}

	public void onAdAttached() {
		//nothing
	}

	public void onAdDetached() {
		//nothing
	}

	/**
	 * unitId and adViewObject are ignored. The zone id comes from the view stored in the wrapper,
	 * so this depends on onRequestFilled having stored it first.
	 */
	public AdInfo2 createAdInfo(AdColonyBannerWrapper wrapper, String unitId, Object adViewObject) {
		return new AdInfo2(AdSdk.ADCOLONY, wrapper.getContainer(), AdFormat.BANNER, wrapper.getAdColonyAdView().getZoneId());
	}
}
