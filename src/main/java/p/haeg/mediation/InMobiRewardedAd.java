/*
 * Wraps an InMobi interstitial used as a rewarded ad by setting its own listener on the ad and
 * forwarding each callback, with the same arguments, to the app listener that
 * captureOriginalListener found, when one was found. Along the way it reports click, load, display
 * and dismiss events to adEventListener, the tracker picked on load through the adapter factory.
 * On a successful load it builds an AdInfo2 with the creative id and the bidder's name, then
 * either skips tracking or installs the handler's adapter as the tracker. releaseResources puts
 * the app listener back on the ad before base cleanup and then drops its own reference to it.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jnmobi.ads.AdMetaInfo;
import com.jnmobi.ads.InMobiAdRequestStatus;
import com.jnmobi.ads.InMobiInterstitial;
import com.jnmobi.ads.listeners.InterstitialAdEventListener;
import com.safedk.android.internal.special.SpecialsBridge;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InMobiRewardedAd extends AdAdapterBase<InMobiInterstitial> {
    /**
     * Null until captureOriginalListener finds the app listener. Every forward checks it first.
     */
    public InterstitialAdEventListener userListener = null;
    /**
     * The one listener set on the ad by attachListener; each callback does its own tracking first,
     * if any, and then forwards to userListener.
     */
    public final InterstitialAdEventListener internalListener = new InterstitialAdEventListener() {
        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            // The tracker is read once into a local, so the null check and the call use the same
            // reference.
            AdEventListener adEventTracker = InMobiRewardedAd.this.adEventListener;
            if (adEventTracker != null) {
                adEventTracker.onAdClicked();
            }
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onAdClicked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdImpression(InMobiInterstitial inMobiInterstitial) {
            super.onAdImpression(inMobiInterstitial);
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onAdImpression(inMobiInterstitial);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            // resetState runs before anything else in this callback, ahead of the new tracker
            // being chosen.
            InMobiRewardedAd.this.resetState();
            String name = AdSdk.INMOBI.getName();
            // The name defaults to the InMobi SDK name, and bid info overrides it with its
            // "buyerName" value. For example, bid info {"buyerName":"ExampleBuyer"} gives
            // "ExampleBuyer", while bid info without that key, or no bid info, keeps the SDK name.
            if (adMetaInfo.getBidInfo() != null) {
                name = adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
            }
            // createRewardedAd stores only the ad object, so the two null arguments carry nothing
            // into the info.
            AdInfo2 createRewardedAd = InMobiRewardedAd.this.createRewardedAd(InMobiRewardedAd.this.adReference.get(), null, null);
            createRewardedAd.setCreativeId(adMetaInfo.getCreativeID());
            createRewardedAd.setSdk(AdSdk.INMOBI);
            // The network params carry the buyer name found above together with the ad info, and
            // the factory resolves a handler from them.
            AdHandlerBase handler = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(InMobiRewardedAd.this.createAdNetworkParams(InMobiRewardedAd.this.adReference.get(), createRewardedAd, name));
            // A skipped ad returns early once the app listener hears about the load. The tracker is
            // not replaced.
            if (InMobiRewardedAd.this.shouldSkipAd(handler, AdFormat.REWARDED)) {
                if (InMobiRewardedAd.this.userListener != null) {
                    InMobiRewardedAd.this.userListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
                }
                return;
            }
            // Any earlier tracker is replaced, possibly with null, which is why each later use is
            // null-checked.
            InMobiRewardedAd.this.adEventListener = handler.getAdapter();
            if (InMobiRewardedAd.this.adEventListener != null) {
                InMobiRewardedAd.this.adEventListener.onAdLoaded(handler.ensureAdObject());
            }
            // On this path the app hears about the load only after the new tracker has seen
            // onAdLoaded.
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            AdEventListener adEventTracker = InMobiRewardedAd.this.adEventListener;
            if (adEventTracker != null) {
                // The tracker is told the ad closed before it is stopped; the field is not
                // cleared, so later callbacks still reach the same tracker.
                adEventTracker.onAdClosed();
                InMobiRewardedAd.this.adEventListener.onStop();
            }
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onAdDismissed(inMobiInterstitial);
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onAdDisplayFailed(inMobiInterstitial);
            }
        }

        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            // Analysis is disabled before the tracker sees the display, and the app listener is
            // reached through SpecialsBridge rather than called directly.
            InMobiRewardedAd.this.verificationReporter.disableAnalysis();
            if (InMobiRewardedAd.this.adEventListener != null) {
                InMobiRewardedAd.this.adEventListener.onAdDisplayed(InMobiRewardedAd.this.adReference.get());
            }
            if (InMobiRewardedAd.this.userListener != null) {
                SpecialsBridge.inmobiOnInterstitialAdDisplayed(InMobiRewardedAd.this.userListener, inMobiInterstitial, adMetaInfo);
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onAdWillDisplay(inMobiInterstitial);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bArr) {
            // The base listener's own handling of the payload runs before the app listener gets
            // it.
            super.onRequestPayloadCreated(bArr);
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onRequestPayloadCreated(bArr);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onRewardsUnlocked(inMobiInterstitial, map);
            }
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            if (InMobiRewardedAd.this.userListener != null) {
                InMobiRewardedAd.this.userListener.onUserLeftApplication(inMobiInterstitial);
            }
        }
    };

    public Object getAdObject() {
        return null;
    }

    public InMobiRewardedAd(MediationParams mediationParams) {
        super(mediationParams);
        initialize();
    }

    @Override
    public void captureOriginalListener() {
        // A null result from the lookup leaves userListener null, and then every callback in
        // internalListener does its tracking but forwards nothing.
        this.userListener = DeepSearch.findCached(AdObjectType.INMOBI_REWARDED_LISTENER, InterstitialAdEventListener.class, this.adReference.get(), 3);
    }

    @Override
    public void attachListener() {
        WeakReference<InMobiInterstitial> weakReference = this.adReference;
        // With no reference, or an ad already collected, there is nothing to attach to.
        if (weakReference == null || weakReference.get() == null) {
            return;
        }
        this.adReference.get().setListener(this.internalListener);
    }

    @Override
    public void releaseResources() {
        InMobiInterstitial inMobiInterstitial;
        WeakReference<InMobiInterstitial> weakReference = this.adReference;
        if (weakReference != null && (inMobiInterstitial = weakReference.get()) != null) {
            // The app listener goes back on the ad before base cleanup, so later callbacks skip
            // this wrapper; if none was captured, null is passed.
            inMobiInterstitial.setListener(this.userListener);
        }
        super.releaseResources();
        // Cleared only after base cleanup, so internalListener forwards nothing once the wrapper
        // is released.
        this.userListener = null;
    }

    public AdInfo2 createRewardedAd(InMobiInterstitial inMobiInterstitial, String str, Object obj) {
        // Every info built here is tagged as INMOBI and REWARDED, whatever the other arguments
        // hold.
        return new AdInfo2(AdSdk.INMOBI, inMobiInterstitial, AdFormat.REWARDED);
    }
}
