package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.gzber.fairbid.ads.ImpressionData;
import com.gzber.fairbid.ads.banner.BannerError;
import com.gzber.fairbid.ads.banner.BannerListener;

/**
 * Wraps the publisher's BannerListener and forwards every callback when it is set; onShow also
 * starts tracking.
 */
public class FyberBannerAdapter extends AdAdapterBase<FyberBannerWrapper> {

    public final BannerListener sourceListener;

    public final BannerListener bannerListener = new BannerListener() {

        @Override
        public void onLoad(String placementId) {
            if (sourceListener != null) {
                sourceListener.onLoad(placementId);
            }
        }

        @Override
        public void onError(String placementId, BannerError error) {
            if (sourceListener != null) {
                sourceListener.onError(placementId, error);
            }
        }

        @Override
        public void onRequestStart(String placementId) {
            if (sourceListener != null) {
                sourceListener.onRequestStart(placementId);
            }
        }

        @Override
        public void onShow(String placementId, ImpressionData impressionData) {

            // Each show builds a new session and FyberEventListener, replacing any previous one,
            // before the publisher's onShow runs.
            reloadAd();

            AdInfo2 adInfo = createAdSession(adRef.get(), null, null);
            adInfo.setMediationId(placementId);
            eventListener = new FyberEventListener(new AdNetworkParams(
                    loaderState,
                    adInfo,
                    adRef,
                    eventBus,
                    ahListener,
                    null,
                    inAppBidding
            ));

            if(eventListener != null){
                eventListener.onAdLoaded(adRef.get().getContainer());
            }
            if (sourceListener != null) {
                sourceListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onClick(String placementId) {
            if (sourceListener != null) {
                sourceListener.onClick(placementId);
            }
        }
    };


    public FyberBannerAdapter(MediationParams params) {
        super(params);
        // May be null; every forward below checks for it.
        this.sourceListener = (BannerListener) params.getBannerListener();
        init();
    }

    /**
     * Not needed here: the listener is handed out through getListenerObject instead of being
     * attached to a view.
     */
    @Override
    public void prepareLoad() {
        //not in use
    }

    @Override
    public void attachCallbacks() {
        //not in use
    }

    @Override
    public AdInfo2 createAdSession(FyberBannerWrapper ref, String mediationId, Object adapter) {
        // mediationId is not used; onShow sets the mediation id on the returned session
        // afterwards.
        return new AdInfo2(AdSdk.FYBER, ref.getContainer(), AdFormat.BANNER, ref.getPlacementId());
    }

    @Override
    public Object getListenerObject() {
        return bannerListener;
    }
}
