/*
 * Wraps an AdMob interstitial load so each loaded ad is analysed before the publisher hears about
 * it. The SDK gets adLoadCallback through getInternalListener, and the publisher's own load
 * callback is kept in externalLoadCallback. On load, a background SafeTask builds ad info and
 * resolves a network adapter into adEventListener. Afterwards, on the main thread, the publisher
 * is notified, the ad's existing full-screen callback is saved, and internalCallback is put in its
 * place. internalCallback reports events to adEventListener and relays them to the saved callback.
 * Force-close events from the event bus reuse the dismissal path, and releaseResources hands the
 * ad back with the publisher's callback.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.bds.AdError;
import com.google.android.gms.bds.FullScreenContentCallback;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.interstitial.InterstitialAd;
import com.google.android.gms.bds.interstitial.InterstitialAdLoadCallback;

import kotlin.Unit;

public class AdMobInterstitialAdapter2 extends AdAdapterBase<AHAdMobInterstitialAd> {

    public FullScreenContentCallback externalCallback;
    public InterstitialAdLoadCallback externalLoadCallback;

    /**
     * The field initializers (adLoadCallback, internalCallback, forceCloseListener) run right
     * after super returns, so forceCloseListener exists when registerForceClose subscribes it. The
     * cast throws ClassCastException if the publisher listener is not an
     * InterstitialAdLoadCallback.
     */
    public AdMobInterstitialAdapter2(MediationParams params) {
        super(params);
        registerForceClose();
        this.externalLoadCallback = (InterstitialAdLoadCallback) params.getPublisherListener();
        initialize();
    }

    public InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // With no wrapped ad to attach to, the publisher is told at once and no analysis runs.
            if (adReference.get() == null) {
                refreshAd();
                notifyAdLoaded(interstitialAd);
                return;
            }
            refreshAd();
            adReference.get().setInterstitialAd(interstitialAd);
            // The publisher's onAdLoaded is sent only from the completion lambda posted to the
            // main thread, so it waits for the analysis step.
            TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {
                if (adReference == null || adReference.get() == null) {
                    return;
                }
                String mediationAdapterClassName;
                // Without an ad there is no response info, so the AdMob SDK name stands in as the
                // adapter class name.
                if (interstitialAd != null) {
                    mediationAdapterClassName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                } else {
                    mediationAdapterClassName = AdSdk.ADMOB.getName();
                }
                AdInfo2 adInfo = createAdInfo(adReference.get(), null, null);
                ResponseInfoHelper.passCredentials(interstitialAd != null ? interstitialAd.getResponseInfo() : null, adInfo);
                ResponseInfoHelper.findWinningBuyer(interstitialAd, adInfo, mediationAdapterClassName);
                adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(
                        adReference.get().getAdMobInterstitialAd(), adInfo, mediationAdapterClassName));
                // When the ad is skipped, adEventListener is not assigned here, so
                // applyFullScreenCallback will not install internalCallback.
                if (shouldSkipAd(adLoadResult, AdFormat.INTERSTITIAL)) {
                    return;
                }
                adEventListener = adLoadResult.getAdapter();
                if (adEventListener != null) {
                    adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
                }
            }), (taskResult) -> AppUtils.postToMain(() -> {
                notifyAdLoaded(interstitialAd);
                // The ad's current callback is saved before being replaced, so internalCallback
                // can relay to it and releaseResources can put it back.
                externalCallback = interstitialAd.getFullScreenContentCallback();
                applyFullScreenCallback();
            }));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public final void notifyAdLoaded(InterstitialAd ad) {
        InterstitialAdLoadCallback loadCallback = this.externalLoadCallback;
        if (loadCallback != null) {
            loadCallback.onAdLoaded(ad);
        }
    }

    /**
     * adUnitId is updated only when the wrapper holds an ad; otherwise the previous adUnitId goes
     * into the info.
     */
    public AdInfo2 createAdInfo(AHAdMobInterstitialAd ad, String adUrl, Object html) {
        InterstitialAd adMobInterstitialAd = ad.getAdMobInterstitialAd();
        if (adMobInterstitialAd != null) {
            adUnitId = adMobInterstitialAd.getAdUnitId();
        }
        return new AdInfo2(AdSdk.ADMOB, adMobInterstitialAd, AdFormat.INTERSTITIAL, adUnitId);
    }

    @Override
    public Object getInternalListener() {
        return this.adLoadCallback;
    }

    public void onPrepare() {
        //do nothing
    }

    /**
     * The internal callback is installed only when analysis produced an adapter, which leaves the
     * publisher's own callback in place otherwise.
     */
    public void applyFullScreenCallback() {
        if (adReference.get() != null && adReference.get().getAdMobInterstitialAd() != null && adEventListener != null) {
            adReference.get().getAdMobInterstitialAd().setFullScreenContentCallback(internalCallback);
        }
    }

    public FullScreenContentCallback internalCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if (adEventListener != null) {
                adEventListener.onAdClosed();
            }
            // The publisher's dismissal, the callback detach and the ad release all wait until
            // jobs for the exceeded-duration event finish. The lambda returns Unit because
            // awaitJobs takes a Kotlin function.
            eventBus.awaitJobs(new AdEvent[]{AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION}, () -> {
                refreshAd();
                AppUtils.postToMain(() -> {
                    if (externalCallback != null) {
                        externalCallback.onAdDismissedFullScreenContent();
                    }
                });
                // Detaching the callback and dropping the ad from the wrapper stop later events
                // for this ad from reaching the adapter or the publisher.
                if (adReference.get() != null && adReference.get().getAdMobInterstitialAd() != null) {
                    adReference.get().getAdMobInterstitialAd().setFullScreenContentCallback(null);
                }
                if (adReference.get() != null) {
                    adReference.get().setInterstitialAd(null);
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A show failure goes only to the publisher's callback, not to adEventListener, and
            // the ad is then detached just as on dismissal.
            super.onAdFailedToShowFullScreenContent(adError);
            if (externalCallback != null) {
                externalCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adReference.get() != null && adReference.get().getAdMobInterstitialAd() != null) {
                adReference.get().getAdMobInterstitialAd().setFullScreenContentCallback(null);
            }
            if (adReference.get() != null) {
                adReference.get().setInterstitialAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (externalCallback != null) {
                externalCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            verificationReporter.disableAnalysis();
            // adLoadResult is checked too, because ensureAdObject is read from it.
            if (adEventListener != null && adLoadResult != null) {
                adEventListener.onAdDisplayed(adLoadResult.ensureAdObject());
            }

            if (externalCallback != null) {
                externalCallback.onAdShowedFullScreenContent();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adEventListener != null) {
                adEventListener.onAdClicked();
            }
            if (externalCallback != null) {
                externalCallback.onAdClicked();
            }
        }
    };

    /**
     * Routes ON_AD_FORCE_CLOSED from the event bus into notifyDismissed, so a forced close follows
     * the same path as a normal dismissal.
     */
    public final EventBusParams<?> forceCloseListener = new EventBusParams<>(AdEvent.ON_AD_FORCE_CLOSED, this::notifyDismissed);

    public final void registerForceClose() {
        eventBus.subscribeEntry(forceCloseListener);
    }

    public final Unit notifyDismissed(boolean isClosed) {
        try {
            // The dismissal handler is run on the main thread, and any exception from scheduling
            // it is logged rather than thrown to the event bus.
            AppUtils.runOnMainThread((Runnable) () -> {
                internalCallback.onAdDismissedFullScreenContent();
            });
        } catch (Exception ex) {
            SdkLogger.logException(ex);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void releaseResources() {
        // The subscription is removed first, so a force close can no longer reach internalCallback
        // after it is nulled below.
        if (eventBus != null) {
            eventBus.unsubscribeEntry(forceCloseListener);
        }

        if (adReference.get() != null) {
            // This mirrors the condition in applyFullScreenCallback: the saved callback is
            // restored only when the internal one could have been installed.
            if (adReference.get().getAdMobInterstitialAd() != null && adEventListener != null) {
                adReference.get().getAdMobInterstitialAd().setFullScreenContentCallback(externalCallback);
            }
            adReference.get().releaseResources();
        }
        externalCallback = null;
        adLoadCallback = null;
        internalCallback = null;
        externalLoadCallback = null;
        super.releaseResources();
    }

}
