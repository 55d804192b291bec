package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.bds.AdListener;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.admanager.AdManagerAdView;

/**
 * Intercepts the AdManagerAdView's AdListener. prepareLoad saves the publisher's listener and
 * attachCallbacks installs gamAdListener; prepareLoad must run first, or the saved listener would
 * be gamAdListener itself.
 */
public class GamBannerAdapter2 extends AdAdapterBase<AdManagerAdView> {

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
            // Runs on the main thread; the internal stop happens before the publisher's
            // onAdClosed.
            AppUtils.postToMain(() -> {
                reloadAd();
                if (eventListener != null) {
                    eventListener.onStop();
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
            // Does not forward directly. The publisher's onAdLoaded is delivered from onLoad,
            // either at once or through the executor callback.
            reloadAd();
            GamBannerAdapter2.this.onLoad(null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AppUtils.postToMain(() -> {
                if (eventListener != null) {
                    eventListener.onAdEvent(adRef.get());
                }
                if (originalAdListener != null) {
                    originalAdListener.onAdOpened();
                }
            });
        }
    };


    public GamBannerAdapter2(MediationParams params) {
        super(params);
        init();
    }

    @Override
    public void prepareLoad() {
        originalAdListener = adRef.get().getAdListener();
    }

    /**
     * Attaches the internal {@link AdListener} to the GAM ad view to intercept lifecycle events.
     */
    @Override
    public void attachCallbacks() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(gamAdListener);
        }
    }

    @Override
    public AdInfo2 createAdSession(AdManagerAdView ref, String mediationId, Object adapter) {
        return new AdInfo2(AdSdk.GAM, ref, AdFormat.BANNER, ref.getAdUnitId());
    }

    @Override
    public void onLoad(Object ignore) {
        loaderState.reset();

        // The view is already gone: forward the load to the publisher and skip tracking.
        if (adRef.get() == null) {
            if (originalAdListener != null) {
                originalAdListener.onAdLoaded();
            }
            return;
        }

        // Read on the calling thread before the hand-off. Falls back to the GAM name when no
        // response info is present.
        String mediationAdapterClassName = adRef.get().getResponseInfo() != null ? adRef.get().getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
        AdInfo2 adInfo = createAdSession(adRef.get(), null, null);

        if (adRef.get().getAdSize() != null) {
            adInfo.setSize(new AdSizes(AdFormat.BANNER, adRef.get().getAdSize().getWidth(), adRef.get().getAdSize().getHeight()));
        }

        TaskExecutor.getInstance().executeWithCallback(new SafeTask(() -> {

            // Checked again because the view may be collected or released before the task runs.
            if (adRef == null || adRef.get() == null) {
                return;
            }

            ResponseInfoHelper.passCredentials(adRef.get().getResponseInfo(), adInfo);
            ResponseInfoHelper.findWinningBuyer(adRef.get(), adInfo, mediationAdapterClassName);
            // When the ad is blocked, the previous eventListener is kept and onAdLoaded is not
            // sent to it.
            if (isBlocked(loadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createLoadRequest(adRef.get(), adInfo, mediationAdapterClassName)), AdFormat.BANNER)) {
                return;
            }
            eventListener = loadResult.getEventListener();
            if (eventListener != null) {
                eventListener.onAdLoaded(loadResult.getAdView());
            }

        }), ignore1 -> {
            // The publisher callback is posted to the main thread from the executor's completion
            // callback.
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
        // Puts the publisher's listener back before the base class releases its references.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(originalAdListener);
        }
        super.releaseResources();
    }

    /**
     * Returns null: the internal listener is set on the ad view itself.
     */
    @Override
    public Object getListenerObject() {
        return null;
    }

}
