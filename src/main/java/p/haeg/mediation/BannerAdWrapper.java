/*
 * Sits between an IronSource banner layout and the publisher's own banner listener: it relays the
 * banner callbacks and hands banner impressions to a network adapter. The constructor builds a
 * forwarding listener and an impression listener, registers the impression listener with
 * IronSource, and then calls initialize. captureOriginalListener saves the publisher's listener,
 * and attachListener then puts the forwarder on the layout. Each accepted banner impression
 * resolves an adapter, which becomes adEventListener. releaseResources undoes both hooks.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jronsource.mediationsdk.IronSource;
import com.jronsource.mediationsdk.IronSourceBannerLayout;
import com.jronsource.mediationsdk.impressionData.ImpressionData;
import com.jronsource.mediationsdk.impressionData.ImpressionDataListener;
import com.jronsource.mediationsdk.logger.IronSourceError;
import com.jronsource.mediationsdk.sdk.BannerListener;

import org.json.JSONObject;

public class BannerAdWrapper extends AdLoaderBase<IronSourceBannerLayout> {

    /**
     * Publisher's listener, saved by captureOriginalListener. While it is null, forwarded
     * callbacks are dropped, and it is cleared again in releaseResources.
     */
    public BannerListener bannerListener = null;
    /**
     * Latest accepted impression. Until the first impression arrives it holds an empty-JSON
     * placeholder.
     */
    public ImpressionData impressionData;
    public final BannerListener internalBannerListener;
    public final ImpressionDataListener impressionListener;

    public BannerAdWrapper(MediationParams params) {
        super(params);

        // Kept so the anonymous listeners can reach the wrapper's fields, because inside them
        // `this` refers to the listener.
        BannerAdWrapper self = this;

        this.internalBannerListener = new BannerListener() {

            @Override
            public void onBannerAdLoaded() {
                if (self.bannerListener != null) {
                    self.bannerListener.onBannerAdLoaded();
                }
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                if (self.bannerListener != null) {
                    self.bannerListener.onBannerAdLoadFailed(ironSourceError);
                }
            }

            @Override
            public void onBannerAdClicked() {
                if (self.bannerListener != null) {
                    self.bannerListener.onBannerAdClicked();
                }
            }

            @Override
            public void onBannerAdScreenPresented() {
                if (self.bannerListener != null) {
                    self.bannerListener.onBannerAdScreenPresented();
                }
            }

            @Override
            public void onBannerAdScreenDismissed() {
                if (self.bannerListener != null) {
                    self.bannerListener.onBannerAdScreenDismissed();
                }
            }

            @Override
            public void onBannerAdLeftApplication() {
                // When the user leaves the app, the current adapter is stopped before the
                // publisher is told.
                if (self.adEventListener != null) {
                    self.adEventListener.onStop();
                }
                if (self.bannerListener != null) {
                    self.bannerListener.onBannerAdLeftApplication();
                }
            }
        };

        // Registered with IronSource globally, so it hears impressions for other ad units as well
        // and has to filter down to this banner.
        this.impressionListener = new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                String adUnit = impressionData != null ? impressionData.getAdUnit() : null;
                // Example: "Banner" passes because the match ignores case, while "interstitial"
                // returns early. An impression that reports no ad unit is not rejected here.
                if (adUnit != null && !"banner".equalsIgnoreCase(adUnit)) return;
                // The layout is held weakly, so once it has been collected the impression is
                // ignored.
                if (self.adReference == null || self.adReference.get() == null) return;
                self.impressionData = impressionData;

                resetState();

                // Falls back to IronSource's own SDK name when the impression names no network.
                String network = self.impressionData.getAdNetwork() != null ? self.impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName();
                AdInfo2 adInfo = createAdData(self.adReference.get(), null, null);

                AdHandlerBase adInstance = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(self.adReference.get(), adInfo, network));

                // If shouldSkipAd rejects the adapter for banners, the previous adEventListener is
                // left in place.
                if (shouldSkipAd(adInstance, AdFormat.BANNER)) return;

                self.adEventListener = adInstance.getAdapter();

                // An adapter without an event listener is stored as null, and onAdLoaded is not
                // called.
                if (self.adEventListener != null) {
                    self.adEventListener.onAdLoaded(self.adReference.get());
                }
            }
        };

        // Must come after impressionListener is assigned; otherwise a null listener would be
        // registered.
        registerImpressionListener();

        // Placeholder that makes impressionData non-null before the first impression arrives.
        this.impressionData = new ImpressionData(new JSONObject());
        initialize();
    }

    /**
     * Builds IronSource banner ad info keyed by the layout's placement name.
     */
    public AdInfo2 createAdData(IronSourceBannerLayout adObject, String mediationPlacementKey, Object adObjectRef) {
        String adPlacement = adObject.getPlacementName();
        return new AdInfo2(AdSdk.IRONSOURCE, adObject, AdFormat.BANNER, adPlacement);
    }

    @Override
    public Object getInternalListener() {
        return internalBannerListener;
    }

    /**
     * Requires the layout to still be reachable. Must run before attachListener, or the
     * publisher's listener is replaced before it is saved.
     */
    @Override
    public void captureOriginalListener() {
        bannerListener = this.adReference.get().getBannerListener();
    }

    @Override
    public void attachListener() {
        // Does nothing once the layout has been collected.
        if (this.adReference != null && this.adReference.get() != null) {
            this.adReference.get().setBannerListener(internalBannerListener);
        }
    }

    public void registerImpressionListener() {
        IronSource.addImpressionDataListener(impressionListener);
    }

    @Override
    public void releaseResources() {
        // Swaps the forwarder back out for the publisher's listener, but only while the layout is
        // still reachable.
        if (this.adReference != null && this.adReference.get() != null) {
            this.adReference.get().removeBannerListener();
            this.adReference.get().setBannerListener(bannerListener);
        }
        // The global impression listener is removed whether or not the layout survives.
        IronSource.removeImpressionDataListener(impressionListener);
        super.releaseResources();
        // Cleared only after the restore above; clearing it first would put null back on the
        // layout.
        bannerListener = null;
    }
}
