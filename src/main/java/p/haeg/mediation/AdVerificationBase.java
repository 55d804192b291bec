/*
 * Shared verification flow for network adapters. Subclasses build adWrapper in prepareAd and
 * supply hooks that pull out the ad object, its data and a JSON view of it. startAd prepares the
 * wrapper and opens a SdkWebAdController session bound to the AdController tracker. Load and
 * display events extract data, feed it to the session and run verifyBlockReasons, which checks the
 * JSON with DomainChecker and moves adResult toward verified, blocked or reported while firing
 * events and reports. A subscription to the full-screen duration-limit event forces a block on
 * timeout, and releaseResources tears everything down and unsubscribes.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdVerificationBase extends AdNetworkAdapter {
    /**
     * Callbacks from viewabilityTracker. They republish the ad type, raise block events, forward
     * changed reasons and stop on clear. A first block is reported with an empty report set.
     */
    public final AdControllerHost eventListener3 = new AdControllerHost() {
        @Override
        public void onWebViewAttached() {
            getEventListener().publish(AdEvent.ON_AD_TYPE_EXTRACTED, getAdType());
        }

        @Override
        public void onBlockReasons(@NonNull WeakReference<WebView> adWebViewRef, @NonNull Set<AdBlockReason> adBlockReasons) {
            // onStart runs before ON_AD_BLOCKED is published, in the same order as the blocked
            // branch of verifyBlockReasons.
            onStart();
            getEventListener().publish(AdEvent.ON_AD_BLOCKED, adBlockReasons.toArray(new AdBlockReason[adBlockReasons.size()]));
            reportBlockReasons(AdVerificationBase.this, adWebViewRef.get(), adBlockReasons, new HashSet<AdBlockReason>());
        }

        @Override
        public void onBlockReasonsChanged(@NonNull WeakReference<WebView> adWebViewRef, @NonNull Set<AdBlockReason> adBlockReasons, @NonNull Set<AdBlockReason> reportReasons) {
            reportBlockReasons(AdVerificationBase.this, adWebViewRef.get(), adBlockReasons, reportReasons);
        }

        @Override
        public void onAdsCleared() {
            onStop2();
        }
    };

    /**
     * Static entry point that forwards to reportVerification on the given adapter instance.
     */
    public static void reportBlockReasons(AdVerificationBase dynamicEventsAdapterRef, Object viewRef, Set<AdBlockReason> adBlockReasons, Set<AdBlockReason> reportReasons) {
        dynamicEventsAdapterRef.reportVerification(viewRef, adBlockReasons, reportReasons);
    }

    /**
     * Null until initSession runs. startTracking, pauseTracking, processAd, onTimeout and
     * releaseResources all dereference it, so startAd must be called first.
     */
    public SdkWebAdController verificationSession;
    public final AdController viewabilityTracker;
    /**
     * Set by the subclass in prepareAd, and read by nearly every other method here.
     */
    public AdInstanceProvider adWrapper;
    public EventBusParams<Long> durationLimitListener;
    public AdResult adResult;
    public AdFormat adFormat;
    public DomainChecker validator;
    /**
     * False by default. When true, onAdLoaded refreshes the session, and a blocked ad is stopped
     * through stopAd rather than having its WebView attached.
     */
    public boolean fullscreen = false;

    public AdVerificationBase(@NonNull AdNetworkParams adNetworkParams, AdFeaturesManager featuresManager) {
        super(adNetworkParams, featuresManager);
        // The duration-limit subscription is made during construction and uses the event listener
        // set up by the superclass.
        initDurationLimit();
        adFormat = featuresManager.getFeaturesParams().getAdFormat();
        validator = new DomainChecker();
        // validator has to be created on the line above, or the tracker would receive null.
        viewabilityTracker = new AdController(eventListener3, adFormat, adNetworkParams.getMediatorExtraData().getAdObjectRef(), validator, false);
        adResult = new AdResult(AdStateResult.UNKNOWN);
    }

    public abstract void prepareAd(Object adObject, AdInfo2 adInfo);

    public abstract Object extractAdObject(Object adObject);

    public abstract Object extractAdData(Object adObject, String value);

    public abstract JSONObject parseAdJson(Object adObjectData);

    /**
     * prepareAd must run first because initSession reads adWrapper to build the payload and the
     * session.
     */
    public void startAd(Object adObject, AdInfo2 adInfo, ParamsEnricher params) {
        prepareAd(adObject, adInfo);
        initSession(adInfo.getDefaultId(), params);
    }

    public final void initSession(String adNetworkId, ParamsEnricher params) {
        AdPayload payload = createSessionInfo(adNetworkId);
        AdInstanceProvider adInstance = adWrapper;
        AdFormat adFormat = this.adFormat;
        // The session is told whether a mediation event exists and whether the features have a
        // renderer.
        verificationSession = new SdkWebAdController(
                payload,
                adInstance,
                params,
                adFormat,
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                getEventListener(),
                getAdNetworkParams().getMediationEvent() != null,
                getFeatures().hasRenderer()
        );
        verificationSession.initialize(adNetworkId, adInstance, adInstance.getAdInstance(), params);
        // The tracker is bound only after the session has been initialized with the wrapper and
        // its ad instance.
        viewabilityTracker.bind(adInstance, verificationSession);
    }

    @NonNull
    public final AdPayload createSessionInfo(String placementId) {
        AdPayload adPayload = new AdPayload(placementId, adWrapper.getAdSdk());
        adPayload.setParentAdFormat(adFormat);
        adPayload.setAdFormat(AdFormat.NATIVE);
        adPayload.setBiddingId(adWrapper.getPlacement());
        adPayload.setMediationSdk(adWrapper.getConfiguredAdSdk());
        return adPayload;
    }


    @Override
    public void startTracking() {
        verificationSession.clearState();
    }

    @Override
    public void onAdDisplayed(Object instance) {
        super.onAdDisplayed(instance);
        // If the display callback passed an Activity it is used directly; otherwise the current
        // activity is found by reflection.
        Activity activity = null;
        if (instance instanceof Activity) {
            activity = (Activity) instance;
        } else {
            activity = ReflectionUtils.getCurrentActivity();
        }
        adWrapper.onActivityAttached(activity);

        getEventListener().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        Object adObject = extractAdObject(instance);
        // The wrapper is told about the extracted object even when it is null, but processing
        // happens only for a non-null object.
        adWrapper.onAdLoaded(adObject);
        if (adObject != null) {
            processAd(instance, adObject);
        }
    }

    /**
     * adObject is the event's instance and value is the extracted data. The same parsed JSON goes
     * to the session and then to the block check.
     */
    public final void processAd(Object adObject, Object value) {
        JSONObject adJsonData = parseAdJson(value);
        verificationSession.handleAdResponse(adObject, adJsonData);
        verifyBlockReasons(adObject, adJsonData);
    }

    public final void reportVerification(@NonNull Object renderedAdObject, @NonNull Set<AdBlockReason> adBlockReasons, @NonNull Set<AdBlockReason> reportReasons) {
        getAdNetworkParams().getEventsBridge().reportAdIncident(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                adFormat,
                adWrapper.getAdSdk(),
                adWrapper.resolveValue(renderedAdObject),
                adWrapper.getAdUnitId(),
                getAdNetworkParams().getPublisherEventsBridge(),
                getAdNetworkParams().getMediationEvent(),
                adBlockReasons,
                reportReasons);
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        if (fullscreen) {
            verificationSession.refreshState();
        }
        viewabilityTracker.refresh();
        // The data is extracted with a null key, and when it is null the wrapper is updated but no
        // verification runs.
        Object webViewRef = extractAdData(adObject, null);
        adWrapper.onAdLoaded(webViewRef);
        if (webViewRef != null) {
            processAd(adObject, webViewRef);
        }
    }

    public final void verifyBlockReasons(Object value, @NonNull JSONObject adJsonData) {
        // If the wrapper is not loaded, nothing happens: no state change and no report.
        if (!adWrapper.isLoaded()) {
            return;
        }
        try {
            Set<AdBlockMatch> collectedBlockedItems = validator.collectBlockedDomains(adJsonData);
            // With no matches the ad is marked VERIFIED and reported as verified; the return skips
            // the incident report.
            if (collectedBlockedItems.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                getAdNetworkParams().getEventsBridge().reportAdVerified(
                        getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                        adFormat,
                        adWrapper.getAdSdk(),
                        getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                        getAdNetworkParams().getMediationEvent(),
                        getAdNetworkParams().getPublisherEventsBridge());
                return;
            }
            Set<AdBlockReason> newBlockedItems = new HashSet<>();
            Set<AdBlockReason> newReportedItems = new HashSet<>();
            // Each match is resolved with false. Actions other than the two handled here add no
            // reason to either set.
            for (AdBlockMatch reasonMathc : collectedBlockedItems) {
                switch (reasonMathc.resolveAction(false)) {
                    case BLOCK_AND_SEND: {
                        newBlockedItems.add(reasonMathc.getReason());
                        verificationSession.processAdResponse(value, adJsonData, reasonMathc, true, false);
                        break;
                    }
                    case REPORT_AND_SEND: {
                        newReportedItems.add(reasonMathc.getReason());
                        verificationSession.processAdResponse(value, adJsonData, reasonMathc, false, false);
                        break;
                    }
                }
            }

            // Reasons build up in adResult across calls, whereas the new sets hold only this
            // call's reasons.
            adResult.blockReasons.addAll(newBlockedItems);
            adResult.reportReasons.addAll(newReportedItems);

            // Only block reasons decide between verified and blocked. For example, a single
            // REPORT_AND_SEND match still reports the ad as verified, then moves it to REPORTED,
            // and sends an incident with an empty block set and one report reason.
            if (newBlockedItems.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                getAdNetworkParams().getEventsBridge().reportAdVerified(
                        getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                        adFormat,
                        adWrapper.getAdSdk(),
                        getAdNetworkParams().getMediatorExtraData().getAdUnitId(),
                        getAdNetworkParams().getMediationEvent(),
                        getAdNetworkParams().getPublisherEventsBridge());
            } else {
                // In the blocked branch the WebView is read from the tracker before the tracker is
                // stopped, and the block event is published last, after onStart.
                onStop2();
                adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                adWrapper.onDestroy();
                if (fullscreen) {
                    verificationSession.stopAd(new WeakReference<>(viewabilityTracker.getWebView()), new SafeTask(() -> {}));
                } else {
                    verificationSession.attachWebView(new WeakReference<>(viewabilityTracker.getWebView()));
                }
                viewabilityTracker.stop();
                onStart();
                getEventListener().publish(AdEvent.ON_AD_BLOCKED, newBlockedItems.toArray(new AdBlockReason[newBlockedItems.size()]));
            }
            if (!newReportedItems.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
            }
            // The incident report goes out whenever at least one match was collected, even if
            // neither set received a reason.
            reportVerification(value, newBlockedItems, newReportedItems);
        } catch (JSONException e) {
            // A JSONException skips every remaining step; it is printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void pauseTracking() {
        verificationSession.stop();
    }

    @Override
    public AdResult getAdResult() {
        // The reported result combines this adapter's state and reasons with the tracker's result.
        return adResult.merge(viewabilityTracker.getResult());
    }

    @Override
    public AdSdk getAdSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Always WAIT_FOR_DIAGNOSING, no matter what state adResult is in.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @NonNull
    public AdType getAdType() {
        return adWrapper.getAdType();
    }

    @Override
    public void onStop() {
    }

    public final void initDurationLimit() {
        // onTimeout is registered as the handler for the full-screen duration-limit event.
        durationLimitListener = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onTimeout);
        getEventListener().subscribeEntry(durationLimitListener);
    }

    @NonNull
    public Unit onTimeout(Long timeoutInfo) {
        getEventListener().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        verificationSession.setDelay(timeoutInfo);
        Set<AdBlockReason> adBlockReasonSet = new HashSet<>();
        adBlockReasonSet.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        getAdNetworkParams().getEventsBridge().reportAdIncident(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                adFormat,
                adWrapper.getAdSdk(),
                adWrapper.resolveValue(null),
                adWrapper.getAdUnitId(),
                getAdNetworkParams().getPublisherEventsBridge(),
                getAdNetworkParams().getMediationEvent(),
                adBlockReasonSet,
                new HashSet<>());
        viewabilityTracker.stop();
        return Unit.INSTANCE;
    }

    @Override
    public void releaseResources() {
        verificationSession.releaseResources();
        adWrapper.releaseResources();
        viewabilityTracker.release();
        // validator is nulled here, so the check stops a second release from failing on it.
        if (validator != null) {
            validator.reset();
            validator = null;
        }
        adResult.releaseResources();

        // The listener is unsubscribed while the field still holds it; only after that is it
        // cleared.
        getEventListener().unsubscribeEntry(durationLimitListener);
        durationLimitListener = null;

        super.releaseResources();
    }
}
