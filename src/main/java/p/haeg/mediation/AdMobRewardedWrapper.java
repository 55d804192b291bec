/*
 * Sits between the publisher and a rewarded ad. Its own load callback and full-screen callback are
 * handed to the ad SDK, and each event is first fed to internal analysis and then forwarded to the
 * publisher's callbacks. On load, the winning adapter class is read from the response and an
 * adapter is resolved in a TaskExecutor task. Only in that task's completion lambda, on the main
 * thread, is the publisher told and the full-screen callback swapped in. The AHAdMobRewardedAd in
 * adReference is the state every step reads; dismissal and show failure detach the callback and
 * clear its rewarded ad.
 */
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

public class AdMobRewardedWrapper extends AdLoaderBase<AHAdMobRewardedAd> {

    /**
     * Config fetched from AdapterManager for AdSdk.ADMOB and AdFormat.REWARDED; fetched again on
     * every resetState, and passed into the reward interceptor.
     */
    @Nullable
    public AdMobGamRewardedConfig adProvider;
    /**
     * The publisher's own full-screen callback, saved from the ad before fullScreenListener
     * replaces it; every full-screen event is forwarded to it.
     */
    @Nullable
    public FullScreenContentCallback clientFullScreenCallback;

    @Nullable
    public RewardedAdLoadCallback loadCallback;
    @Nullable
    public FullScreenContentCallback fullScreenListener;

    /**
     * The publisher's load callback taken from MediationParams; assigned after both internal
     * callbacks exist and before initialize runs.
     */
    @Nullable
    public RewardedAdLoadCallback clientLoadCallback;

    public AdMobRewardedWrapper(@NonNull MediationParams params) {
        super(params);
        loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                super.onAdLoaded(ad);
                // Reset runs first, so adProvider is reloaded before this ad is handled.
                resetState();

                // With no wrapper to attach to, the publisher is told at once and no adapter is
                // resolved, so no analysis runs for this ad.
                if (adReference.get() == null) {
                    dispatchLoaded(ad);
                    return;
                }
                adReference.get().setRewardedAd(ad);

                String adapterClassName = null;
                // Takes the first adapter response with no error and a non-empty class name. For
                // responses [failed X, ok Y, ok Z] this gives Y; if none qualifies, the
                // AdSdk.ADMOB name is used.
                for (AdapterResponseInfo adResponseInfo : ad.getResponseInfo().getAdapterResponses()) {
                    if (adResponseInfo.getAdError() == null && !TextUtils.isEmpty(adResponseInfo.getAdapterClassName())) {
                        adapterClassName = adResponseInfo.getAdapterClassName();
                        break;
                    }
                }
                final String fAdapterClassName = adapterClassName != null ? adapterClassName : AdSdk.ADMOB.getName();

                // The publisher notice sits in the completion lambda and is posted to the main
                // thread, so it follows the adapter resolution done in the task.
                TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {

                    // Checked again inside the task because the weak reference can be cleared
                    // between scheduling and running.
                    if (adReference != null && adReference.get() != null) {
                        AdInfo2 adData = createAdInfo(adReference.get(), null, null);

                        ResponseInfoHelper.passCredentials(ad.getResponseInfo(), adData);
                        ResponseInfoHelper.findWinningBuyer(ad, adData, fAdapterClassName);
                        adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(
                                createAdNetworkParams(adReference.get().getAdMobRewardedAd(), adData, fAdapterClassName));

                        // On a skip, adEventListener keeps its earlier value and the new adapter
                        // never receives onAdLoaded.
                        if (shouldSkipAd(adLoadResult, AdFormat.REWARDED)) return;

                        adEventListener = adLoadResult.getAdapter();
                        if (adEventListener != null) {
                            adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
                        }
                    }
                }), result -> AppUtils.postToMain(() -> {

                    dispatchLoaded(ad);

                    // Read after dispatchLoaded, so a callback the publisher sets inside its own
                    // onAdLoaded is captured before being replaced.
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


            // Assumes adEventListener and adReference.get() are non-null. It is called only after the
            // adEventListener check in onAdShowedFullScreenContent.
            public final void buildAdInfo() {
                // Builds the reward interceptor over a weak reference to the rewarded ad, using
                // the event bus and scope from the adapter's network params plus adProvider.
                rewardInterceptor = RewardInterceptorFactory.INSTANCE.create(new MediationRewardInterceptorParams<>(
                        new WeakReference<>(adReference.get().getAdMobRewardedAd()),
                        adEventListener.getNetworkParams().getEventBus(),
                        adEventListener.getNetworkParams().getScope(),
                        adProvider,
                        null
                ));
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }

                if (clientFullScreenCallback != null) {
                    clientFullScreenCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }

                // Teardown runs in the block given to eventBus.awaitJobs with an empty event
                // array, after the adapter has been told of the close; the publisher's dismissal
                // is posted to the main thread from there.
                eventBus.awaitJobs(new AdEvent[0], () -> {

                    resetState();

                    AppUtils.postToMain(() -> {
                        if (clientFullScreenCallback != null) {
                            clientFullScreenCallback.onAdDismissedFullScreenContent();
                        }
                    });

                    // Detaching the callback and dropping the ad from the wrapper ends this ad's
                    // lifecycle; the same two steps follow a show failure.
                    if (adReference.get() != null && adReference.get().getAdMobRewardedAd() != null) {
                        adReference.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                    }

                    if (adReference.get() != null) {
                        adReference.get().setRewardedAd(null);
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

                if (adReference.get() != null && adReference.get().getAdMobRewardedAd() != null) {
                    adReference.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                }
                if (adReference.get() != null) {
                    adReference.get().setRewardedAd(null);
                }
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
                // Analysis is turned off as soon as the ad is on screen, before the adapter hears
                // of the display.
                verificationReporter.disableAnalysis();
                if (adEventListener != null && adReference.get() != null) {
                    // The interceptor is built just before onAdDisplayed, and only when both the
                    // adapter and the wrapper exist.
                    buildAdInfo();
                    adEventListener.onAdDisplayed(adReference.get().getAdMobRewardedAd());
                }
                if (clientFullScreenCallback != null) {
                    clientFullScreenCallback.onAdShowedFullScreenContent();
                }
            }
        };

        loadAdProvider();
        clientLoadCallback = (RewardedAdLoadCallback) params.getPublisherListener();

        initialize();
    }

    @Override
    public AdInfo2 createAdInfo(AHAdMobRewardedAd delegate, String adapterName, Object adData) {
        // Updates the inherited adUnitId from the ad when one is present; with a null ad the
        // previous adUnitId goes into the new AdInfo2. The adapterName and adData arguments are
        // not used.
        RewardedAd rewardedAd = delegate.getAdMobRewardedAd();
        if (rewardedAd != null) {
            adUnitId = rewardedAd.getAdUnitId();
        }
        return new AdInfo2(AdSdk.ADMOB, rewardedAd, AdFormat.REWARDED, adUnitId);
    }

    /**
     * Tells the publisher first, then stores the ad in the wrapper if the wrapper still exists.
     */
    public final void dispatchLoaded(RewardedAd ad) {
        if (clientLoadCallback != null) {
            clientLoadCallback.onAdLoaded(ad);
        }
        AHAdMobRewardedAd rewardedAd = adReference.get();
        if (rewardedAd != null) {
            rewardedAd.setRewardedAd(ad);
        }
    }

    /* ----------------------------  overrides  ---------------------------- */

    public Object getLoadCallback() {
        return loadCallback;
    }

    @Override
    public void resetState() {
        // Base reset runs before adProvider is reloaded, so the lookup follows whatever state the
        // base class clears.
        super.resetState();
        loadAdProvider();
    }

    @Override
    public Object getInternalListener() {
        // The internal listener handed out for loading is the load callback built in the
        // constructor.
        return getLoadCallback();
    }

    public void onDestroy() {
        //no-op
    }


    /* ----------------------------  helpers  ---------------------------- */

    public void attachFullScreenCallback() {
        // Attached only when an adapter was resolved; otherwise the publisher's callback stays on
        // the ad untouched.
        if (adReference.get() != null && adReference.get().getAdMobRewardedAd() != null && adEventListener != null) {
            adReference.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    public final void loadAdProvider() {
        adProvider = (AdMobGamRewardedConfig) AdapterManager.getInstance().getAdapter(
                AdSdk.ADMOB,
                AdFormat.REWARDED);
    }

    /* ----------------------------  cleanup  ---------------------------- */

    @Override
    public void releaseResources() {
        // Puts the publisher's callback back on the ad under the same condition used when
        // fullScreenListener was attached, then drops every callback before the base release.
        if (adReference.get() != null && adReference.get().getAdMobRewardedAd() != null && adEventListener != null) {
            adReference.get().getAdMobRewardedAd().setFullScreenContentCallback(clientFullScreenCallback);
        }
        clientFullScreenCallback = null;
        loadCallback = null;
        fullScreenListener = null;
        clientLoadCallback = null;
        super.releaseResources();
    }
}
