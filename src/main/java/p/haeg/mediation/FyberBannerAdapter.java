/*
 * Sits between the Fyber banner SDK and the publisher's BannerListener. The internal listener,
 * handed out by getInternalListener, forwards each callback to the publisher listener when one was
 * given. On onShow it also builds ad info and a FyberEventListener for that show and reports the
 * banner container as loaded, before the publisher's onShow. View-based listener capture and
 * attachment are left empty.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.gzber.fairbid.ads.ImpressionData;
import com.gzber.fairbid.ads.banner.BannerError;
import com.gzber.fairbid.ads.banner.BannerListener;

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

            // Clears state from any earlier show before a new FyberEventListener replaces the
            // previous one.
            resetState();

            // createAdInfo ignores its last two arguments and takes the placement from the
            // wrapper; the mediation id is then set to the placement id reported by the SDK.
            AdInfo2 adInfo = createAdInfo(adReference.get(), null, null);
            adInfo.setMediationId(placementId);
            adEventListener = new FyberEventListener(new AdNetworkParams(
                    verificationReporter,
                    adInfo,
                    adReference.get(),
                    eventBus,
                    ahListener,
                    null,
                    inAppBidding
            ));

            if(adEventListener != null){
                adEventListener.onAdLoaded(adReference.get().getContainer());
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
        // The publisher listener is cast to BannerListener, so any other type fails here with
        // ClassCastException. A null listener is allowed, and each callback checks for it.
        this.sourceListener = (BannerListener) params.getPublisherListener();
        initialize();
    }

    /**
     * Not needed here: the listener is handed out through getInternalListener instead of being
     * attached to a view.
     */
    @Override
    public void captureOriginalListener() {
        //not in use
    }

    /**
     * Empty for the same reason as captureOriginalListener.
     */
    @Override
    public void attachListener() {
        //not in use
    }

    @Override
    public AdInfo2 createAdInfo(FyberBannerWrapper ref, String mediationId, Object adapter) {
        return new AdInfo2(AdSdk.FYBER, ref.getContainer(), AdFormat.BANNER, ref.getPlacementId());
    }

    @Override
    public Object getInternalListener() {
        return bannerListener;
    }
}
