/*
 * Base AdVerifier that holds one ad object weakly and forwards tracking calls to an optional
 * AdEventListener. verifyAd and refreshAd first drop any earlier handler and state through
 * releaseAdState. verifyAd then starts the timeout listener, but only when a listener is given and
 * the network is enabled. Load, click and close notifications are published on an EventBus that
 * runs on the default coroutine scope. createAdNetworkParams passes that bus and this wrapper's
 * reporter to the next handler, while most remaining overrides return UNKNOWN results, null or do
 * nothing.
 */
package p.haeg.mediation;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.configuration.model.AdapterStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AbstractAdWrapper<T> implements AdVerifier {

    public AdHandlerBase adState;
    public AdQualityTimeoutListener listener;
    public AdEventListener adHandler;
    /**
     * Held weakly, so the ad can be collected and getAdPayload can then return null.
     */
    public WeakReference<T> adRef;

    public AdVerificationReporter eventTracker;
    public AdFormat format;
    public final EventBus eventDispatcher;

    public AbstractAdWrapper(MediationParams params) {
        // The cast to T is erased at run time, so an object of the wrong type is not caught here.
        this.adRef = new WeakReference<>((T) params.getAdObject());
        this.format = params.getAdFormat();
        this.eventTracker = new AdVerificationReporter();
        this.eventDispatcher = new EventBus(CoroutineHolder.INSTANCE.getDefaultScope());
    }

    /**
     * Returns null when the network is enabled and the adapter version is accepted. The enabled
     * check runs first, so a disabled network reports AD_NETWORK_NOT_SUPPORTED even if its version
     * also mismatches.
     */
    public DirectMediationAdNotVerifyReason checkAdapterSupport(AdSdk sdk) {
        boolean isSupported = AdapterManager.getInstance().isNetworkEnabled(sdk);
        if (!isSupported) {
            return DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED;
        }
        if (AdapterRegistry.INSTANCE.getStatus(sdk) == AdapterStatus.VERSION_MISMATCH) {
            return DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH;
        }
        return null;
    }

    @Override
    public VerificationStatus verifyAd(Object ad, String adUnitId, AdSdk sdk, String sdkVersion, String DirectMediationVersion, String methodToHide, String DirectMediationId, Map<String, Object> packageList, AdQualityTimeoutListener listener) {
        // Releasing first clears the old listener and frees the previous handler and state before
        // the new listener replaces the field.
        releaseAdState();
        this.listener = listener;
        // Without a listener or with the network disabled no timeout starts, yet the result is
        // DO_NOT_WAIT in every case.
        if (this.listener != null && AdapterManager.getInstance().isNetworkEnabled(sdk)) {
            this.listener.startTimeout(ad, format, sdk.getId(), sdk.getName());
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    public AdNetworkParams createAdNetworkParams(Object adRef, AdInfo2 adResult, AdQualityTimeoutListener listener) {
        // Passes this wrapper's own reporter and event bus, with nulls in the two unused slots;
        // argument order must match the AdNetworkParams constructor.
        return new AdNetworkParams(eventTracker, adResult, adRef, eventDispatcher, null, listener, null);
    }

    @Override
    public void startTracking() {
        if (adHandler != null) {
            adHandler.startTracking();
        }
    }

    @Override
    public void onAdDisplayed(Object adRef) {
        // Default behavior – do nothing
    }

    @Override
    public void onAdClicked(Object adRef, AdFormat adFormat) {
        eventDispatcher.publish(AdEvent.ON_AD_CLICKED, adRef);
    }

    @Override
    public void pauseTracking() {
        if (adHandler != null) {
            adHandler.pauseTracking();
        }
    }

    @Override
    public AdResult getAdResult() {
        // Falls back to UNKNOWN when no handler exists, for example before verification or after
        // releaseAdState has nulled it.
        if (adHandler != null) {
            return adHandler.getAdResult();
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public Object getExtraData() {
        // Default behavior – do nothing
        return null;
    }

    @Override
    public void onAdClosed(Object adRef, AdFormat format) {
        eventDispatcher.publish(AdEvent.ON_AD_CLOSED, adRef);
    }

    @Override
    public AdResult getInitialAdResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void stopTracking() {
        if (adHandler != null) {
            adHandler.onStop();
        }
    }

    @Override
    public void loadVerifiedAd(Object ad, String networkScriptKey, AdSdk sdk, String version, String methodToHide, String bundleName, String bundleVersion, Map<String, Object> objectMap, AdQualityListener listener) {
        // Analysis is switched off before the timeout listener in the field is told the ad was
        // displayed; the listener parameter is a different, quality-result listener.
        eventTracker.disableAnalysis();
        if (this.listener != null) {
            this.listener.markDisplayed(ad, listener);
        }
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    @Override
    public void notifyAdLoaded(Object adObject, AdFormat adFormat) {
        eventDispatcher.publish(AdEvent.ON_AD_LOADED, adObject);
    }

    @Override
    public Object getAdPayload() {
        return adRef.get();
    }

    @Override
    public AdResult getLastResult() {
        return getAdResult();
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void refreshAd() {
        // Drops only the handler and state; the listener field and the ad reference stay in place.
        releaseAdState();
    }

    @Override
    public void setAdObject(Object adObject) {
        adRef = new WeakReference<>((T) adObject);
    }

    @Override
    public void showAd() {
    }

    /**
     * Clears listeners first, then releases and nulls the handler and state, so later tracking
     * calls become no-ops and getAdResult returns UNKNOWN.
     */
    public void releaseAdState() {
        if (listener != null) {
            listener.clearListeners();
        }
        if (adHandler != null) {
            adHandler.releaseResources();
            adHandler = null;
        }
        if (adState != null) {
            adState.release();
            adState = null;
        }
    }

    @Override
    public void releaseResources() {
        releaseAdState();
        if (listener != null) {
            listener.clearListeners();
        }
        // After this, getAdPayload returns null even though the wrapper itself remains usable.
        adRef.clear();
    }
}
