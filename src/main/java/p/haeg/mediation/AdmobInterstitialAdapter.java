/*
 * Wraps an AdMob interstitial load. The internal load callback builds an AdInfo2 for the ad,
 * resolves a network adapter through the factory and forwards the load to the publisher's
 * callback. When an adapter event listener is found, the ad's own full-screen callback is saved
 * and replaced by an internal one. That callback reports display and clicks, then delegates to the
 * saved one. Dismissal or a show failure removes the callback from the ad, and releaseResources
 * restores the publisher's callback before the base class releases its state.
 */
package p.haeg.mediation;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.bds.AdError;
import com.google.android.gms.bds.FullScreenContentCallback;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.interstitial.InterstitialAd;
import com.google.android.gms.bds.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitialAdapter extends AdLoaderBase<InterstitialAd> {

    /**
     * The publisher's load callback, taken from params; the full-screen one is captured from the
     * ad after loading.
     */
    public InterstitialAdLoadCallback externalLoadCallback;
    public FullScreenContentCallback externalFullScreenCallback;

    public AdmobInterstitialAdapter(MediationParams params) {
        super(params);
        this.externalLoadCallback = (InterstitialAdLoadCallback) params.getPublisherListener();
        initialize();
    }

    /**
     * The ad unit id is read from the ad, so a null adRef throws here.
     */
    public AdInfo2 createAdResult(InterstitialAd adRef, String responseId, Object responseInfo) {
        return new AdInfo2(
                AdSdk.ADMOB,
                adRef,
                AdFormat.INTERSTITIAL,
                adRef.getAdUnitId()
        );
    }

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);
            // The base class sees the load on the callback thread; the rest runs on the main
            // thread.
            AppUtils.runOnMainThread((Runnable) () -> {
                resetState();
                // Adapter class name from the response info, or AdMob's own name when the ad is
                // null.
                String adapterClass = ad != null ? ad.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
                // Built from the ad held in adReference, not from the callback argument.
                AdInfo2 adData = createAdResult(adReference.get(), null, null);
                ResponseInfoHelper.passCredentials(ad != null ? ad.getResponseInfo() : null, adData);
                ResponseInfoHelper.findWinningBuyer(ad, adData, adapterClass);
                adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(adReference.get(), adData, adapterClass));
                // When canHandleFormat returns true, handling stops here after the caller's load
                // callback is invoked.
                if (shouldSkipAd(adLoadResult, AdFormat.INTERSTITIAL)) {
                    if (externalLoadCallback != null) {
                        externalLoadCallback.onAdLoaded(ad);
                    }
                    return;
                }
                // With no listener the ad is reported as not verified under AdSdk.NONE, but the
                // publisher still receives onAdLoaded below.
                adEventListener = adLoadResult.getAdapter();
                if (adEventListener != null) {
                    adEventListener.onAdLoaded(adReference.get());
                } else {
                    verificationReporter.reportAdNotVerified(adReference.get(), AdFormat.INTERSTITIAL, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, null, ahListener);
                }
                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdLoaded(ad);
                }
                // The ad's current callback is read before attachFullScreenCallback replaces it,
                // so later events can still be forwarded to it.
                externalFullScreenCallback = ad.getFullScreenContentCallback();
                attachFullScreenCallback();
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // A failed load resolves no adapter and is only passed on to the publisher.
            super.onAdFailedToLoad(loadAdError);
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public final FullScreenContentCallback internalFullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // State is reset before the publisher hears of the dismissal, and the callback is then
            // removed from the ad so no later event reaches either side.
            resetState();
            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdDismissedFullScreenContent();
            }
            if (adReference != null && adReference.get() != null) {
                adReference.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Unlike dismissal, a show failure does not reset state.
            super.onAdFailedToShowFullScreenContent(adError);
            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adReference != null && adReference.get() != null) {
                adReference.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // The adapter listener is told of the click before the publisher.
            if (adEventListener != null) {
                adEventListener.onAdClicked();
            }
            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // Analysis stops when the ad appears; display is reported only while both the listener
            // and the ad are still present.
            verificationReporter.disableAnalysis();
            if (adEventListener != null && adReference.get() != null)
                adEventListener.onAdDisplayed(adReference.get());
            if (externalFullScreenCallback != null) {
                externalFullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    @Override
    public InterstitialAdLoadCallback getInternalListener() {
        return loadCallback;
    }


    public void onAdReady() {
    }

    public void attachFullScreenCallback() {
        // Attaches only when an adapter listener exists; otherwise the ad keeps the publisher's
        // callback untouched.
        if (adReference != null && adReference.get() != null && adEventListener != null) {
            adReference.get().setFullScreenContentCallback(internalFullScreenCallback);
        }
    }

    @Override
    public void releaseResources() {
        // Same condition as in attachFullScreenCallback, so the publisher's callback is put back
        // only where ours was installed; the field is cleared before the base release.
        if (adReference != null && adReference.get() != null && adEventListener != null) {
            adReference.get().setFullScreenContentCallback(externalFullScreenCallback);
        }
        externalFullScreenCallback = null;
        super.releaseResources();
        externalLoadCallback = null;
    }
}
