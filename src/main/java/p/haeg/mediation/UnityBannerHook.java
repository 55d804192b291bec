/*
 * Puts its own listener on a Unity BannerView so that banner loads are seen before the app's
 * listener gets them. captureOriginalListener saves the view's current listener, attachListener
 * installs bannerListener in its place, and releaseResources puts the saved one back. Each
 * callback is forwarded to the saved listener when there is one, except onBannerShown.
 * onBannerLoaded first builds a fresh UnityBannerAdapter for the loaded view and hands it the
 * load.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.tervices.banners.BannerErrorInfo;
import com.unity3d.tervices.banners.BannerView;

public class UnityBannerHook extends AdLoaderBase<BannerView> {

    public BannerView.IListener originalListener = null;

    /**
     * Every forward checks originalListener, so if none was captured the event goes no further.
     */
    public final BannerView.IListener bannerListener = new BannerView.IListener() {

        @Override
        public void onBannerClick(BannerView bannerView) {
            if (originalListener != null) originalListener.onBannerClick(bannerView);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            if (originalListener != null)
                originalListener.onBannerFailedToLoad(bannerView, bannerErrorInfo);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            if (originalListener != null) originalListener.onBannerLeftApplication(bannerView);
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // Clears the state left by an earlier load, so a banner that reloads gets a new
            // adapter instead of reusing the old one.
            resetState();

            // The params combine the reporter, bus, listener and bidding flag inherited from
            // AdLoaderBase with the ad info for this view; there are no extra params.
            adEventListener = new UnityBannerAdapter(new AdNetworkParams(
                    verificationReporter,
                    createAdResult(bannerView, null, null),
                    bannerView,
                    eventBus,
                    ahListener,
                    null,
                    inAppBidding
            ));

            adEventListener.onAdLoaded(bannerView);

            // The app's callback runs only after the adapter has handled the load.
            if (originalListener != null) originalListener.onBannerLoaded(bannerView);
        }

        public void onBannerShown(BannerView bannerView) {
            // Shown events are not forwarded to the original listener
        }
    };

    public UnityBannerHook(MediationParams params) {
        super(params);
        initialize();
    }

    /**
     * Only the view's placement id is read; the tag and params arguments are ignored.
     */
    public AdInfo2 createAdResult(BannerView loadedAd, String tag, Object params) {
        return new AdInfo2(
                AdSdk.UNITY,
                loadedAd,
                AdFormat.BANNER,
                loadedAd.getPlacementId()
        );
    }

    @Override
    public Object getInternalListener() {
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // There is no null check here, so adReference and its view must both be present when this
        // is called.
        originalListener = adReference.get().getListener();
    }

    @Override
    public void attachListener() {
        if (adReference != null && adReference.get() != null) {
            adReference.get().setListener(bannerListener);
        }
    }

    @Override
    public void releaseResources() {
        if (adReference != null && adReference.get() != null) {
            // Puts the saved listener back before the base release, so the view stops calling this
            // hook; if nothing was captured, the view's listener becomes null.
            adReference.get().setListener(originalListener);
        }

        super.releaseResources();
    }
}
