/*
 * Sits between a GAM banner view and the app's own AdListener. captureOriginalListener saves the
 * app's listener, attachListener puts gamAdListener on the view in its place, and callbacks are
 * passed on to the saved listener. On load, onLoad builds an AdInfo2 for the banner and resolves a
 * network verifier for the winning buyer on a background task, and the app then hears the load.
 * Open and close also reach the verifier as display and stop. releaseResources puts the app's
 * listener back.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.bds.AdListener;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.admanager.AdManagerAdView;

public class GamAdManagerBannerAdapter extends AdAdapterBase<AdManagerAdView> {

    /**
     * Stays null until captureOriginalListener runs; each forward checks it, so callbacks that
     * come before capture are not passed to the app.
     */
    public AdListener originalAdListener = null;

    public final AdListener gamAdListener = new AdListener() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (originalAdListener != null) {
                originalAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Close work runs on the main thread: the state is reset and the verifier is stopped
            // before the app hears onAdClosed.
            AppUtils.postToMain(() -> {
                resetState();
                if (adEventListener != null) {
                    adEventListener.onStop();
                }
                if (originalAdListener != null) {
                    originalAdListener.onAdClosed();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (originalAdListener != null) {
                originalAdListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (originalAdListener != null) {
                originalAdListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The state is reset before onLoad so each load starts a new check; the app's
            // onAdLoaded is called from onLoad, not here.
            resetState();
            GamAdManagerBannerAdapter.this.onLoad(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // The verifier gets the ad view as the displayed object before the app's onAdOpened
            // runs.
            AppUtils.postToMain(() -> {
                if (adEventListener != null) {
                    adEventListener.onAdDisplayed(adReference.get());
                }
                if (originalAdListener != null) {
                    originalAdListener.onAdOpened();
                }
            });
        }
    };


    public GamAdManagerBannerAdapter(MediationParams params) {
        super(params);
        initialize();
    }

    @Override
    public void captureOriginalListener() {
        originalAdListener = adReference.get().getAdListener();
    }

    /**
     * Attaches the internal {@link AdListener} to the GAM ad view to intercept lifecycle events.
     */
    @Override
    public void attachListener() {
        if (adReference != null && adReference.get() != null) {
            adReference.get().setAdListener(gamAdListener);
        }
    }

    /**
     * Only the view is read: the session is a GAM banner keyed by the view's own ad unit id.
     */
    public AdInfo2 createAdSession(AdManagerAdView ref, String mediationId, Object adapter) {
        return new AdInfo2(AdSdk.GAM, ref, AdFormat.BANNER, ref.getAdUnitId());
    }

    public void onLoad(Object ignore) {

        // Once the weak view has been collected there is nothing to check, so the load goes
        // straight to the app.
        if (adReference.get() == null) {
            if (originalAdListener != null) {
                originalAdListener.onAdLoaded();
            }
            return;
        }

        // Read on the calling thread before the task; without response info the name falls back to
        // the GAM SDK name, which the winning-buyer lookup then receives.
        String mediationAdapterClassName = adReference.get().getResponseInfo() != null ? adReference.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
        AdInfo2 adInfo = createAdSession(adReference.get(), null, null);

        // The size is set only when the view reports one; for example, a 320x50 banner gives
        // AdSizes(BANNER, 320, 50).
        if (adReference.get().getAdSize() != null) {
            adInfo.setSize(new AdSizes(AdFormat.BANNER, adReference.get().getAdSize().getWidth(), adReference.get().getAdSize().getHeight()));
        }

        TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {

            // The weak view can be collected while the task waits, so it is checked again here.
            if (adReference == null || adReference.get() == null) {
                return;
            }

            ResponseInfoHelper.passCredentials(adReference.get().getResponseInfo(), adInfo);
            ResponseInfoHelper.findWinningBuyer(adReference.get(), adInfo, mediationAdapterClassName);
            // When no network handler is resolved, nothing is verified and no verifier hears the
            // load.
            if (shouldSkipAd(adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(adReference.get(), adInfo, mediationAdapterClassName)), AdFormat.BANNER)) {
                return;
            }
            // adLoadResult and adEventListener are fields, so the later open and close callbacks
            // reach this verifier.
            adEventListener = adLoadResult.getAdapter();
            if (adEventListener != null) {
                adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
            }

        }), ignore1 -> {
            // This lambda is the callback given to executeWithCallback; it forwards onAdLoaded to
            // the app on the main thread.
            AppUtils.postToMain(() -> {
                if (originalAdListener != null) {
                    originalAdListener.onAdLoaded();
                }
            });
        });
    }

    /**
     * Restores the original listener and releases internal references on cleanup.
     */
    @Override
    public void releaseResources() {
        if (adReference != null && adReference.get() != null) {
            // The app's saved listener goes back on the view before the base class releases its
            // references.
            adReference.get().setAdListener(originalAdListener);
        }
        super.releaseResources();
    }

    /**
     * Returns null: the internal listener is set on the ad view itself.
     */
    @Override
    public Object getInternalListener() {
        return null;
    }

}
