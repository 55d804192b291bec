/*
 * Takes over an InMobi interstitial's event listener so that the ad can be verified.
 * internalListener sits in front of the publisher's own listener, delegateListener, which
 * captureOriginalListener finds by deep search. Most callbacks are simply forwarded to that
 * listener, while clicks, loads, displays and dismissals also reach the handler held in
 * adEventListener. On a successful load, internalListener asks AdNetworkAdapterFactory for a
 * handler, which becomes adEventListener unless the ad is skipped. attachListener installs
 * internalListener on the ad, and releaseResources puts the delegate back before clearing it.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jnmobi.ads.AdMetaInfo;
import com.jnmobi.ads.InMobiAdRequestStatus;
import com.jnmobi.ads.InMobiInterstitial;
import com.jnmobi.ads.listeners.InterstitialAdEventListener;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.Map;

public class InMobiInterstitialAdapter extends AdLoaderBase<InMobiInterstitial> {

    public final InterstitialAdEventListener internalListener;
    /**
     * Stays null until captureOriginalListener finds a listener, so every callback null-checks it
     * before forwarding.
     */
    public InterstitialAdEventListener delegateListener = null;

    public InMobiInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        internalListener = new InterstitialAdEventListener() {
            @Override
            public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
                // The interface's own implementation runs before the impression is forwarded.
                super.onAdImpression(inMobiInterstitial);

                if (delegateListener != null) {
                    delegateListener.onAdImpression(inMobiInterstitial);
                }
            }

            @Override
            public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                if (delegateListener != null) {
                    delegateListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
                }
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (delegateListener != null) {
                    delegateListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
                }
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                // A click goes to the verification handler first and then to the delegate.
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
                if (delegateListener != null) {
                    delegateListener.onAdClicked(inMobiInterstitial, map);
                }
            }

            @Override
            public void onAdLoadSucceeded(final InMobiInterstitial inMobiInterstitial, final AdMetaInfo adMetaInfo) {
                // refreshAd runs before the handler is resolved for this load.
                refreshAd();
                // With bid info that holds buyerName, that value is used. With bid info that lacks
                // the key, optString falls back to the InMobi name, and without any bid info the
                // InMobi name is used directly.
                String buyerId = adMetaInfo.getBidInfo() != null ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();

                AdHandlerBase loadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(
                        createAdNetworkParams(
                                adReference.get(), createAdData(adReference.get(), adMetaInfo.getCreativeID(), adMetaInfo), buyerId
                        )
                );

                // An ad of an unsupported network returns before adEventListener is set, once the
                // delegate has received onAdLoadSucceeded for it.
                if (shouldSkipAd(loadResult, AdFormat.INTERSTITIAL)) {
                    if (delegateListener != null) {
                        delegateListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                    }
                    return;
                }

                // adEventListener is replaced on every successful load, so click, display and dismiss
                // events go to the handler of the latest load.
                adEventListener = loadResult.getAdapter();
                if (adEventListener != null) {
                    adEventListener.onAdLoaded(adReference.get());
                }
                if (delegateListener != null) {
                    delegateListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                }
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                if (adEventListener != null) {
                    // The handler is told the ad closed and then stopped, in that order, before
                    // the delegate hears of the dismissal.
                    adEventListener.onAdClosed();
                    adEventListener.onStop();
                }
                if (delegateListener != null) {
                    delegateListener.onAdDismissed(inMobiInterstitial);
                }
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                if (delegateListener != null) {
                    delegateListener.onAdDisplayFailed(inMobiInterstitial);
                }
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                // Analysis is turned off before the handler learns of the display.
                verificationReporter.disableAnalysis();
                if (adEventListener != null) {
                    adEventListener.onAdDisplayed(adReference.get());
                }
                if (delegateListener != null) {
                    // The display is forwarded to the delegate through SpecialsBridge rather than
                    // called on it directly.
                    SpecialsBridge.inmobiOnInterstitialAdDisplayed(delegateListener, inMobiInterstitial, adMetaInfo);
                }
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                if (delegateListener != null) {
                    delegateListener.onAdWillDisplay(inMobiInterstitial);
                }
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {
                // The interface's own implementation handles the payload before the delegate sees
                // it.
                super.onRequestPayloadCreated(bytes);
                if (delegateListener != null) {
                    delegateListener.onRequestPayloadCreated(bytes);
                }
            }

            @Override
            public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
                // As with payload creation, the interface's implementation runs before forwarding.
                super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
                if (delegateListener != null) {
                    delegateListener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
                }
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                if (delegateListener != null) {
                    delegateListener.onRewardsUnlocked(inMobiInterstitial, map);
                }
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                if (delegateListener != null) {
                    delegateListener.onUserLeftApplication(inMobiInterstitial);
                }
            }
        };
        // This runs last, so internalListener is already assigned when initialize runs.
        initialize();
    }

    /**
     * Builds the AdInfo2 for this interstitial, with creativeId as its default id.
     */
    public AdInfo2 createAdData(InMobiInterstitial inMobiInterstitial, String creativeId, Object adMetaInfo) {
        // adMetaInfo is not used; only the SDK, the ad, the format and creativeId go into the
        // record.
        AdInfo2 adData = new AdInfo2(AdSdk.INMOBI, inMobiInterstitial, AdFormat.INTERSTITIAL, creativeId);
        return adData;
    }

    public Object getAdView() {
        // Interstitials have no view here, so this always returns null.
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // The search runs to depth 3 from the ad and is cached under the
        // INMOBI_INTERSTITIAL_LISTENER key.
        delegateListener = DeepSearch.findCached(AdObjectType.INMOBI_INTERSTITIAL_LISTENER, InterstitialAdEventListener.class, adReference.get(), 3);
    }

    @Override
    public void attachListener() {
        // Does nothing when adReference is null or the ad has already been collected.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setListener(internalListener);
        }
    }

    @Override
    public void releaseResources() {
        if (adReference != null && adReference.get() != null) {
            // The publisher's listener is put back on the ad before the base release runs, and
            // only then is the field cleared.
            adReference.get().setListener(delegateListener);
        }
        super.releaseResources();
        delegateListener = null;
    }
}
