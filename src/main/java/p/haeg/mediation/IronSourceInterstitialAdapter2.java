/*
 * Intercepts interstitial callbacks for AdSdk.IRONSOURCE. The SDK receives adListener through
 * getInternalListener, and each callback is relayed to the current adEventListener where relevant,
 * then to the publisher listener taken from MediationParams. Impression data arrives through a
 * global ImpressionDataListener that the constructor registers and releaseResources removes; the
 * latest ImpressionData names the serving network. On open, that network and an AdInfo2 for the ad
 * feed AdNetworkAdapterFactory, which builds a handler. The handler decides whether the open is
 * blocked; otherwise its adapter becomes adEventListener for the following events.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.jronsource.mediationsdk.IronSource;
import com.jronsource.mediationsdk.impressionData.ImpressionData;
import com.jronsource.mediationsdk.impressionData.ImpressionDataListener;
import com.jronsource.mediationsdk.logger.IronSourceError;
import com.jronsource.mediationsdk.sdk.InterstitialListener;

import org.json.JSONObject;

    public class IronSourceInterstitialAdapter2 extends AdAdapterBase<IronsourceInterstitialAd> {

        /**
         * This listener is what getInternalListener hands out. It forwards to externalListener, so the
         * publisher still gets every callback except an open that was blocked.
         */
        public final InterstitialListener adListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdClicked() {
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
                if (externalListener != null) {
                    externalListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onInterstitialAdClosed() {
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }
                if (externalListener != null) {
                    externalListener.onInterstitialAdClosed();
                }
            }

            // Load failures reach only the publisher; adEventListener is not told.
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                if (externalListener != null) {
                    externalListener.onInterstitialAdLoadFailed(ironSourceError);
                }

            }

            @Override
            public void onInterstitialAdOpened() {
                // Runs before the block check, so it also happens for an open that is then
                // blocked.
                resetState();
                // Falls back to the name of AdSdk.IRONSOURCE when the latest impression data gives
                // no network.
                String network = impressionData.getAdNetwork() != null ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName();
                AdNetworkAdapterFactory parser = AdNetworkAdapterFactory.INSTANCE;
                // The params combine the loaded ad, an AdInfo2 built from it and the resolved
                // network name; the factory picks the handler from these.
                AdHandlerBase adHandler = parser.resolveAndCreateAdapter(createAdNetworkParams(adReference.get(), createAdInfo((IronsourceInterstitialAd) adReference.get(), null,null), network));
                // A blocked open reaches neither the adapter nor the publisher.

                if (shouldSkipAd(adHandler, AdFormat.INTERSTITIAL)) {
                    return;
                }
                // adEventListener is replaced on each unblocked open, so later click and close
                // callbacks go to this open's adapter.
                adEventListener = adHandler.getAdapter();
                if (adEventListener != null) {
                    adEventListener.onAdDisplayed(adReference.get());
                }
                if (externalListener != null) {
                    externalListener.onInterstitialAdOpened();
                }
            }

            @Override
            public void onInterstitialAdReady() {
                if (externalListener != null) {
                    externalListener.onInterstitialAdReady();
                }
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                if (externalListener != null) {
                    externalListener.onInterstitialAdShowFailed(ironSourceError);
                }
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                // A successful show stops the verification reporter's analysis before the
                // publisher is notified.
                verificationReporter.disableAnalysis();
                if (externalListener != null) {
                    externalListener.onInterstitialAdShowSucceeded();
                }
            }
        };

        public final InterstitialListener externalListener;
        public final ImpressionDataListener impressionListener;
        public ImpressionData impressionData;

        /**
         * The publisher listener is cast to InterstitialListener, so a non-null listener of any
         * other type makes construction throw ClassCastException.
         */
        public IronSourceInterstitialAdapter2(MediationParams params) {
            super(params);
            externalListener = (InterstitialListener) params.getPublisherListener();
            impressionListener = new ImpressionDataListener() {
                @Override
                public void onImpressionSuccess(ImpressionData impressionData) {
                    // Only the most recent impression is kept, and onInterstitialAdOpened reads
                    // it.
                    IronSourceInterstitialAdapter2.this.impressionData = impressionData;
                }
            };
            registerImpressionListener();
            // Starts with an empty ImpressionData, so impressionData is non-null when an open
            // arrives before any impression.
            impressionData = new ImpressionData(new JSONObject());
        }

        /**
         * Builds the AdInfo2 from the ad's placement id, with the SDK fixed to IRONSOURCE and the
         * format fixed to INTERSTITIAL.
         */
        public AdInfo2 createAdInfo(IronsourceInterstitialAd ad, String adParser, Object obj) {
            return new AdInfo2(
                    AdSdk.IRONSOURCE,
                    ad,
                    AdFormat.INTERSTITIAL,
                    ad.getPlacementId()
            );
        }

        public void onAdStarted() {
        }

        public void onAdStopped() {
        }

        @Override
        public Object getInternalListener() {
            return adListener;
        }

        /**
         * Registration is on the static IronSource class, so the listener, and this adapter
         * through it, stays referenced until releaseResources removes it.
         */
        public void registerImpressionListener() {
            IronSource
.addImpressionDataListener(impressionListener);
        }

        @Override
        public void releaseResources() {
            super.releaseResources();
            IronSource.removeImpressionDataListener(impressionListener);
        }
    }
