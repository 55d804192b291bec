/*
 * Intercepts the callbacks of an MBBannerView by putting a forwarding BannerAdListener on the view
 * in place of the listener it already had. captureOriginalListener finds that original listener by
 * deep search, and attachListener installs the forwarder. Each forwarded callback goes on to the
 * original listener, and a successful load first rebuilds the event listener that verifies the ad.
 * releaseResources puts the original listener back on the view.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.out.BannerAdListener;
import com.nbridge.msdk.out.MBBannerView;
import com.nbridge.msdk.out.MBridgeIds;

public class MintegralBannerAd extends AdAdapterBase<MBBannerView> {

    /**
     * This is the listener that releaseResources puts back on the view.
     */
    public BannerAdListener adListener = null;
    /**
     * Built once in the constructor and installed on the view by attachListener.
     */
    public final BannerAdListener listener;

    public MintegralBannerAd(MediationParams config) {
        super(config);
        MintegralBannerAd self = this;
        listener = new BannerAdListener() {
            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                // adListener is null until captureOriginalListener finds the view's original listener, and
                // again after releaseResources; callbacks arriving then are dropped.
                if (self.adListener != null) {
                    self.adListener.onLoadFailed(mBridgeIds, s);
                }
            }

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                // Each successful load runs resetState and then replaces adEventListener with a
                // fresh one built for the current view.
                self.resetState();
                // The new params use the current view both inside the AdInfo2 from createAd, whose
                // ad unit id is null, and as the loaded ad. They also carry the adapter's
                // reporter, event bus, ahListener and inAppBidding.
                self.adEventListener = new MintegralAdEventListener(new AdNetworkParams(
                        self.verificationReporter,
                        self.createAd(self.adReference.get(), null, null),
                        self.adReference.get(),
                        self.eventBus,
                        self.ahListener,
                        null,
                        self.inAppBidding
                ));
                // The new event listener handles the load before the original listener hears of
                // it.
                self.adEventListener.onAdLoaded(self.adReference.get());
                if (self.adListener != null) {
                    self.adListener.onLoadSuccessed(mBridgeIds);
                }
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                if (self.adListener != null) {
                    self.adListener.onLogImpression(mBridgeIds);
                }
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                if (self.adListener != null) {
                    self.adListener.onClick(mBridgeIds);
                }
            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {
                if (self.adListener != null) {
                    self.adListener.showFullScreen(mBridgeIds);
                }
            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {
                if (self.adListener != null) {
                    self.adListener.closeFullScreen(mBridgeIds);
                }
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {
                if (self.adListener != null) {
                    self.adListener.onLeaveApp(mBridgeIds);
                }
            }

            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {
                if (self.adListener != null) {
                    self.adListener.onCloseBanner(mBridgeIds);
                }
            }
        };
        // listener is assigned above this call, so initialize always sees it non-null.
        initialize();
    }

    /**
     * nameSDK becomes the ad unit id, so the call with null in onLoadSuccessed leaves it null.
     */
    public AdInfo2 createAd(MBBannerView adView, String nameSDK, Object ad) {
        AdInfo2 adInfo = new AdInfo2(AdSdk.MINTEGRAL, adView, AdFormat.BANNER);
        adInfo.setAdUnitId(nameSDK);
        return adInfo;
    }

    @Override
    public Object getInternalListener() {
        // No internal listener is exposed; interception runs through the listener field instead.
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // The search runs over the view under the MINTEGRAL_BANNER_LISTENER_OBJECT cache type; its
        // result may be null, and the forwarder then drops callbacks.
        adListener = DeepSearch.findCached(AdObjectType.MINTEGRAL_BANNER_LISTENER_OBJECT, BannerAdListener.class, adReference.get(), 3);
    }

    @Override
    public void attachListener() {
        // Nothing is installed once the weak view reference has been cleared.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setBannerAdListener(listener);
        }
    }

    @Override
    public void releaseResources() {
        if (adReference != null && adReference.get() != null) {
            // The original listener is restored before the base release and before adListener is
            // nulled; after that it could no longer be put back.
            adReference.get().setBannerAdListener(adListener);
        }
        super.releaseResources();
        adListener = null;
    }

}
