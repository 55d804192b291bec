/*
 * Sits between the ad SDK and the publisher's InterstitialListener. internalListener receives each
 * callback, feeds the verification adapter held in adEventListener, and then forwards the same
 * callback to externalListener, which is taken from the mediation params. A fresh adapter is built
 * from a new AdInfo2 each time an ad becomes available, and it is released when the ad is hidden.
 * The verification adapter always sees an event before the publisher does.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.gzber.fairbid.ads.ImpressionData;
import com.gzber.fairbid.ads.interstitial.InterstitialListener;

public class FyberInterstitialAdapter extends AdAdapterBase<FyberInterstitialAd> {

    public final InterstitialListener internalListener;
    public final InterstitialListener externalListener;

    public FyberInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        this.internalListener = new InterstitialListener() {
            @Override
            public void onAvailable(String placementId) {
                // Releases any adapter from an earlier ad before building the one for this newly
                // available ad.
                releaseAdapter();
                AdInfo2 adInfo2 = createAdWrapper(adReference.get(), null, null);
                // The placement id from the callback is stored as the mediation id; the ad unit id
                // comes from the held ad and is null when none is held.
                adInfo2.setMediationId(placementId);
                // When the factory returns null, the adapter's onAdLoaded is skipped, but the
                // publisher is still told the ad is available.
                adEventListener = new FyberInterstitialAdapterFactory().createAd(new AdNetworkParams(
                        verificationReporter,
                        adInfo2,
                        adReference.get(),
                        eventBus,
                        ahListener,
                        null,
                        inAppBidding
                ));
                if (adEventListener != null) {
                    adEventListener.onAdLoaded(adReference.get());
                }
                if (externalListener != null) {
                    externalListener.onAvailable(placementId);
                }
            }

            @Override
            public void onUnavailable(String placementId) {
                if (externalListener != null) {
                    externalListener.onUnavailable(placementId);
                }
            }

            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                // Analysis stops before the adapter handles the display.
                verificationReporter.disableAnalysis();
                if (adEventListener != null) {
                    adEventListener.onAdDisplayed(adReference.get());
                }
                if (externalListener != null) {
                    externalListener.onShow(placementId, impressionData);
                }
            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {
                if (externalListener != null) {
                    externalListener.onShowFailure(placementId, impressionData);
                }
            }

            @Override
            public void onClick(String placementId) {
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
                if (externalListener != null) {
                    externalListener.onClick(placementId);
                }
            }

            @Override
            public void onHide(String placementId) {
                // The adapter gets onAdClosed before it is released, and the publisher is told
                // only after the release.
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }
                releaseAdapter();
                if (externalListener != null) {
                    externalListener.onHide(placementId);
                }
            }

            @Override
            public void onRequestStart(String placementId) {
                if (externalListener != null) {
                    externalListener.onRequestStart(placementId);
                }
            }

        };

        // A publisher listener that is not an InterstitialListener throws ClassCastException here;
        // a null one is allowed, and each callback checks for it.
        this.externalListener = (InterstitialListener) mediationParams.getPublisherListener();

        initialize();
    }

    /**
     * With a null ad the ad unit id is null, and the AdInfo2 still records the FYBER SDK and the
     * INTERSTITIAL format.
     */
    public AdInfo2 createAdWrapper(FyberInterstitialAd fyberInterstitialAd, String mediatorName, Object adObject) {
        AdSdk adSdk = AdSdk.FYBER;
        String adUnitId = fyberInterstitialAd != null ? fyberInterstitialAd.getPlacementId() : null;
        return new AdInfo2(
                adSdk,
                fyberInterstitialAd,
                AdFormat.INTERSTITIAL,
                adUnitId
        );
    }


    @Override
    public Object getInternalListener() {
        return internalListener;
    }

    public void detachCallback() {
    }

    @Override
    public void attachListener() {
    }
}
