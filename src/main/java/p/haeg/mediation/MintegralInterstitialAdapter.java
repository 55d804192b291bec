/*
 * Wraps a Mintegral interstitial handler by installing its own InterstitialListener on it and
 * passing every callback on to the listener the app had set, which captureOriginalListener looks
 * up through DeepSearch.findCached. On load success it creates a fresh
 * MintegralInterstitialVerifier for the handler and reports the load to it. Show, close and click
 * events reach that verifier before the app's listener, while failures go only to the app.
 * releaseResources puts the app's listener back on the handler before the base cleanup.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.out.InterstitialListener;
import com.nbridge.msdk.out.MBInterstitialHandler;
import com.nbridge.msdk.out.MBridgeIds;

public class MintegralInterstitialAdapter extends AdLoaderBase<MBInterstitialHandler> {

    /**
     * Listener the app had set on the handler. It stays null until it is captured, and each
     * forwarding call checks for null.
     */
    public InterstitialListener originalListener = null;
    public final InterstitialListener adListener;

    public AdInfo2 createAdWrapper(MBInterstitialHandler ad, String adUnitId, Object value) {
        AdInfo2 adData = new AdInfo2(AdSdk.MINTEGRAL, ad, AdFormat.INTERSTITIAL);
        adData.setAdUnitId(adUnitId);
        return adData;
    }

    public MintegralInterstitialAdapter(MediationParams mediationParams) {
        super(mediationParams);
        // adListener is final and assigned before initialize() at the end of the constructor, so
        // it is already set whenever initialize runs.
        adListener = new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess(MBridgeIds mBridgeIds) {
                // Each load success resets state and replaces adEventListener with a new verifier
                // built around the current handler. Events after a reload therefore go to the
                // verifier for the latest load.
                resetState();
                adEventListener = new MintegralInterstitialVerifier(new AdNetworkParams(verificationReporter, createAdWrapper(adReference.get(), null, null), adReference.get(), eventBus, ahListener, null, inAppBidding));
                adEventListener.onAdLoaded(adReference.get());
                if (originalListener != null) {
                    originalListener.onInterstitialLoadSuccess(mBridgeIds);
                }
            }

            @Override
            public void onInterstitialLoadFail(MBridgeIds mBridgeIds, String s) {
                if (originalListener != null) {
                    originalListener.onInterstitialLoadFail(mBridgeIds, s);
                }
            }

            @Override
            public void onInterstitialShowSuccess(MBridgeIds mBridgeIds) {
                if (adEventListener != null) {
                    adEventListener.onAdDisplayed(mBridgeIds);
                }
                if (originalListener != null) {
                    originalListener.onInterstitialShowSuccess(mBridgeIds);
                }
            }

            @Override
            public void onInterstitialShowFail(MBridgeIds mBridgeIds, String s) {
                if (originalListener != null) {
                    originalListener.onInterstitialShowFail(mBridgeIds, s);
                }
            }

            @Override
            public void onInterstitialClosed(MBridgeIds mBridgeIds) {
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }
                if (originalListener != null) {
                    originalListener.onInterstitialClosed(mBridgeIds);
                }
            }

            @Override
            public void onInterstitialAdClick(MBridgeIds mBridgeIds) {
                if (adEventListener != null) {
                    adEventListener.onAdClicked();
                }
                if (originalListener != null) {
                    originalListener.onInterstitialAdClick(mBridgeIds);
                }
            }
        };

        initialize();
    }

    @Override
    public Object getInternalListener() {
        // No separate listener object is exposed here; adListener is set directly on the handler
        // by attachListener.
        return null;
    }

    @Override
    public void captureOriginalListener() {
        originalListener = DeepSearch.findCached(AdObjectType.MINTEGRAL_INTERSTITIAL_LISTENER_OBJECT, InterstitialListener.class, adReference.get(), 3);
    }


    @Override
    public void attachListener() {
        if (adReference != null && adReference.get() != null) {
            adReference.get().setInterstitialListener(adListener);
        }
    }

    @Override
    public void releaseResources() {
        // The app's listener is restored before the base cleanup and before the field is cleared.
        // Clearing the field first would set a null listener on the handler instead of handing it
        // back to the app's listener.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setInterstitialListener(originalListener);
        }
        super.releaseResources();
        originalListener = null;
    }
}
