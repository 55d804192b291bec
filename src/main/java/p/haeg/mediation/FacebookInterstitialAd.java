/*
 * Adapts a Facebook-style interstitial for verification by standing a listener of its own between
 * the network ad and the publisher's listener. Every callback is forwarded to the publisher
 * listener when one was supplied. Displayed, dismissed and clicked events are first passed to
 * adEventListener, which is null until a matching load builds it. On load, a
 * FacebookInterstitialWrapper is built from the shared verification reporter, event bus, AH
 * listener and bidding state, along with ad data made by createAdData. The wrapper receives events
 * only after that load, so earlier events reach the publisher alone.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.gacebook.ads.Ad;
import com.gacebook.ads.AdError;
import com.gacebook.ads.InterstitialAd;
import com.gacebook.ads.InterstitialAdExtendedListener;

public class FacebookInterstitialAd extends AdAdapterBase<InterstitialAd> {

    public final AHListener ahListener;
    public final InterstitialAdExtendedListener fbListener;
    /**
     * This is the listener the base class hands out through getInternalListener; the publisher's
     * own listener only receives what it forwards.
     */
    public final InterstitialAdExtendedListener extendedListener = new InterstitialAdExtendedListener() {

        @Override
        public void onInterstitialActivityDestroyed() {
            if (fbListener != null) {
                fbListener.onInterstitialActivityDestroyed();
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

            // Analysis is turned off before the wrapper or the publisher is told the ad is
            // showing.
            verificationReporter.disableAnalysis();
            if (adEventListener != null) {
                adEventListener.onAdDisplayed(ad);
            }
            if (fbListener != null) {
                fbListener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (adEventListener != null) {
                adEventListener.onAdClosed();
            }
            if (fbListener != null) {
                fbListener.onInterstitialDismissed(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            if (fbListener != null) {
                fbListener.onError(ad, error);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only a load for the ad held in adReference builds a wrapper; loads of any other ad
            // still reach the publisher but leave adEventListener as it was.
            if (adReference.get() == ad) {
                refreshAd();
                // Each matching load replaces the previous wrapper, so later display, dismiss and
                // click events go to the newest one.
                adEventListener = new FacebookInterstitialWrapper(new AdNetworkParams(verificationReporter, createAdData((InterstitialAd) adReference.get(), null, null), adReference.get(), eventBus, ahListener, null, inAppBidding));
                adEventListener.onAdLoaded(adReference.get());
            }
            if (fbListener != null) {
                fbListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adEventListener != null) {
                adEventListener.onAdClicked();
            }
            if (fbListener != null) {
                fbListener.onAdClicked(ad);
            }

        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (fbListener != null) {
                fbListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onRewardedAdCompleted() {
            if (fbListener != null) {
                fbListener.onRewardedAdCompleted();
            }
        }

        @Override
        public void onRewardedAdServerSucceeded() {
            if (fbListener != null) {
                fbListener.onRewardedAdServerSucceeded();
            }
        }

        @Override
        public void onRewardedAdServerFailed() {
            if (fbListener != null) {
                fbListener.onRewardedAdServerFailed();
            }
        }
    };

    public FacebookInterstitialAd(MediationParams params) {
        super(params);
        this.ahListener = params.getAhListener();
        this.fbListener = (InterstitialAdExtendedListener) params.getPublisherListener();
    }

    public void onAdExpired() {
    }

    public void onAdHidden() {
    }

    @Override
    public Object getInternalListener() {
        return extendedListener;
    }

    /**
     * Returns the very same listener instance, not a separate copy.
     */
    public Object getListenerCopy() {
        return getInternalListener();
    }

    public AdInfo2 createAdData(InterstitialAd network, String adUnit, Object adFormat) {
        // Only the network ad is used; its placement id becomes the unit id, and adUnit and
        // adFormat are ignored.
        return new AdInfo2(AdSdk.FACEBOOK, network, AdFormat.INTERSTITIAL, network.getPlacementId());
    }
}
