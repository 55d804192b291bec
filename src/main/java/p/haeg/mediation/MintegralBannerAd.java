package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.out.BannerAdListener;
import com.nbridge.msdk.out.MBBannerView;
import com.nbridge.msdk.out.MBridgeIds;

/**
 * Wraps a banner view. It puts its own listener on the view and forwards callbacks to the listener
 * the view had before.
 */
public class MintegralBannerAd extends AdAdapterBase<MBBannerView> {

    public BannerAdListener adListener = null;
    public final BannerAdListener listener;

    public MintegralBannerAd(MediationParams config) {
        super(config);
        // Captured so the anonymous listener can reach this adapter's fields.
        MintegralBannerAd self = this;
        listener = new BannerAdListener() {
            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                // adListener is null until initListener finds the view's original listener, and
                // again after releaseResources; callbacks arriving then are dropped.
                if (self.adListener != null) {
                    self.adListener.onLoadFailed(mBridgeIds, s);
                }
            }

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                // Each successful load runs prepareForNewAd and then replaces adHandler with a
                // fresh one built for the current view.
                self.prepareForNewAd();
                self.adHandler = new MintegralAdEventListener(new AdNetworkParams(
                        self.scope,
                        self.createAd(self.adViewRef.get(), null, null),
                        self.adViewRef.get(),
                        self.eventBus,
                        self.adEventListener,
                        null,
                        self.inAppBidding
                ));
                // The handler learns of the load before the original listener is told.
                self.adHandler.onAdLoaded(self.adViewRef.get());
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
        // listener is assigned above this call, so initBannerView always sees it non-null.
        initBannerView();
    }

    /**
     * nameSDK becomes the ad unit id (null when called from onLoadSuccessed); ad is ignored.
     */
    public AdInfo2 createAd(MBBannerView adView, String nameSDK, Object ad) {
        AdInfo2 adInfo = new AdInfo2(AdSdk.MINTEGRAL, adView, AdFormat.BANNER);
        adInfo.setAdUnitId(nameSDK);
        return adInfo;
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void initListener() {
        // Searches the view to depth 3; the result may be null.
        adListener = DeepSearch.findCached(AdObjectType.MINTEGRAL_BANNER_LISTENER_OBJECT, BannerAdListener.class, adViewRef.get(), 3);
    }

    @Override
    public void attachListener() {
        // Does nothing when the view reference is missing or already cleared.
        if (adViewRef != null && adViewRef.get() != null) {
            adViewRef.get().setBannerAdListener(listener);
        }
    }

    @Override
    public void releaseResources() {
        if (adViewRef != null && adViewRef.get() != null) {
            // Puts the original listener back on the view before state is released; adListener is
            // cleared only afterwards so this restore still sees it.
            adViewRef.get().setBannerAdListener(adListener);
        }
        super.releaseResources();
        adListener = null;
    }

}
