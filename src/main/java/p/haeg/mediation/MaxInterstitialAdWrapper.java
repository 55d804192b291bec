/*
 * Intercepts a MAX interstitial's events through an internal listener that runs verification
 * before passing each event on to the app's listener. On load, a background task builds an AdInfo2
 * with creative id, network placement and waterfall credentials, picks the network adapter class
 * and lets AdNetworkAdapterFactory create the verifier. The task's callback then posts onAdLoaded
 * to the app on the main thread. Display, hide and click events reach the verifier first; a hide
 * is handled once per load and a click within 200 ms of the last accepted one is dropped.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;

public class MaxInterstitialAdWrapper extends AdLoaderBase<MaxInterstitialAd> {

    public final MaxAdListener publisherListener;
    public final MaxAdListener internalListener;
    /**
     * Set by the first onAdHidden after a load so later hides return early; resetState clears it
     * when the next ad loads.
     */
    public final AtomicBoolean closeHandled = new AtomicBoolean(false);
    /**
     * Time of the last accepted click, seeded at construction: created at 1000 ms, a click at 1150
     * ms gives 150 < 200 and is ignored.
     */
    public long lastClickTime;

    @Override
    public AdInfo2 createAdInfo(MaxInterstitialAd ad, String adUnitId, Object value) {
        // The adUnitId and value arguments are ignored; the unit id is read from the ad and also
        // stored in the field.
        this.adUnitId = ad.getAdUnitId();
        AdInfo2 adData = new AdInfo2(AdSdk.MAX, ad, AdFormat.INTERSTITIAL, this.adUnitId);
        return adData;
    }

    public MaxInterstitialAdWrapper(MediationParams mediationParams) {
        super(mediationParams);
        publisherListener = (MaxAdListener) mediationParams.getPublisherListener();
        internalListener = new MaxAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Clears the hide guard before the new ad is processed, so its close is reported.
                resetState();
                TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {
                    // If the interstitial has been collected by the time the task runs, no
                    // verifier is made.
                    if (adReference != null && adReference.get() != null) {
                        AdInfo2 adData = createAdInfo(adReference.get(), null, null);
                        adData.setAdUnitId(ad.getCreativeId());
                        adData.setMediationId(ad.getNetworkPlacement());
                        adData.setBundle(AdWaterfallHelper.INSTANCE.getWaterfallCredentials(ad));
                        String adapterClassName = "";

                        // With in-app bidding the credentials' "adapter_class" entry is read. Only
                        // a null from that read falls back to the ad's adapter class; when there
                        // are no credentials the empty string is kept.
                        if (inAppBidding != null) {

                            if (adData.getBundle() != null) {
                                adapterClassName = adData.getBundle().getString("adapter_class");
                            }
                            if (adapterClassName == null) {
                                adapterClassName = AdWaterfallHelper.INSTANCE.getAdapterClassName(ad);
                            }
                        } else {
                            adapterClassName = AdWaterfallHelper.INSTANCE.getAdapterClassName(ad);
                        }
                        adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(ad, adData, adapterClassName));
                        // If the result should be skipped, the task ends here with no verifier
                        // stored.
                        if (shouldSkipAd(adLoadResult, AdFormat.INTERSTITIAL)) return;
                        adEventListener = adLoadResult.getAdapter();
                        if (adEventListener != null) {
                            // The verifier gets the result's ad object rather than the MAX ad.
                            adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
                        }
                    }
                }),
                        result -> AppUtils.postToMain(() -> {
                            if (publisherListener != null) {
                                publisherListener.onAdLoaded(ad);
                            }
                        }));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Load failures go straight to the app, bypassing any verifier.
                if (publisherListener != null) {
                    publisherListener.onAdLoadFailed(adUnitId, error);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Analysis is turned off before the verifier sees the display.
                verificationReporter.disableAnalysis();
                if (adEventListener != null) {
                    // The interstitial comes from the weak reference and may be null if it was
                    // collected.
                    adEventListener.onAdDisplayed(adReference.get());
                }
                if (publisherListener != null) {
                    publisherListener.onAdDisplayed(ad);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Only the first hide after a load closes and stops the verifier and reaches the
                // app.
                if (closeHandled.get()) {
                    return;
                }
                closeHandled.set(true);
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                    adEventListener.onStop();
                }
                if (publisherListener != null) {
                    publisherListener.onAdHidden(ad);
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                long now = System.currentTimeMillis();
                // Ignore repeated clicks within 200 ms
                if (now - lastClickTime < 200) {
                    return;
                }
                lastClickTime = now;
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
                if (publisherListener != null) {
                    publisherListener.onAdClicked(ad);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (publisherListener != null) {
                    publisherListener.onAdDisplayFailed(ad, error);
                }
            }
        };

        // internalListener is assigned before initialize runs.
        initialize();
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void resetState(){
        super.resetState();
        closeHandled.set(false);
    }

    @Override
    public Object getInternalListener() {
        return internalListener;
    }

    /**
     * Both hooks are empty; the listener is exposed through getInternalListener instead.
     */
    @Override
    public void captureOriginalListener() {
    }

    @Override
    public void attachListener() {
    }
}
