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

/**
 * Stands between a rewarded video ad and the publisher's listener. proxyListener receives the
 * network callbacks, reports them to the monitoring adInstance, then forwards each one unchanged
 * to the original listener.
 */
public class FacebookRewardedAdapter2 extends AdAdapterBase<RewardedVideoAd> {

    public final S2SRewardedVideoAdListener proxyListener;
    public S2SRewardedVideoAdListener listener;

    public FacebookRewardedAdapter2(MediationParams mediationParams) {
        super(mediationParams);

        // Each callback updates adInstance first and the publisher listener second, so monitoring
        // sees the event before app code runs. Both steps are null-checked: adInstance exists only
        // after a matching load, and listener is null after releaseResources.
        proxyListener = new S2SRewardedVideoAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                if (getClickTarget(FacebookRewardedAdapter2.this) != null) {
                    getClickedAdInstance(FacebookRewardedAdapter2.this).onAdClicked();
                }

                if (getListener(FacebookRewardedAdapter2.this) != null) {
                    getListener(FacebookRewardedAdapter2.this).onAdClicked(ad);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only a load of the ad this adapter tracks builds a new AdInstance. Loads of
                // other ads still reach the listener below.
                if (getAdRef(FacebookRewardedAdapter2.this).get() == ad) {
                    triggerLoad(FacebookRewardedAdapter2.this);

                    // The argument matched adRef, so the ad stays strongly held during this call
                    // and the weak reference cannot be cleared while the instance is built.
                    setAdInstance(FacebookRewardedAdapter2.this, new FacebookRewardedAdapter(new AdNetworkParams(getLoader(FacebookRewardedAdapter2.this),
                                    createAdInfo((RewardedVideoAd) getRequestAdRef(FacebookRewardedAdapter2.this).get(), null, null),
                                    getLoaderAdRef(FacebookRewardedAdapter2.this).get(),
                                    getTracker(FacebookRewardedAdapter2.this), getAppHarbrListener(FacebookRewardedAdapter2.this), null, getInAppBidding(FacebookRewardedAdapter2.this))
                    ));

                    // getLoadedAdRef reads the same adRef, so onAdLoaded receives the ad that was
                    // just matched.
                    getAdInstance(FacebookRewardedAdapter2.this).onAdLoaded(getLoadedAdRef(FacebookRewardedAdapter2.this).get());
                }

                if (getListener(FacebookRewardedAdapter2.this) != null) {
                    getListener(FacebookRewardedAdapter2.this).onAdLoaded(ad);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
                if (getListener(FacebookRewardedAdapter2.this) != null) {
                    getListener(FacebookRewardedAdapter2.this).onError(ad, error);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (getImpressionAdInstance(FacebookRewardedAdapter2.this) != null) {
                    getImpressionTarget(FacebookRewardedAdapter2.this).onAdDisplayed(ad);
                }

                if (getListener(FacebookRewardedAdapter2.this) != null) {
                    getListener(FacebookRewardedAdapter2.this).onLoggingImpression(ad);
                }
            }

            @Override
            public void onRewardServerFailed() {
                if (getListener(FacebookRewardedAdapter2.this) != null) {
                    getListener(FacebookRewardedAdapter2.this).onRewardServerFailed();
                }
            }

            @Override
            public void onRewardServerSuccess() {
                if (getListener(FacebookRewardedAdapter2.this) != null) {
                    getListener(FacebookRewardedAdapter2.this).onRewardServerSuccess();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                if (getClosedAdInstance(FacebookRewardedAdapter2.this) != null) {
                    getCloseTarget(FacebookRewardedAdapter2.this).onAdClosed();
                }

                if (getListener(FacebookRewardedAdapter2.this) != null) {
                    getListener(FacebookRewardedAdapter2.this).onRewardedVideoClosed();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (getListener(FacebookRewardedAdapter2.this) != null) {
                    getListener(FacebookRewardedAdapter2.this).onRewardedVideoCompleted();
                }
            }
        };
        // The original listener must be an S2SRewardedVideoAdListener, or this cast throws
        // ClassCastException. A null listener only turns forwarding off.
        listener = (S2SRewardedVideoAdListener) mediationParams.getPublisherListener();
    }

    // Static accessors used by the proxy listener

    public static S2SRewardedVideoAdListener getListener(FacebookRewardedAdapter2 adapter) {
        return adapter.listener;
    }

    public static AdEventListener setAdInstance(FacebookRewardedAdapter2 adapter, AdEventListener adInstance) {
        adapter.adEventListener = adInstance;
        return adInstance;
    }

    /**
     * The ref accessors getAdRef, getLoadedAdRef, getRequestAdRef and getLoaderAdRef all read
     * adRef. Every AdInstance accessor reads adInstance.
     */
    public static WeakReference getAdRef(FacebookRewardedAdapter2 adapter) {
        return adapter.adReference;
    }

    public static WeakReference getLoadedAdRef(FacebookRewardedAdapter2 adapter) {
        return adapter.adReference;
    }

    public static AdEventListener getAdInstance(FacebookRewardedAdapter2 adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClickTarget(FacebookRewardedAdapter2 adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClickedAdInstance(FacebookRewardedAdapter2 adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getImpressionAdInstance(FacebookRewardedAdapter2 adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getImpressionTarget(FacebookRewardedAdapter2 adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClosedAdInstance(FacebookRewardedAdapter2 adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getCloseTarget(FacebookRewardedAdapter2 adapter) {
        return adapter.adEventListener;
    }

    public static void triggerLoad(FacebookRewardedAdapter2 adapter) {
        adapter.resetState();
    }

    public static AdVerificationReporter getLoader(FacebookRewardedAdapter2 adapter) {
        return adapter.verificationReporter;
    }

    public static WeakReference getRequestAdRef(FacebookRewardedAdapter2 adapter) {
        return adapter.adReference;
    }

    public static WeakReference getLoaderAdRef(FacebookRewardedAdapter2 adapter) {
        return adapter.adReference;
    }

    public static EventBus getTracker(FacebookRewardedAdapter2 adapter) {
        return adapter.eventBus;
    }

    public static AHListener getAppHarbrListener(FacebookRewardedAdapter2 adapter) {
        return adapter.ahListener;
    }

    public static InAppBidding getInAppBidding(FacebookRewardedAdapter2 adapter) {
        return adapter.inAppBidding;
    }

    /**
     * creativeId and adObject are ignored. The placement id is read from the ad, so ad must not be
     * null.
     */
    public AdInfo2 createAdInfo(RewardedVideoAd ad, String creativeId, Object adObject) {
        return new AdInfo2(AdSdk.FACEBOOK, ad, AdFormat.REWARDED, ad.getPlacementId());
    }

    @Override
    public Object getInternalListener() {
        // getAdData returns this same proxy object.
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
        // Callbacks that reach proxyListener after release still go to adInstance but are no
        // longer forwarded.
        listener = null;
    }
}
