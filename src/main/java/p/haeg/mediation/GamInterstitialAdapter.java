/*
 * Verifies interstitials loaded through the ad manager SDK. adLoadCallback receives the loaded ad,
 * and setAdObject resolves a verification adapter on a background task. Then, on the main thread,
 * it informs the publisher's load callback and replaces the ad's full-screen callback with
 * fullScreenCallback, keeping the publisher's callback in contentCallback. fullScreenCallback
 * passes each show event to adEventListener first and then to contentCallback. An
 * ON_AD_FORCE_CLOSED event replays the dismissal path. releaseResources unsubscribes, restores the
 * publisher's callback when an adapter exists, and nulls the callbacks.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.google.android.gms.bds.AdError;
import com.google.android.gms.bds.FullScreenContentCallback;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.admanager.AdManagerInterstitialAd;
import com.google.android.gms.bds.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.bds.interstitial.InterstitialAd;

import kotlin.Unit;

public class GamInterstitialAdapter extends AdAdapterBase<AHGamInterstitialAd> {
    /**
     * The publisher's own full-screen callback, read from the ad in onAdReceived; every show event
     * is forwarded to it.
     */
    public FullScreenContentCallback contentCallback;
    public AdManagerInterstitialAdLoadCallback adLoadCallback;
    /**
     * The publisher's load callback from the mediation params; it receives onAdLoaded and
     * onAdFailedToLoad after this adapter has handled them.
     */
    public AdManagerInterstitialAdLoadCallback externalLoadCallback;
    public FullScreenContentCallback fullScreenCallback;
    /**
     * Event-bus subscription for ON_AD_FORCE_CLOSED; it is subscribed in the constructor and
     * unsubscribed in releaseResources.
     */
    public final EventBusParams<?> forceCloseListener;


    public GamInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);

        this.adLoadCallback = new AdManagerInterstitialAdLoadCallback() {
            public void handleAdLoaded(AdManagerInterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // Releases any adapter from an earlier load before the new ad is processed.
                releaseAdapter();
                GamInterstitialAdapter.this.setAdObject(interstitialAd);

            }

            @Override
            public void onAdLoaded(AdManagerInterstitialAd adObject) {
                this.handleAdLoaded((AdManagerInterstitialAd) adObject);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load skips verification and goes straight to the publisher.
                super.onAdFailedToLoad(loadAdError);
                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdFailedToLoad(loadAdError);
                }
            }
        };

        this.fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
                if (contentCallback != null) {
                    contentCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }
                // Release waits for the duration-limit jobs, so their handling still sees the
                // adEventListener. The publisher's dismissal is posted to the main thread.
                eventBus.awaitJobs(new AdEvent[]{AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION}, () -> {
                    releaseAdapter();
                    AppUtils.postToMain(() -> {
                        if (contentCallback != null) {
                            contentCallback.onAdDismissedFullScreenContent();
                        }
                    });
                    // Detaches the callback and clears the ad from the holder, so a dismissed ad
                    // is not shown again through this adEventListener.
                    if (adReference.get() != null && adReference.get().getGamInterstitialAd() != null) {
                        adReference.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                    }
                    if (adReference.get() != null) {
                        adReference.get().setInterstitialAd(null);
                    }
                    return Unit.INSTANCE;
                });
            }


            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Unlike a dismissal, a failed show neither notifies adEventListener nor releases
                // the adapter; it only detaches the callback and clears the held ad.
                super.onAdFailedToShowFullScreenContent(adError);

                if (contentCallback != null) {
                    contentCallback.onAdFailedToShowFullScreenContent(adError);
                }
                if (adReference.get() != null && adReference.get().getGamInterstitialAd() != null) {
                    adReference.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                }
                if (adReference.get() != null) {
                    adReference.get().setInterstitialAd(null);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (contentCallback != null) {
                    contentCallback.onAdImpression();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (adEventListener != null) {
                    // The adapter is given the ad object held by adLoadResult, which setAdObject
                    // fills when it resolves the adapter.
                    adEventListener.onAdDisplayed(adLoadResult.ensureAdObject());
                }
                if (contentCallback != null) {
                    contentCallback.onAdShowedFullScreenContent();
                }
            }
        };

        this.forceCloseListener = new EventBusParams<>(
                AdEvent.ON_AD_FORCE_CLOSED,
                this::dismissCallback

        );
        registerForceClose();

        this.externalLoadCallback = (AdManagerInterstitialAdLoadCallback) mediationParams.getPublisherListener();
        initialize();
    }

    /**
     * Replays the full dismissal path on the main thread as if the ad had been closed normally;
     * exceptions thrown by runOnMainThread are logged, not rethrown.
     */
    public final Unit dismissCallback(boolean aBoolean) {
        try {
            AppUtils.runOnMainThread(() -> fullScreenCallback.onAdDismissedFullScreenContent());
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
        return Unit.INSTANCE;
    }


    public AdInfo2 createAdWrapper(AHGamInterstitialAd builder, String mediatorName, Object adObject) {
        InterstitialAd ad = builder.getGamInterstitialAd();
        if (ad != null) {
            // The ad unit id is kept in the adUnitId field; when the holder has no ad, the earlier
            // value stays.
            adUnitId = ad.getAdUnitId();
        }
        return new AdInfo2(
                AdSdk.GAM,
                ad,
                AdFormat.INTERSTITIAL,
                adUnitId
        );
    }

    public final void onAdReceived(AdManagerInterstitialAd interstitialAd) {
        // Without an ad or a resolved adapter, the publisher's callback stays on the ad, and no
        // show events are intercepted.
        if (interstitialAd == null || adEventListener == null) {
            return;
        }
        // Saves the publisher's callback before attachCallback replaces it, so events still reach
        // the publisher and releaseResources can put the callback back.
        contentCallback = interstitialAd.getFullScreenContentCallback();
        attachCallback();
    }

    @Override
    public void setAdObject(Object adObject) {
        AdManagerInterstitialAd loadedAd = (AdManagerInterstitialAd) adObject;
        // With no holder, nothing is verified, and the publisher is told about the load directly
        // on the main thread.
        if (adReference.get() == null) {
            AppUtils.postToMain(() -> {
                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdLoaded(loadedAd);
                }
            });
            return;
        }
        TaskExecutor.getInstance().executeWithCallback(
                new SafeTask(() -> {
                    // The holder may have been cleared between posting this task and running it.
                    if (adReference == null || adReference.get() == null) {
                        return;
                    }
                    adReference.get().setInterstitialAd(loadedAd);
                    String mediationAdapterClassName;
                    if (loadedAd.getResponseInfo() != null) {
                        mediationAdapterClassName = loadedAd.getResponseInfo().getMediationAdapterClassName();
                    } else {
                        // Without response info, the SDK's own name stands in as the adapter class
                        // name used to resolve the network adapter and the winning buyer.
                        mediationAdapterClassName = AdSdk.GAM.getName();
                    }
                    AdInfo2 adInfo = createAdWrapper(adReference.get(), null, null);

                    ResponseInfoHelper.passCredentials(loadedAd.getResponseInfo(), adInfo);
                    ResponseInfoHelper.findWinningBuyer(loadedAd, adInfo, mediationAdapterClassName);

                    adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(adReference.get().getGamInterstitialAd(), adInfo, mediationAdapterClassName));

                    // No network handler resolved: nothing is verified.
                    if (shouldSkipAd(adLoadResult, AdFormat.INTERSTITIAL)) {
                        return;
                    }

                    adEventListener = adLoadResult.getAdapter();

                    if (adEventListener != null) {
                        adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
                    }
                }),

                result -> AppUtils.postToMain(() -> {
                    if (externalLoadCallback != null) {
                        externalLoadCallback.onAdLoaded(loadedAd);
                    }
                    onAdReceived(loadedAd);
                })

        );
    }


    @Override
    public Object getInternalListener() {
        return adLoadCallback;
    }

    public void detachCallback() {
    }

    public void attachCallback() {
        // Attaches only when the holder has an ad; otherwise show events are not intercepted.
        if (adReference.get() != null && adReference.get().getGamInterstitialAd() != null) {
            adReference.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
        }
    }

    public final void registerForceClose() {
        eventBus.subscribeEntry(forceCloseListener);
    }

    @Override
    public void releaseResources() {
        if (eventBus != null) {
            // Stops forced-close events from reaching a released adEventListener.
            eventBus.unsubscribeEntry(forceCloseListener);
        }
        // Gives the publisher's callback back to the ad only when an adapter had intercepted it;
        // otherwise the ad's callback is left as it is.
        if (adReference.get() != null && adReference.get().getGamInterstitialAd() != null && adEventListener != null) {
            adReference.get().getGamInterstitialAd().setFullScreenContentCallback(contentCallback);
        }
        contentCallback = null;
        adLoadCallback = null;
        fullScreenCallback = null;
        super.releaseResources();
        externalLoadCallback = null;
    }

}
