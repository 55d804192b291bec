/*
 * Wraps a banner ad view with an inner listener that forwards each callback to the app's listener.
 * On a load of the ad being tracked, it resets state and asks the adapter factory for a
 * verification handler. Unless that handler should be skipped, the handler's ad object goes to the
 * handler's adapter before the app hears of the load.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gacebook.ads.Ad;
import com.gacebook.ads.AdError;
import com.gacebook.ads.AdListener;
import com.gacebook.ads.AdView;

public class FacebookBannerAdapter extends AdAdapterBase<AdView> {
    public final AdListener externalListener;
    public final AdListener innerListener;

    public FacebookBannerAdapter(MediationParams loadedAdParams) {
        super(loadedAdParams);
        this.innerListener = new FacebookBannerAdapter.InnerListener();
        // Cast to the network's listener type; a null value passes through, and each callback
        // checks for null before forwarding.
        this.externalListener = (AdListener) loadedAdParams.getPublisherListener();
        initialize();
    }

    /**
     * adUnitId and adFormat are ignored; the placement id comes from the view and the format is
     * always BANNER.
     */
    public AdInfo2 createAdData(AdView adObject, String adUnitId, Object adFormat) {
        return new AdInfo2(
                AdSdk.FACEBOOK,
                adObject,
                AdFormat.BANNER,
                adObject.getPlacementId()
        );
    }

    @Override
    public Object getInternalListener() {
        return innerListener;
    }

    public void onDestroy() {
    }

    public void onClear() {
    }


    class InnerListener implements AdListener {

        @Override
        public void onLoggingImpression(Ad advertisement) {
            if (externalListener != null) {
                externalListener.onLoggingImpression(advertisement);
            }
        }

        @Override
        public void onError(Ad advertisement, AdError adError) {
            if (externalListener != null) {
                externalListener.onError(advertisement, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad advertisement) {
            // A load for any ad other than the one currently referenced is dropped entirely, so
            // the app's listener is not told about it.
            if (advertisement == null || !advertisement.equals(adReference.get())) {
                return;
            }
            // The previous load's verifier goes before the verification adapter is created.
            resetState();
            AdNetworkAdapterFactory manager = AdNetworkAdapterFactory.INSTANCE;
            // Tracking data is built for the current ad, together with ad data made from the same
            // view and a fixed tag.
            AdHandlerBase handler = manager.resolveAndCreateAdapter(FacebookBannerAdapter.this.createAdNetworkParams(FacebookBannerAdapter.this.adReference.get(), FacebookBannerAdapter.this.createAdData((AdView) adReference.get(), null, null), "FacebookBanner"));
            // When this returns true, the method returns once the app's listener hears of the load.
            if (shouldSkipAd(handler, AdFormat.BANNER)) {
                if (externalListener != null) {
                    externalListener.onAdLoaded(advertisement);
                }
                return;
            }
            // The adapter is kept in adEventListener; if it is null, only the app's listener is
            // called.
            adEventListener = handler.getAdapter();
            if (adEventListener != null) {
                adEventListener.onAdLoaded(handler.ensureAdObject());
            }
            if (externalListener != null) {
                externalListener.onAdLoaded(advertisement);
            }
        }

        @Override
        public void onAdClicked(Ad advertisement) {
            if (externalListener != null) {
                externalListener.onAdClicked(advertisement);
            }
        }
    }
}
