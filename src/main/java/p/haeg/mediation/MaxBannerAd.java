/*
 * Wraps a MAX banner view so the SDK sees load and display events around the publisher's own
 * handling. One forwarding listener is set on the view, and each callback passes on to
 * externalListener when one is present. That listener comes from the params or from the listener
 * already on the view. On load, ad info is built from the view, then a task run through
 * TaskExecutor resolves waterfall credentials and a network adapter. The publisher's onAdLoaded is
 * posted to the main thread from that task's callback. The adapter found on load also receives
 * onAdDisplayed.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdViewAdListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.ads.MaxAdView;

public class MaxBannerAd extends AdLoaderBase<MaxAdView> {
    /**
     * Final and built in the constructor before initialize runs. It is both the object set on the
     * view and the one returned as the internal listener.
     */
    public final MaxAdViewAdListener forwardingListener;
    /**
     * Stays null until the params or the view supply a MaxAdViewAdListener. Every callback checks
     * it, so a banner with no publisher listener still works.
     */
    public MaxAdViewAdListener externalListener;

    public MaxBannerAd(MediationParams listener) {
        super(listener);
        // Intercepts the banner callbacks and forwards each one to the publisher's own listener
        forwardingListener = new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(final MaxAd ad) {
                if (externalListener != null) {
                    externalListener.onAdExpanded(ad);
                }
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
                if (externalListener != null) {
                    externalListener.onAdCollapsed(ad);
                }
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                // Runs before createAdInfo. createAdInfo also overwrites the adUnitId field
                // from the view.
                resetState();
                AdInfo2 data = createAdInfo(adReference.get(), null, null);

                // Size is optional. When the ad reports none, the info keeps whatever size it was
                // built with.
                if (ad.getSize() != null) {
                    AdSizes size = new AdSizes(AdFormat.BANNER, ad.getSize().getWidth(), ad.getSize().getHeight());
                    data.setSize(size);
                }

                TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {
                    // The view may be released by the time the task body runs. In that case this
                    // check stops the body before any id is copied or any adapter is resolved.
                    if (adReference == null || adReference.get() == null) {
                        return;
                    }

                    // The creative id replaces the unit id that createAdInfo read from the view,
                    // and the ad's own unit id goes into the mediation id instead.
                    data.setAdUnitId(ad.getCreativeId());
                    data.setMediationId(ad.getAdUnitId());

                    data.setBundle(AdWaterfallHelper.INSTANCE.getWaterfallCredentials(ad));
                    String adapterClassName;
                    // With in-app bidding set, the adapter class comes from the bundle's
                    // adapter_class entry, and the helper is used only when that entry is null. A
                    // null bundle yields an empty name, which skips the helper fallback.
                    if (inAppBidding != null) {
                        adapterClassName = data.getBundle() != null ? data.getBundle().getString("adapter_class") : "";
                        if (adapterClassName == null) {
                            adapterClassName = AdWaterfallHelper.INSTANCE.getAdapterClassName(ad);
                        }
                    } else {
                        adapterClassName = AdWaterfallHelper.INSTANCE.getAdapterClassName(ad);
                    }

                    adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(ad, data, adapterClassName));

                    // When shouldSkipAd returns true for this result, the task ends here and
                    // adEventListener is not reassigned.
                    if(shouldSkipAd(adLoadResult, AdFormat.BANNER))
                        return;

                    adEventListener = adLoadResult.getAdapter();

                    if(adEventListener != null) {
                        // ensureAdObject is what the adapter receives, not the raw MaxAd.
                        adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
                    }

                }), result -> AppUtils.postToMain(() -> {
                    // The publisher's onAdLoaded is delivered only from this result callback, on
                    // the main thread, rather than directly from the SDK callback.
                    if (externalListener != null) {
                        externalListener.onAdLoaded(ad);
                    }
                }));
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                if (externalListener != null) {
                    externalListener.onAdLoadFailed(adUnitId, error);
                }
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                if (externalListener != null) {
                    externalListener.onAdDisplayFailed(ad, error);
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                // The adapter gets the display event before the publisher does.
                if (adEventListener != null) {
                    adEventListener.onAdDisplayed(ad);
                }

                if (externalListener != null) {
                    externalListener.onAdDisplayed(ad);
                }
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                if (externalListener != null) {
                    externalListener.onAdHidden(ad);
                }
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (externalListener != null) {
                    externalListener.onAdClicked(ad);
                }
            }
        };
        // The listener the app handed over; one already set on the view replaces it below.
        if (listener.getPublisherListener() instanceof MaxAdViewAdListener) {
            externalListener = (MaxAdViewAdListener) listener.getPublisherListener();
        }
        // Runs last. Before the field assignment above, getInternalListener would return null.
        initialize();
    }

    @Override
    public AdInfo2 createAdInfo(MaxAdView originalAdObj, String defaultId, Object additionalId) {
        // Stores the view's unit id in the inherited adUnitId field as a side effect, besides
        // passing it into the new info.
        adUnitId = originalAdObj.getAdUnitId();
        return new AdInfo2(AdSdk.MAX, originalAdObj, AdFormat.BANNER, adUnitId);
    }

    @Override
    public Object getInternalListener() {
        return forwardingListener;
    }

    @Override
    public void captureOriginalListener() {
        // Reading the view's current listener may throw. Any exception is swallowed, and
        // externalListener keeps the value taken from the params.
        try {
            Object listener = AdWaterfallHelper.INSTANCE.getAdViewListener(adReference.get());
            // A null or non-MAX listener leaves the earlier value in place.
            if (listener instanceof MaxAdViewAdListener) {
                externalListener = (MaxAdViewAdListener) listener;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void attachListener() {
        // The publisher listener, if any, was captured first, so forwarding never drops one.
        if (adReference.get() != null)
            adReference.get().setListener(forwardingListener);
    }
}
