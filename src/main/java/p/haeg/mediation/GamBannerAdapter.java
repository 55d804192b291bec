/*
 * Wraps a banner AdView by swapping in its own AdListener. captureOriginalListener saves the app's
 * listener, attachListener installs internalListener, and releaseResources puts the saved one
 * back. Most events are forwarded to the saved listener. onAdLoaded instead goes through
 * onAdReady, which builds an AdInfo2 and resolves a handler on a background task before notifying
 * the app on the main thread. The inherited adEventListener is replaced with that handler's
 * adapter and receives the close, open and loaded notifications.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.bds.AdListener;
import com.google.android.gms.bds.AdView;
import com.google.android.gms.bds.LoadAdError;

public class GamBannerAdapter extends AdAdapterBase<AdView> {

    /**
     * Null until captureOriginalListener runs, and still null if the app set no listener, so every
     * forward checks it.
     */
    public AdListener wrappedListener = null;
    public final com.google.android.gms.bds.AdListener internalListener = new com.google.android.gms.bds.AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (getExternalListener(GamBannerAdapter.this) != null) getExternalListener(GamBannerAdapter.this).onAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Posted to the main thread so the stop notification, state reset and the app's
            // onAdClosed run there in that order.
            AppUtils.postToMain(() -> {
                // All four listener accessors return the same adEventListener field, so this
                // check covers the call.
                if (getStopListener(GamBannerAdapter.this) != null) getClickListener(GamBannerAdapter.this).onStop();
                finishClose(GamBannerAdapter.this);
                if (getExternalListener(GamBannerAdapter.this) != null) getExternalListener(GamBannerAdapter.this).onAdClosed();
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (getExternalListener(GamBannerAdapter.this) != null) getExternalListener(GamBannerAdapter.this).onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (getExternalListener(GamBannerAdapter.this) != null) getExternalListener(GamBannerAdapter.this).onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // State is reset before onAdReady starts handling the new load.
            refreshOnLoad(GamBannerAdapter.this);
            GamBannerAdapter.this.onAdReady(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (getBannerListener(GamBannerAdapter.this) != null) getLoadListener(GamBannerAdapter.this).onAdDisplayed(null);
            if (getExternalListener(GamBannerAdapter.this) != null) getExternalListener(GamBannerAdapter.this).onAdOpened();
        }
    };

    public GamBannerAdapter(MediationParams params) {
        super(params);
        initialize();
    }

    public static AdListener getExternalListener(GamBannerAdapter adapter) {
        return adapter.wrappedListener;
    }

    public static void refreshOnLoad(GamBannerAdapter adapter) {
        adapter.resetState();
    }

    public static AdEventListener getBannerListener(GamBannerAdapter adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getLoadListener(GamBannerAdapter adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getStopListener(GamBannerAdapter adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClickListener(GamBannerAdapter adapter) {
        return adapter.adEventListener;
    }

    public static void finishClose(GamBannerAdapter adapter) {
        adapter.resetState();
    }

    public AdInfo2 createInfo(AdView ad, String jsonInfo, Object auction) {
        // Records AdSdk.ADMOB as origin and the view's ad unit id as the default id.
        return new AdInfo2(AdSdk.ADMOB, ad, AdFormat.BANNER, ad.getAdUnitId());
    }

    public void onAdReady(Object currentAd) {

        // If the view has been collected, the app is still told the ad loaded, but no AdInfo2 or
        // handler is built.
        if (adReference.get() == null) {
            if (wrappedListener != null) {
                wrappedListener.onAdLoaded();
            }
            return;
        }

        // Uses the mediation adapter class name when response info exists, otherwise the ADMOB
        // name.
        String passedSdkName = adReference.get().getResponseInfo() != null ?
                adReference.get().getResponseInfo().getMediationAdapterClassName()
                : AdSdk.ADMOB.getName();

        AdInfo2 adInfo = createInfo(adReference.get(), null, null);
        if (adReference.get().getAdSize() != null) {
            adInfo.setSize(new AdSizes(AdFormat.BANNER, adReference.get().getAdSize().getWidth(), adReference.get().getAdSize().getHeight()));
        }
        // Credential passing, buyer lookup and handler resolution run on the TaskExecutor; the
        // second lambda posts the app's onAdLoaded to the main thread. The return on a skipped
        // handler only leaves the task body.
        TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {
            // Checked again because the view can be collected between scheduling and running the
            // task.
            if (adReference != null && adReference.get() != null) {
                ResponseInfoHelper.passCredentials(adReference.get().getResponseInfo(), adInfo);
                ResponseInfoHelper.findWinningBuyer(adReference.get(), adInfo, passedSdkName);
                AdNetworkParams wrapping = createAdNetworkParams(adReference.get(), adInfo, passedSdkName);
                AdHandlerBase handler = adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(wrapping);
                if (shouldSkipAd(handler, AdFormat.BANNER)) return;
                // adEventListener is replaced only when the handler is not skipped.
                adEventListener = handler.getAdapter();
                if (adEventListener != null) {
                    adEventListener.onAdLoaded(handler.ensureAdObject());
                }
            }
        }), result -> AppUtils.postToMain(() -> {
            if (wrappedListener != null) {
                wrappedListener.onAdLoaded();
            }
        }));
    }

    public Object getResponse() {
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // Must run before attachListener, otherwise the saved listener would be internalListener
        // itself.
        wrappedListener = adReference.get().getAdListener();
    }

    @Override
    public void attachListener() {
        if (adReference != null && adReference.get() != null) {
            adReference.get().setAdListener(internalListener);
        }
    }

    @Override
    public void releaseResources() {
        if (adReference != null && adReference.get() != null) {
            // Puts the app's listener back on the view before the base release, then drops this
            // adapter's reference to it.
            adReference.get().setAdListener(wrappedListener);
        }
        super.releaseResources();
        this.wrappedListener = null;
    }
}
