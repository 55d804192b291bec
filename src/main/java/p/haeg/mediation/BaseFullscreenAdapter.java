/*
 * Shared base for fullscreen ad adapters that verify an ad while it is shown. The constructor
 * creates an AdControllerHost callback object, passes it into an AdController (displayTracker),
 * and creates a WebAdController session. A subclass implements prepareAd to assign adWrapper, and
 * setupAd then binds that wrapper to the session and the tracker. Block decisions are reported to
 * the events bridge as incidents. For full-screen formats, a duration-limit event forces a block
 * and stops tracking, and releaseResources tears down the tracker, session, wrapper and that
 * subscription.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public abstract class BaseFullscreenAdapter extends AdNetworkAdapter {

    public final AdControllerHost adStateListener;
    public final AdController displayTracker;
    public final AdFormat adFormat;
    public EventBusParams<Long> fullscreenTimeout;
    public AdWrapper adWrapper;
    public WebAdController adSession;

    public BaseFullscreenAdapter(AdNetworkParams fullscreenAdNetworkParams, AdFeaturesManager controller,
                                 boolean shouldCheckPrivacy) {
        this(fullscreenAdNetworkParams, controller, shouldCheckPrivacy, true);
    }

    public BaseFullscreenAdapter(AdNetworkParams fullscreenAdNetworkParams, AdFeaturesManager controller,
                                 boolean shouldCheckPrivacy, boolean shouldValidateByJs) {
        super(fullscreenAdNetworkParams, controller);
        // The alias lets the anonymous host reach the adapter's members and fields.
        final BaseFullscreenAdapter self = this;
        this.adStateListener = new AdControllerHost() {
            @Override
            public void onWebViewAttached() {
                // The URL check runs on TaskExecutor inside a SafeTask. When checkBlockedReasons
                // returns false, because the wrapper is not loaded or nothing is blocked, the ad
                // is reported as not verified with AD_VALIDATED_ON_DISPLAY.
                TaskExecutor.getInstance().execute(new SafeTask(() -> {
                    if (!self.checkBlockedReasons(WebViewFinder.extractUrls(self.adWrapper.resolveJsonValue(), AdapterManager.getInstance().getSplPattern()))) {
                        AdVerificationReporter reporter = self.getAdNetworkParams().getEventsBridge();
                        Object adObject = self.getAdNetworkParams().getMediatorExtraData().getAdObjectRef();
                        AdFormat format = self.adFormat;
                        reporter.reportAdNotVerified(adObject, format, self.adWrapper.getAdSdk(), self.adWrapper.getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, self.getAdNetworkParams().getMediationEvent(), self.getAdNetworkParams().getPublisherEventsBridge());
                    }
                }));
                // This is published right away and does not wait for the URL task above to finish.
                self.getEventListener().publish(AdEvent.ON_AD_TYPE_EXTRACTED, self.adWrapper.getAdType());
            }

            @Override
            public void onBlockReasons(WeakReference<WebView> webViewWeakRef, Set<AdBlockReason> blockReasons) {
                // onStart runs first, then the block event carries the reasons as an array, and
                // the incident is reported through onBlockReasonsChanged with an empty set of
                // trigger reasons.
                self.onStart();
                self.getEventListener().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));

                onBlockReasonsChanged(webViewWeakRef, blockReasons, new HashSet<AdBlockReason>());
            }

            @Override
            public void onBlockReasonsChanged(WeakReference<WebView> webViewWeakRef, Set<AdBlockReason> blockReasons,
                                             Set<AdBlockReason> racTriggerReasons) {
                AdVerificationReporter reporter = self.getAdNetworkParams().getEventsBridge();
                Object adObject = self.getAdNetworkParams().getMediatorExtraData().getAdObjectRef();
                AdFormat format = self.adFormat;
                // webViewWeakRef.get() returns null once the web view has been collected, so
                // resolveValue can receive null here.
                reporter.reportAdIncident(adObject, format, self.adWrapper.getAdSdk(), self.adWrapper.resolveValue(webViewWeakRef.get()), self.adWrapper.getAdUnitId(), self.getAdNetworkParams().getPublisherEventsBridge(), self.getAdNetworkParams().getMediationEvent(), blockReasons, racTriggerReasons);
            }

            @Override
            public void onAdsCleared() {
                // Clearing the ads routes into the subclass's onStop2.
                self.onStop2();
            }

        };
        // adFormat has to be assigned before setupFullscreenTimeout, which reads it; calling that
        // method earlier would dereference a null format.
        this.adFormat = controller.getFeaturesParams().getAdFormat();
        setupFullscreenTimeout();

        // The tracker is created after the host exists, so it receives the non-null callback
        // object.
        this.displayTracker = new AdController(
                this.adStateListener, this.adFormat, fullscreenAdNetworkParams.getMediatorExtraData().getAdObjectRef(), new DomainChecker(), shouldCheckPrivacy);
        Object adRef = fullscreenAdNetworkParams.getMediatorExtraData().getAdObjectRef();
        EventBus eventBus = getEventListener();
        // This is true only when a publisher events bridge was supplied.
        boolean hasPublisherListener = fullscreenAdNetworkParams.getPublisherEventsBridge() != null;
        this.adSession = new WebAdController(
                self.adFormat, adRef, eventBus,
                hasPublisherListener,
                getFeatures().hasRenderer(), shouldValidateByJs);
    }

    @Override
    public void startTracking() {
        this.displayTracker.start();
    }

    public abstract void prepareAd(Object ad, AdInfo2 adData);

    public void setupAd(Object ad, AdInfo2 adData, AdFormatClass renderer, ParamsEnricher registry){
        // prepareAd must assign adWrapper before sendAdData, because the session and the tracker
        // are bound to whatever wrapper is current at that call.
        prepareAd(ad, adData);
        sendAdData(adData.getDefaultId(), renderer, registry);
    }

    public final void sendAdData(String adLoadId, AdFormatClass renderer, ParamsEnricher registry){
        adSession.initialize(adLoadId, adWrapper, renderer, registry);
        displayTracker.bind(adWrapper, adSession);
    }

    public boolean checkBlockedWebView(WeakReference<WebView> webViewWeakRef, Set<String> blockReasons) {
        // Both block checks short-circuit to false while the wrapper is not loaded, so the tracker
        // is not consulted.
        return adWrapper.isLoaded() && displayTracker.checkBlocked(webViewWeakRef, blockReasons);
    }

    public boolean checkBlockedReasons(Set<String> viewSet) {
        return adWrapper.isLoaded() && displayTracker.checkBlockedSet(viewSet);
    }

    @Override
    public void pauseTracking() {
        // The null check makes this a no-op after releaseResources has cleared adSession.
        if (adSession != null) adSession.reloadCustomFeatures();
    }

    @Override
    public AdResult getAdResult() {
        return displayTracker.getResult();
    }

    @Override
    public AdSdk getAdSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    public final void setupFullscreenTimeout() {
        // For non-fullscreen formats, fullscreenTimeout stays null and nothing is subscribed.
        if (adFormat.isFullScreenFormat()) {
            fullscreenTimeout = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onFullscreenTimeout);
            getEventListener().subscribeEntry(fullscreenTimeout);
        }
    }

    public Unit onFullscreenTimeout(Long timeout) {
        // The duration limit is treated as a forced close. The block event is published, then an
        // incident is reported with resolveValue(null) and no trigger reasons.
        getEventListener().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});

        Set<AdBlockReason> reasons = new HashSet<>();
        reasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);

        getAdNetworkParams().getEventsBridge().reportAdIncident(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                adFormat,
                adWrapper.getAdSdk(),
                adWrapper.resolveValue(null),
                adWrapper.getAdUnitId(),
                getAdNetworkParams().getPublisherEventsBridge(),
                getAdNetworkParams().getMediationEvent(),
                reasons,
                new HashSet<>());
        // The tracker is stopped first and then told the timeout value it received.
        displayTracker.stop();
        displayTracker.setTimeout(timeout);
        return Unit.INSTANCE;
    }

    @Override
    public void onStop() {
        displayTracker.stop();
    }

    @Override
    public void releaseResources() {
        // The tracker is released first, then the session and the wrapper, and each field is
        // nulled so that later null checks skip it. super runs last.
        if (displayTracker != null) displayTracker.release();
        if (adSession != null) {
            adSession.releaseResources();
            adSession = null;
        }
        if (adWrapper != null) {
            adWrapper.releaseResources();
            adWrapper = null;
        }
        getEventListener().unsubscribeEntry(fullscreenTimeout);
        fullscreenTimeout = null;
        super.releaseResources();
    }

}
