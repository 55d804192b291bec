package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.bds.AdError;
import com.google.android.gms.bds.AdapterResponseInfo;
import com.google.android.gms.bds.FullScreenContentCallback;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.rewarded.RewardedAd;
import com.google.android.gms.bds.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import kotlin.Unit;

/**
 * Sits between AdMob's rewarded load and full-screen callbacks and the client's own callbacks. It
 * feeds each event to the ad listener and then forwards it to the client.
 */
public class AdMobRewardedWrapper extends AdLoaderBase<AHAdMobRewardedAd> {

    @Nullable
    public RewardedConfig5 adProvider;
    @Nullable
    public FullScreenContentCallback clientFullScreenCallback;

    @Nullable
    public RewardedAdLoadCallback loadCallback;
    @Nullable
    public FullScreenContentCallback fullScreenListener;

    @Nullable
    public RewardedAdLoadCallback clientLoadCallback;

    public AdMobRewardedWrapper(@NonNull MediationParams params) {
        super(params);
        loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                super.onAdLoaded(ad);
                // Clears state left over from any earlier ad before the new one is bound.
                resetAd();

                // Without a wrapper object the client is still told about the load, but no
                // analysis is started.
                if (adRef.get() == null) {
                    dispatchLoaded(ad);
                    return;
                }
                adRef.get().setRewardedAd(ad);

                String adapterClassName = null;
                // The first adapter response with no error and a non-empty class name is taken as
                // the serving adapter. If none qualifies, AdMob's own SDK name is used.
                for (AdapterResponseInfo adResponseInfo : ad.getResponseInfo().getAdapterResponses()) {
                    if (adResponseInfo.getAdError() == null && !TextUtils.isEmpty(adResponseInfo.getAdapterClassName())) {
                        adapterClassName = adResponseInfo.getAdapterClassName();
                        break;
                    }
                }
                final String fAdapterClassName = adapterClassName != null ? adapterClassName : AdSdk.ADMOB.getName();

                // Analysis runs through the task executor. The client's onAdLoaded is posted to
                // the main thread from the completion callback, after the task.
                TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {

                    // Re-checked because the wrapper may be gone by the time the task runs.
                    if (adRef != null && adRef.get() != null) {
                        AdInfo2 adData = createAdInfo(adRef.get(), null, null);

                        ResponseInfoHelper.passCredentials(ad.getResponseInfo(), adData);
                        ResponseInfoHelper.findWinningBuyer(ad, adData, fAdapterClassName);
                        adInfo = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(
                                buildAdData(adRef.get().getAdMobRewardedAd(), adData, fAdapterClassName));

                        // When isAdReady reports true, the ad listener is not told about this
                        // load.
                        if (isAdReady(adInfo, AdFormat.REWARDED)) return;

                        adListener = adInfo.getAdListener();
                        if (adListener != null) {
                            adListener.onAdLoaded(adInfo.getAd());
                        }
                    }
                }), result -> AppUtils.postToMain(() -> {

                    dispatchLoaded(ad);

                    // The client's callback must be read before attachFullScreenCallback replaces
                    // it, or it would be lost and never receive events.
                    clientFullScreenCallback = ad.getFullScreenContentCallback();
                    attachFullScreenCallback();
                }));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (clientLoadCallback != null) {
                    clientLoadCallback.onAdFailedToLoad(loadAdError);
                }
            }
        };

        fullScreenListener = new FullScreenContentCallback() {


            // Assumes adListener and adRef.get() are non-null. It is called only after the
            // adListener check in onAdShowedFullScreenContent.
            public final void buildAdInfo() {
                rewardInterceptor = RewardInterceptorFactory.INSTANCE.create(new RewardInterceptorParams<>(
                        new WeakReference<>(adRef.get().getAdMobRewardedAd()),
                        adListener.getParams().getEventBus(),
                        adListener.getParams().getCoroutineScope(),
                        adProvider,
                        null
                ));
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adListener != null) {
                    adListener.onAdClicked();
                }

                if (clientFullScreenCallback != null) {
                    clientFullScreenCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (adListener != null) {
                    adListener.onAdClosed();
                }

                // Cleanup waits for pending reward jobs, so reward handling finishes before the ad
                // is reset and unbound.
                rewardCallback.awaitJobs(new AdEvent[0], () -> {

                    resetAd();

                    // The client's dismissal callback is posted to the main thread because this
                    // block may run off it.
                    AppUtils.postToMain(() -> {
                        if (clientFullScreenCallback != null) {
                            clientFullScreenCallback.onAdDismissedFullScreenContent();
                        }
                    });

                    if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
                        // Detaches this wrapper's callback so the ad object stops routing events
                        // here.
                        adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                    }

                    if (adRef.get() != null) {
                        adRef.get().setRewardedAd(null);
                    }
                    return Unit.INSTANCE;
                });
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (clientFullScreenCallback != null) {
                    clientFullScreenCallback.onAdFailedToShowFullScreenContent(adError);
                }

                if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
                    adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                }
                adRef.get().setRewardedAd(null);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (clientFullScreenCallback != null) {
                    clientFullScreenCallback.onAdImpression();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                bridge.disableAnalysis();
                if (adListener != null) {
                    buildAdInfo();
                    adListener.onAdShown(adRef.get().getAdMobRewardedAd());
                }
                if (clientFullScreenCallback != null) {
                    clientFullScreenCallback.onAdShowedFullScreenContent();
                }
            }
        };

        // The provider and the client callback are set before initLoader runs.
        loadAdProvider();
        clientLoadCallback = (RewardedAdLoadCallback) params.getLoadCallback();

        initLoader();
    }

    @Override
    public AdInfo2 createAdInfo(AHAdMobRewardedAd delegate, String adapterName, Object adData) {
        RewardedAd rewardedAd = delegate.getAdMobRewardedAd();
        if (rewardedAd != null) {
            // adUnitId is updated only when an AdMob ad exists. Otherwise the previous value is
            // reused.
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new AdInfo2(AdSdk.ADMOB, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    /**
     * The client is notified first, and then the wrapper receives the ad.
     */
    public final void dispatchLoaded(RewardedAd ad) {
        if (clientLoadCallback != null) {
            clientLoadCallback.onAdLoaded(ad);
        }
        AHAdMobRewardedAd rewardedAd = adRef.get();
        if (rewardedAd != null) {
            rewardedAd.setRewardedAd(ad);
        }
    }

    /* ----------------------------  overrides  ---------------------------- */

    @Override
    public Object getLoadCallback() {
        return loadCallback;
    }

    @Override
    public void reset() {
        // Re-fetches the adapter config after the base reset.
        super.reset();
        loadAdProvider();
    }

    @Override
    public Object getCallback() {
        return getLoadCallback();
    }

    @Override
    public void onDestroy() {
        //no-op
    }


    /* ----------------------------  helpers  ---------------------------- */

    @Override
    public void attachFullScreenCallback() {
        // The callback is installed only when there is a listener to feed. Otherwise the client's
        // own callback stays on the ad.
        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null && adListener != null) {
            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    public final void loadAdProvider() {
        adProvider = (RewardedConfig5) AdapterManager.getInstance().getAdapter(
                AdSdk.ADMOB,
                AdFormat.REWARDED);
    }

    /* ----------------------------  cleanup  ---------------------------- */

    @Override
    public void releaseResources() {
        // Restores the client's original callback before the references are dropped, so the client
        // keeps receiving full-screen events after release.
        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null && adListener != null) {
            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(clientFullScreenCallback);
        }
        clientFullScreenCallback = null;
        loadCallback = null;
        fullScreenListener = null;
        clientLoadCallback = null;
        super.releaseResources();
    }
}
