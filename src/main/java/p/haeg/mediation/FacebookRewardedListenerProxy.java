/*
 * Wraps a publisher's rewarded-video listener in a proxy that first notifies the adapter's
 * internal event listener and then forwards the same callback to the publisher's listener when one
 * is set. When the loaded ad is the one this adapter holds, the proxy resets state, builds a
 * FacebookRewardedAdapter from the adapter's reporter, ad reference, event bus, AHListener and
 * InAppBidding, then hands it the ad. The static accessors give the anonymous listener the
 * base-class fields; releaseResources drops the publisher listener so later callbacks forward
 * nothing.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.gacebook.ads.Ad;
import com.gacebook.ads.AdError;
import com.gacebook.ads.RewardedVideoAd;
import com.gacebook.ads.S2SRewardedVideoAdListener;

import java.lang.ref.WeakReference;

public class FacebookRewardedListenerProxy extends AdAdapterBase<RewardedVideoAd> {

    /**
     * The object getInternalListener returns; it reads the adapter's fields at call time, so
     * values set after it is built, such as listener, are seen.
     */
    public final S2SRewardedVideoAdListener proxyListener;
    /**
     * Null when the publisher gave no listener or after releaseResources; every forwarding path
     * checks for null first.
     */
    public S2SRewardedVideoAdListener listener;

    public FacebookRewardedListenerProxy(MediationParams mediationParams) {
        super(mediationParams);

        proxyListener = new S2SRewardedVideoAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                // The internal event listener is null until onAdLoaded creates it, so clicks
                // before a matching load reach only the publisher.
                if (getClickTarget(FacebookRewardedListenerProxy.this) != null) {
                    getClickedAdInstance(FacebookRewardedListenerProxy.this).onAdClicked();
                }

                if (getListener(FacebookRewardedListenerProxy.this) != null) {
                    getListener(FacebookRewardedListenerProxy.this).onAdClicked(ad);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Compares by identity with the ad this adapter holds weakly; callbacks for
                // another ad, or after that ad was collected, skip the internal adapter and go
                // only to the publisher.
                if (getAdRef(FacebookRewardedListenerProxy.this).get() == ad) {
                    // resetState runs before a new internal event listener replaces the old one.
                    triggerLoad(FacebookRewardedListenerProxy.this);

                    // The request, loader and loaded references all resolve to the same
                    // adReference, so the new adapter is built from and then notified with the
                    // same ad; creativeId and adObject are passed as null.
                    setAdInstance(FacebookRewardedListenerProxy.this, new FacebookRewardedAdapter(new AdNetworkParams(getLoader(FacebookRewardedListenerProxy.this),
                                    createAdInfo((RewardedVideoAd) getRequestAdRef(FacebookRewardedListenerProxy.this).get(), null, null),
                                    getLoaderAdRef(FacebookRewardedListenerProxy.this).get(),
                                    getTracker(FacebookRewardedListenerProxy.this), getAppHarbrListener(FacebookRewardedListenerProxy.this), null, getInAppBidding(FacebookRewardedListenerProxy.this))
                    ));

                    getAdInstance(FacebookRewardedListenerProxy.this).onAdLoaded(getLoadedAdRef(FacebookRewardedListenerProxy.this).get());
                }

                if (getListener(FacebookRewardedListenerProxy.this) != null) {
                    getListener(FacebookRewardedListenerProxy.this).onAdLoaded(ad);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Errors, reward-server results and video completion go only to the publisher
                // listener; the internal listener hears clicks, loads, impressions and close.
                if (getListener(FacebookRewardedListenerProxy.this) != null) {
                    getListener(FacebookRewardedListenerProxy.this).onError(ad, error);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (getImpressionAdInstance(FacebookRewardedListenerProxy.this) != null) {
                    getImpressionTarget(FacebookRewardedListenerProxy.this).onAdDisplayed(ad);
                }

                if (getListener(FacebookRewardedListenerProxy.this) != null) {
                    getListener(FacebookRewardedListenerProxy.this).onLoggingImpression(ad);
                }
            }

            @Override
            public void onRewardServerFailed() {
                if (getListener(FacebookRewardedListenerProxy.this) != null) {
                    getListener(FacebookRewardedListenerProxy.this).onRewardServerFailed();
                }
            }

            @Override
            public void onRewardServerSuccess() {
                if (getListener(FacebookRewardedListenerProxy.this) != null) {
                    getListener(FacebookRewardedListenerProxy.this).onRewardServerSuccess();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (getClosedAdInstance(FacebookRewardedListenerProxy.this) != null) {
                    getCloseTarget(FacebookRewardedListenerProxy.this).onAdClosed();
                }

                if (getListener(FacebookRewardedListenerProxy.this) != null) {
                    getListener(FacebookRewardedListenerProxy.this).onRewardedVideoClosed();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (getListener(FacebookRewardedListenerProxy.this) != null) {
                    getListener(FacebookRewardedListenerProxy.this).onRewardedVideoCompleted();
                }
            }
        };
        // The publisher listener must be an S2SRewardedVideoAdListener or null; any other type
        // makes this cast throw ClassCastException and the constructor fail.
        listener = (S2SRewardedVideoAdListener) mediationParams.getPublisherListener();
    }

    // Static accessors used by the proxy listener

    public static S2SRewardedVideoAdListener getListener(FacebookRewardedListenerProxy adapter) {
        return adapter.listener;
    }

    public static AdEventListener setAdInstance(FacebookRewardedListenerProxy adapter, AdEventListener adInstance) {
        adapter.adEventListener = adInstance;
        return adInstance;
    }

    /**
     * getAdRef, getLoadedAdRef, getRequestAdRef and getLoaderAdRef all return the same
     * adReference; the click, impression and close getters, like getAdInstance, all return
     * adEventListener.
     */
    public static WeakReference getAdRef(FacebookRewardedListenerProxy adapter) {
        return adapter.adReference;
    }

    public static WeakReference getLoadedAdRef(FacebookRewardedListenerProxy adapter) {
        return adapter.adReference;
    }

    public static AdEventListener getAdInstance(FacebookRewardedListenerProxy adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClickTarget(FacebookRewardedListenerProxy adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClickedAdInstance(FacebookRewardedListenerProxy adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getImpressionAdInstance(FacebookRewardedListenerProxy adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getImpressionTarget(FacebookRewardedListenerProxy adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClosedAdInstance(FacebookRewardedListenerProxy adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getCloseTarget(FacebookRewardedListenerProxy adapter) {
        return adapter.adEventListener;
    }

    /**
     * Gives the anonymous listener access to resetState, which it calls on each matching load.
     */
    public static void triggerLoad(FacebookRewardedListenerProxy adapter) {
        adapter.resetState();
    }

    public static AdVerificationReporter getLoader(FacebookRewardedListenerProxy adapter) {
        return adapter.verificationReporter;
    }

    public static WeakReference getRequestAdRef(FacebookRewardedListenerProxy adapter) {
        return adapter.adReference;
    }

    public static WeakReference getLoaderAdRef(FacebookRewardedListenerProxy adapter) {
        return adapter.adReference;
    }

    public static EventBus getTracker(FacebookRewardedListenerProxy adapter) {
        return adapter.eventBus;
    }

    public static AHListener getAppHarbrListener(FacebookRewardedListenerProxy adapter) {
        return adapter.ahListener;
    }

    public static InAppBidding getInAppBidding(FacebookRewardedListenerProxy adapter) {
        return adapter.inAppBidding;
    }

    /**
     * Only the ad's placement id is used; creativeId and adObject are ignored, and a null ad
     * throws NullPointerException on getPlacementId.
     */
    public AdInfo2 createAdInfo(RewardedVideoAd ad, String creativeId, Object adObject) {
        return new AdInfo2(AdSdk.FACEBOOK, ad, AdFormat.REWARDED, ad.getPlacementId());
    }

    @Override
    public Object getInternalListener() {
        return proxyListener;
    }

    public Object getAdData() {
        return getInternalListener();
    }

    public void onPrepare() {
    }

    public void onResume() {
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        listener = null;
    }
}
