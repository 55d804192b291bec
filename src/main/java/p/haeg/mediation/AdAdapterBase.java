package p.haeg.mediation;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver;
import com.appharbr.sdk.engine.listeners.AHListener;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

/**
 * Base of the direct hooks: one per ad the app hands to the SDK (AdFactory builds it from the
 * MediationParams). It keeps the app's ad weakly, puts its own listener in place of the app's
 * (initialize: captureOriginalListener, then attachListener; the entry class hands
 * getInternalListener to the app), and on each load resolves the network that filled the ad
 * through AdNetworkAdapterFactory and starts that network's verifier (startVerification).
 * Verdicts go to the app's AHListener through verificationReporter. As an AdLifecycleObserver it
 * ties a banner to the screen its view is on.
 *
 * The members subclasses use, one name each: adReference, publisherListener, ahListener,
 * inAppBidding, adUnitId, eventBus, verificationReporter, mediationEvent, adLoadResult,
 * adEventListener, rewardInterceptor (isRewardSuppressed, reportReward); initialize, captureOriginalListener, attachListener, getInternalListener,
 * createAdInfo, createAdNetworkParams, shouldSkipAd, startVerification, resetState, isBlocked,
 * onResume, onPause, releaseResources.
 */
public abstract class AdAdapterBase<T> implements DirectAdHook, AdLifecycleObserver {

    public final MediationParams mediationParams;
    public final AdSdk mediationSdk;
    public final AdFormat adFormat;
    public WeakReference<T> adReference;
    /** The app's own listener, which the hook's listener forwards every callback to. */
    public Object publisherListener;
    public final AHListener ahListener;
    public final InAppBidding inAppBidding;
    public String adUnitId;
    public final EventBus eventBus;
    public final AdVerificationReporter verificationReporter;
    /** The direct-mediation timeout listener; none for ads added through the entry class. */
    public AdQualityTimeoutListener mediationEvent;
    /** The handler AdNetworkAdapterFactory resolved for the last load, and its verifier. */
    public AdHandlerBase adLoadResult;
    public AdEventListener adEventListener;
    /** A rewarded hook's interceptor of the reward of a force-closed ad. */
    public RewardInterceptor<?, ?> rewardInterceptor;

    public AdAdapterBase(MediationParams mediationParams) {
        this.mediationParams = mediationParams;
        this.mediationSdk = mediationParams.getAdSdk();
        this.adFormat = mediationParams.getAdFormat();
        this.adReference = new WeakReference<>((T) mediationParams.getAdObject());
        this.publisherListener = mediationParams.getPublisherListener();
        this.ahListener = mediationParams.getAhListener();
        this.inAppBidding = mediationParams.getInAppBidding();
        this.eventBus = new EventBus(CoroutineHolder.INSTANCE.createScopeCopy());
        this.verificationReporter = new AdVerificationReporter();
    }

    /** Swaps the listeners: the app's is kept (where it is read from the ad), the hook's is set. */
    public void initialize() {
        captureOriginalListener();
        attachListener();
    }

    /** Reads the app's listener from the ad where the app did not hand it over. */
    public void captureOriginalListener() {
    }

    /** Sets the hook's listener on the ad where the SDK takes it from the ad itself. */
    public void attachListener() {
    }

    /** The hook's listener: what the app sets on its ad in place of its own. */
    public Object getInternalListener() {
        return publisherListener;
    }

    /** The carrier of the loaded ad's data; the hook notes the ad unit id it reads from the ad. */
    public AdInfo2 createAdInfo(T ad, String defaultId, Object extra) {
        return new AdInfo2(mediationSdk, ad, adFormat, defaultId != null ? defaultId : adUnitId);
    }

    public AdNetworkParams createAdNetworkParams(Object ad, AdInfo2 adInfo, String adapterClassName) {
        AdNetworkParams params = new AdNetworkParams(verificationReporter, adInfo, ad, eventBus, ahListener,
                mediationEvent, inAppBidding);
        if (adapterClassName != null) {
            params.setTag(adapterClassName);
        }
        return params;
    }

    /**
     * True when there is nothing to verify for this load: no network could be resolved (or its
     * version is not supported). The app then hears that the ad is not analysed.
     */
    public boolean shouldSkipAd(AdHandlerBase loadResult, AdFormat format) {
        if (loadResult != null) {
            return false;
        }
        verificationReporter.reportAdNotVerified(adReference.get(), format, mediationSdk, adUnitId,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, mediationEvent, ahListener);
        return true;
    }

    /**
     * Resolves the filling network's handler and hands its verifier the loaded ad. Returns false
     * when nothing is verified.
     */
    public boolean startVerification(AdNetworkParams params) {
        adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(params);
        if (shouldSkipAd(adLoadResult, params.getMediatorExtraData().getFormat())) {
            return false;
        }
        adEventListener = adLoadResult.getAdapter();
        if (adEventListener != null) {
            adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
        }
        return adEventListener != null;
    }

    /** A new load starts: the verdict flags and the previous load's verifier go. */
    public void resetState() {
        verificationReporter.reset();
        releaseAdapter();
    }

    public final void releaseAdapter() {
        if (adLoadResult != null) {
            adLoadResult.release();
        } else if (adEventListener != null) {
            adEventListener.releaseResources();
        }
        adLoadResult = null;
        adEventListener = null;
        if (rewardInterceptor != null) {
            rewardInterceptor.release();
            rewardInterceptor = null;
        }
    }

    /** True once the interceptor gave the reward: the network's own reward is not passed on. */
    public boolean isRewardSuppressed() {
        return rewardInterceptor != null && rewardInterceptor.isRewarded();
    }

    /** The network rewarded the user: the interceptor has nothing left to give. */
    public void reportReward(Object ad) {
        if (rewardInterceptor != null) {
            rewardInterceptor.markRewarded();
        }
    }

    /** The screen showing the ad is resumed or paused. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** True once the verifier reported this ad blocked. */
    public boolean isBlocked() {
        return verificationReporter.blockedFlag.get();
    }

    @Override
    public Object getAdPayload() {
        return adReference.get();
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public AdResult getLastResult() {
        return getAdResult();
    }

    @Override
    public AdResult getAdResult() {
        if (adEventListener != null) {
            return adEventListener.getAdResult();
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void refreshAd() {
        resetState();
    }

    @Override
    public void setAdObject(Object adObject) {
        adReference = new WeakReference<>((T) adObject);
    }

    @Override
    public void showAd() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public WeakReference<Object> getAdReference() {
        return (WeakReference<Object>) (WeakReference<?>) adReference;
    }

    @Override
    public WeakReference<Lifecycle> getLifecycleReference() {
        T ad = adReference.get();
        if (ad instanceof View && ((View) ad).getContext() instanceof LifecycleOwner) {
            return new WeakReference<>(((LifecycleOwner) ((View) ad).getContext()).getLifecycle());
        }
        return null;
    }

    @Override
    public void destroy() {
        releaseResources();
    }

    @Override
    public void release() {
        releaseAdapter();
    }

    @Override
    public void releaseResources() {
        releaseAdapter();
        eventBus.clearListeners();
        adReference.clear();
    }
}
