package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.bds.AdListener;
import com.google.android.gms.bds.AdView;
import com.google.android.gms.bds.LoadAdError;

/**
 * Puts internalListener on the AdView, forwards events to the app's original listener, and
 * restores that listener on release.
 */
public class GamBannerAdapter extends AdAdapterBase<AdView> {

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
            // Close handling runs on the main thread in this order: mediated stop, state refresh,
            // then the app's listener.
            AppUtils.postToMain(() -> {
                // All four listener accessors return the same mediatedListener field, so this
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
            refreshOnLoad(GamBannerAdapter.this);
            // Load is not forwarded here. onAdReady delivers onAdLoaded to the app's listener
            // after processing.
            GamBannerAdapter.this.onAdReady(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (getBannerListener(GamBannerAdapter.this) != null) getLoadListener(GamBannerAdapter.this).onAdOpened(null);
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
        adapter.refreshState();
    }

    public static MediatedAdListener getBannerListener(GamBannerAdapter adapter) {
        return adapter.mediatedListener;
    }

    public static MediatedAdListener getLoadListener(GamBannerAdapter adapter) {
        return adapter.mediatedListener;
    }

    public static MediatedAdListener getStopListener(GamBannerAdapter adapter) {
        return adapter.mediatedListener;
    }

    public static MediatedAdListener getClickListener(GamBannerAdapter adapter) {
        return adapter.mediatedListener;
    }

    public static void finishClose(GamBannerAdapter adapter) {
        adapter.refreshState();
    }

    @Override
    public AdInfo2 createInfo(AdView ad, String jsonInfo, Object auction) {
        // Always tagged ADMOB with the BANNER format. jsonInfo and auction are ignored.
        return new AdInfo2(AdSdk.ADMOB, ad, AdFormat.BANNER, ad.getAdUnitId());
    }

    @Override
    public void onAdReady(Object currentAd) {
        loadTracker.onLoaded();

        // If the AdView has been collected, the app's listener still gets onAdLoaded,
        // synchronously and without processing.
        if (adRef.get() == null) {
            if (wrappedListener != null) {
                wrappedListener.onAdLoaded();
            }
            return;
        }

        // Uses the mediation adapter class name from the response, or ADMOB's name when there is
        // no response info. It is read on the calling thread before the background task runs.
        String passedSdkName = adRef.get().getResponseInfo() != null ?
                adRef.get().getResponseInfo().getMediationAdapterClassName()
                : AdSdk.ADMOB.getName();

        AdInfo2 adInfo = createInfo(adRef.get(), null, null);
        if (adRef.get().getAdSize() != null) {
            adInfo.setSize(new AdSizes(AdFormat.BANNER, adRef.get().getAdSize().getWidth(), adRef.get().getAdSize().getHeight()));
        }
        // Response parsing runs in the background. The app's onAdLoaded is posted to the main
        // thread from the completion callback.
        TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {
            // Checked again because the AdView may be collected before the task runs.
            if (adRef != null && adRef.get() != null) {
                ResponseInfoHelper.passCredentials(adRef.get().getResponseInfo(), adInfo);
                ResponseInfoHelper.findWinningBuyer(adRef.get(), adInfo, passedSdkName);
                MediationParams wrapping = createParams(adRef.get(), adInfo, passedSdkName);
                AdHandlerBase handler = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(wrapping);
                if (shouldSkip(handler, AdFormat.BANNER)) return;
                // mediatedListener is replaced only when the handler is not skipped.
                mediatedListener = handler.getAdapter();
                if (mediatedListener != null) {
                    mediatedListener.onAdLoaded(handler.ensureAdObject());
                }
            }
        }), result -> AppUtils.postToMain(() -> {
            if (wrappedListener != null) {
                wrappedListener.onAdLoaded();
            }
        }));
    }

    @Override
    public Object getResponse() {
        return null;
    }

    @Override
    public void captureListener() {
        // Keeps the app's own listener so events can be forwarded to it and it can be put back on
        // release.
        wrappedListener = adRef.get().getAdListener();
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(internalListener);
        }
    }

    @Override
    public void releaseResources() {
        if (adRef != null && adRef.get() != null) {
            // The app's listener is restored before the base release. wrappedListener is nulled
            // last, because the restore needs it.
            adRef.get().setAdListener(wrappedListener);
        }
        super.releaseResources();
        this.wrappedListener = null;
    }
}
