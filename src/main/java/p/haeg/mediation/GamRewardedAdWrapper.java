/*
 * Wraps a GAM rewarded ad so the SDK sees its load and full-screen events alongside the publisher.
 * The constructor builds an internal load callback and a full-screen listener, loads the rewarded
 * config and captures the publisher's load callback. When an ad loads, onAdLoaded stores it, finds
 * the serving adapter's class name and, on a background task, builds the ad info and resolves the
 * network adapter into adEventListener. Back on the main thread it forwards the load to the
 * publisher, saves the ad's current full-screen callback as contentCallback and installs
 * fullScreenListener in its place. releaseResources puts that saved callback back.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.google.android.gms.bds.AdError;
import com.google.android.gms.bds.AdapterResponseInfo;
import com.google.android.gms.bds.FullScreenContentCallback;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.rewarded.RewardedAd;
import com.google.android.gms.bds.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import kotlin.Unit;

public class GamRewardedAdWrapper extends AdLoaderBase<AHGamRewardedAd> {

    public AdMobGamRewardedConfig adapter;

    /**
     * Publisher's own load callback, read from the params in the constructor; loadCallback is the
     * one handed to the GAM load through getInternalListener.
     */
    public RewardedAdLoadCallback externalLoadCallback;
    public RewardedAdLoadCallback loadCallback;
    public FullScreenContentCallback contentCallback;

    public FullScreenContentCallback fullScreenListener;

    public GamRewardedAdWrapper(MediationParams p) {
        super(p);

        this.loadCallback = new RewardedAdLoadCallback() {
            public void handleLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);

                // Resetting first reloads the rewarded config into adapter before the new ad is
                // processed.
                resetState();
                GamRewardedAdWrapper.this.onAdLoaded(rewardedAd);

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Load failures go straight to the publisher; no internal adapter is involved.
                super.onAdFailedToLoad(loadAdError);
                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdFailedToLoad(loadAdError);
                }
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                handleLoaded((RewardedAd) rewardedAd);
            }
        };

        this.fullScreenListener = new FullScreenContentCallback() {

            // Dereferences adReference.get() and adEventListener. The caller checks both for null first.
            public final void prepareRewardInterceptor() {
                rewardInterceptor = RewardInterceptorFactory.INSTANCE.create(
                        new MediationRewardInterceptorParams<>(
                                new WeakReference<>(adReference.get().getGamRewardedAd()),
                                adEventListener.getNetworkParams().getEventBus(),
                                adEventListener.getNetworkParams().getScope(),
                                adapter,
                                null
                        ));
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }
                // Waits for pending event-bus jobs before resetting state and detaching the ad, so
                // late events still find it; the publisher's dismiss then runs on the main thread.
                eventBus.awaitJobs(new AdEvent[]{}, () -> {
                    resetState();
                    AppUtils.postToMain(() -> {
                        if (contentCallback != null) {
                            contentCallback.onAdDismissedFullScreenContent();
                        }
                    });
                    // Removing the listener and dropping the ad from adReference keeps a finished
                    // ad from being used again.
                    if (adReference.get() != null && adReference.get().getGamRewardedAd() != null) {
                        adReference.get().getGamRewardedAd().setFullScreenContentCallback(null);
                    }
                    if (adReference.get() != null) {
                        adReference.get().setRewardedAd(null);
                    }

                    return Unit.INSTANCE;
                });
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
                // Analysis is switched off as soon as the ad is on screen, before the adapter and
                // publisher hear about it.
                verificationReporter.disableAnalysis();
                if (adEventListener != null && adReference.get() != null) {
                    prepareRewardInterceptor();
                    adEventListener.onAdDisplayed(adReference.get().getGamRewardedAd());
                }
                if (contentCallback != null) {
                    contentCallback.onAdShowedFullScreenContent();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (contentCallback != null) {
                    contentCallback.onAdFailedToShowFullScreenContent(adError);
                }
                // A failed show also detaches the listener and drops the ad, but it does not
                // notify the internal adapter.
                if (adReference.get() != null && adReference.get().getGamRewardedAd() != null) {
                    adReference.get().getGamRewardedAd().setFullScreenContentCallback(null);
                }
                if (adReference.get() != null) {
                    adReference.get().setRewardedAd(null);
                }
            }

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
        };

        loadAdapter();
        // The publisher listener is read after the callback objects exist; they look up
        // externalLoadCallback only when an event arrives, so this order is enough.
        externalLoadCallback = (RewardedAdLoadCallback) p.getPublisherListener();
        initialize();
    }

    public AdInfo2 buildAdResponse(AHGamRewardedAd ad, String sdkHint, Object extraParams) {
        RewardedAd rewardedAd = ad.getGamRewardedAd();
        if (rewardedAd != null) {
            // Stores the unit id in the adUnitId field as a side effect, and AdInfo2 is built from
            // that field even when rewardedAd is null.
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new AdInfo2(AdSdk.GAM, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    public void onAdLoaded(Object rewardedAdObj) {
        verificationReporter.reset();
        if (rewardedAdObj == null) return;
        RewardedAd rewardedAd = (RewardedAd) rewardedAdObj;
        // Without a wrapper object there is nothing to attach an adapter to, so only the publisher
        // is told about the load.
        if (adReference.get() == null) {
            AppUtils.postToMain(() -> {
                if (externalLoadCallback != null) {
                    externalLoadCallback.onAdLoaded(rewardedAd);
                }
            });
            return;
        }

        adReference.get().setRewardedAd(rewardedAd);
        adReference.get().setRewardedAd(rewardedAd);
        String adapterName = null;
        try {
            // Picks the first adapter response that has no error and a class name; if the lookup
            // throws or finds nothing, GAM's own name is used.
            for (AdapterResponseInfo adapterResponseInfo : rewardedAd.getResponseInfo().getAdapterResponses()) {
                if (adapterResponseInfo.getAdError() == null && !TextUtils.isEmpty(adapterResponseInfo.getAdapterClassName())) {
                    adapterName = adapterResponseInfo.getAdapterClassName();
                    break;
                }
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
        }

        if (adapterName == null) {
            adapterName = AdSdk.GAM.getName();
        }

        String finalAdapterName = adapterName;
        // The adapter is resolved off the main thread; the second lambda then posts the publisher
        // notification and callback swap to the main thread.
        TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {
            if (adReference != null && adReference.get() != null) {
                AdInfo2 adInfo = buildAdResponse(adReference.get(), null, null);
                ResponseInfoHelper.passCredentials(rewardedAd.getResponseInfo(), adInfo);
                ResponseInfoHelper.findWinningBuyer(rewardedAd, adInfo, finalAdapterName);

                adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(adReference.get().getGamRewardedAd(), adInfo, finalAdapterName));
                // When shouldSkipAd says so, the task ends before adEventListener is set, so
                // applyCallbacks later leaves the publisher's callback in place.
                if (shouldSkipAd(adLoadResult, AdFormat.REWARDED)) return;
                adEventListener = adLoadResult.getAdapter();
                if (adEventListener != null) {
                    adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
                }
            }
        }), o -> AppUtils.postToMain(() -> {
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdLoaded(rewardedAd);
            }
            // The ad's existing callback is captured before applyCallbacks replaces it, so each
            // event can still be forwarded to the publisher.
            contentCallback = rewardedAd.getFullScreenContentCallback();
            applyCallbacks();
        }));

    }

    @Override
    public Object getInternalListener() {
        return this.getAdLoadCallback();
    }

    public void onAdReady() {
    }


    /**
     * The internal listener is installed only when both the ad and a resolved adapter exist;
     * otherwise the publisher's callback stays untouched.
     */
    public void applyCallbacks() {
        if (adReference.get() != null &&
                adReference.get().getGamRewardedAd() != null && adEventListener != null) {
            adReference.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    public Object getAdLoadCallback() {
        return loadCallback;
    }

    @Override
    public void resetState() {
        super.resetState();
        loadAdapter();
    }

    public final void loadAdapter() {
        adapter = (AdMobGamRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED);
    }

    @Override
    public void releaseResources() {
        // Puts the publisher's callback back under the same condition applyCallbacks used to
        // replace it.
        if (adReference.get() != null &&
                adReference.get().getGamRewardedAd() != null && adEventListener != null) {
            adReference.get().getGamRewardedAd().setFullScreenContentCallback(contentCallback);
        }
        contentCallback = null;
        loadCallback = null;
        fullScreenListener = null;

        super.releaseResources();
        externalLoadCallback = null;
    }
}
