/*
 * Wraps a mediation rewarded ad by putting its own listener in front of the publisher's listener.
 * On load it resets state, then runs a task that gathers ad info, picks an adapter class name and
 * builds an adapter through AdNetworkAdapterFactory. The publisher's onAdLoaded is posted to the
 * main thread once that task has called back. Later events go first to the built adapter
 * (adEventListener), if there is one, and then to the publisher. Rewards are withheld while the ad
 * is blocked or rewards are suppressed. The reward config field is fetched again on construction
 * and on each reset.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.mediation.ads.MaxRewardedAd;

import java.lang.ref.WeakReference;

public class MaxRewardedAdWrapper extends AdAdapterBase<MaxRewardedAd> {

    public AppLovinRewardedConfig appLovinAdapter;
    public final MaxRewardedAdListener adListener;
    public final MaxRewardedAdListener clientListener;

    public long lastClickTime;

    public MaxRewardedAdWrapper(MediationParams mediationParams) {
        super(mediationParams);
        adListener = new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                resetState();
                SafeTask loadAdditionalInfoTask = new SafeTask(() -> {
                    // The ad may have been collected by the time the task runs, and then no
                    // adapter is built for this load.
                    if (adReference == null || adReference.get() == null) {
                        return;
                    }
                    AdInfo2 adInfo = createAdInfo((MaxRewardedAd) adReference.get(), null, null);
                    adInfo.setAdUnitId(maxAd.getCreativeId());
                    adInfo.setMediationId(maxAd.getNetworkPlacement());
                    adInfo.setBundle(AdWaterfallHelper.INSTANCE.getWaterfallCredentials(maxAd));

                    String mappedAdapterClassName;
                    // With in-app bidding set, the bundle's adapter_class wins. A missing bundle
                    // yields an empty string, which is used as is. Only a null adapter_class falls
                    // back to the helper lookup.
                    if (inAppBidding != null) {
                        String adapterClass = adInfo.getBundle() != null ? adInfo.getBundle().getString("adapter_class") : "";
                        mappedAdapterClassName = adapterClass != null ? adapterClass : AdWaterfallHelper.INSTANCE.getAdapterClassName(maxAd);
                    } else {
                        mappedAdapterClassName = AdWaterfallHelper.INSTANCE.getAdapterClassName(maxAd);
                    }
                    adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(maxAd, adInfo, mappedAdapterClassName));
                    // When shouldSkipAd returns true, the task stops here and no adapter is told
                    // of this load.
                    if (shouldSkipAd(adLoadResult, AdFormat.REWARDED)) {
                        return;
                    }
                    adEventListener = adLoadResult.getAdapter();
                    if (adEventListener != null) adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
                });

                // The publisher callback waits for the info task, so the adapter is in place
                // before the publisher hears of the load.
                TaskExecutor.getInstance().executeWithCallback(loadAdditionalInfoTask, o -> {
                    AppUtils.postToMain(() -> {
                        if (clientListener != null) {
                            clientListener.onAdLoaded(maxAd);
                        }
                    });
                });
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // Load failures go straight to the publisher with no adapter call, as do display
                // failures and video completion below.
                if (clientListener != null) {
                    clientListener.onAdLoadFailed(s, maxError);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                // Analysis stops both on display and on video start.
                verificationReporter.disableAnalysis();
                if (adEventListener != null) {
                    // The reward interceptor is set up from the verifier's params before the
                    // verifier hears of the display.
                    attachRewardInterceptor(maxAd);
                    adEventListener.onAdDisplayed(adReference.get());
                }
                if (clientListener != null) {
                    clientListener.onAdDisplayed(maxAd);
                }
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                    adEventListener.onStop();
                }
                if (clientListener != null) {
                    clientListener.onAdHidden(maxAd);
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                // Example: clicks at t and t+150 ms count once, while a third click at t+250 ms
                // counts again, because lastClickTime moves only on accepted clicks.
                long now = System.currentTimeMillis();
                // Ignore repeated clicks within 200 ms
                if (now - lastClickTime < 200) {
                    return;
                }
                lastClickTime = now;
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
                if (clientListener != null) {
                    clientListener.onAdClicked(maxAd);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (clientListener != null) {
                    clientListener.onAdDisplayFailed(maxAd, maxError);
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {
                verificationReporter.disableAnalysis();
                if (clientListener != null) {
                    clientListener.onRewardedVideoStarted(maxAd);
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {
                if (clientListener != null) {
                    clientListener.onRewardedVideoCompleted(maxAd);
                }
            }

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                // A blocked ad or a suppressed reward returns before reportReward, so neither the
                // report nor the publisher's onUserRewarded happens.
                if (isBlocked() || isRewardSuppressed()) {
                    return;
                }

                reportReward(maxAd);
                if (clientListener != null) {
                    clientListener.onUserRewarded(maxAd, maxReward);
                }
            }

            public final void attachRewardInterceptor(MaxAd maxAd) {
                // This reads params from the current verifier, so it needs a non-null
                // adEventListener; the caller checks for that.
                rewardInterceptor = AppLovinRewardedInterceptor.RewardedInterceptorFactory.create(new MediationRewardInterceptorParams<>(new WeakReference<>(maxAd), adEventListener.getNetworkParams().getEventBus(), adEventListener.getNetworkParams().getScope(), appLovinAdapter, new WeakReference<>(clientListener)));
            }
        };

        initAdapter();
        // clientListener is set before initialize, so the forwarding listener has its target
        // before any event arrives.
        clientListener = (MaxRewardedAdListener) mediationParams.getPublisherListener();
        initialize();
        // Seeding with the construction time means a click within 200 ms of construction is also
        // ignored.
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public AdInfo2 createAdInfo(MaxRewardedAd adObject, String selector, Object data) {
        // Also stores the unit id on the wrapper. The selector and data arguments are not used.
        adUnitId = adObject.getAdUnitId();
        return new AdInfo2(AdSdk.MAX, adObject, AdFormat.REWARDED, adUnitId);
    }

    @Override
    public Object getInternalListener() {
        return adListener;
    }

    @Override
    public void resetState() {
        super.resetState();
        // The reward config is fetched again on each reset, so a new load and its reward
        // interceptor read the current config.
        initAdapter();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public final void initAdapter() {
        appLovinAdapter = (AppLovinRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

}
