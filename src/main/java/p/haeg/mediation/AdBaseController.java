/*
 * Checks a mediated ad's VAST response against a DomainChecker and reports whether it is verified,
 * blocked or reported. The constructor subscribes the expiry timer, creates the DomainChecker and
 * an AdController session whose callbacks arrive through eventListener2. A subclass's bindAdView
 * must set adWrapper before startVerifier builds the SdkWebAdController. onAdLoaded then refreshes
 * the session, hands the ad to adWrapper and sends its VAST text through handleVastContent into
 * processVastTags, which updates adResult. getAdResult merges that state with the session's
 * result, and releaseResources tears down the verifier, wrapper, session and timer subscription.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AdBaseController extends AdNetworkAdapter {

    /**
     * Host callbacks for verificationSession. A first block publishes ON_AD_BLOCKED and reports an
     * incident with an empty report-reason set, while later reason changes report both sets as
     * given.
     */
    public final AdControllerHost eventListener2 = new AdControllerHost() {
        @Override
        public void onBlockReasons(WeakReference<WebView> webViewRef, Set<AdBlockReason> reasons) {
            onStart();
            getEventListener().publish(AdEvent.ON_AD_BLOCKED, reasons.toArray(new AdBlockReason[0]));
            // webViewRef.get() yields null once the WebView has been collected, and that null is
            // what reportBlocked passes on to adWrapper.resolveValue.
            reportBlocked(webViewRef.get(), reasons, new HashSet<>());
        }

        @Override
        public void onBlockReasonsChanged(WeakReference<WebView> webViewRef, Set<AdBlockReason> reasons, Set<AdBlockReason> reportReasons) {
            reportBlocked(webViewRef.get(), reasons, reportReasons);
        }

        @Override
        public void onAdsCleared() {
            onStop2();
        }

        @Override
        public void onWebViewAttached() {
            getEventListener().publish(AdEvent.ON_AD_TYPE_EXTRACTED, AdType.VIDEO);
        }
    };
    /**
     * Kept as a field so that releaseResources can unsubscribe the same entry that initExpiryTimer
     * subscribed.
     */
    public EventBusParams<Long> expiryTimer;
    /**
     * Set by the subclass in bindAdView. startVerifier, reportBlocked, onAdLoaded and most other
     * methods dereference it, so it must be bound before any of them run.
     */
    public AdInstanceProvider adWrapper;
    public SdkWebAdController verifier;
    public AdFormat adFormat;
    /**
     * Shared with verificationSession through the constructor. It is nulled in releaseResources,
     * and processVastTags stops early once it sees null.
     */
    public DomainChecker dataHolder;
    public AdResult adResult;
    public final AdController verificationSession;

    public AdBaseController(AdNetworkParams adNetworkParams, AdFeaturesManager featuresManager) {
        super(adNetworkParams, featuresManager);
        initExpiryTimer();
        this.adFormat = featuresManager.getFeaturesParams().getAdFormat();
        this.dataHolder = new DomainChecker();
        // The session gets eventListener2 as its host and the same DomainChecker, so its checks
        // and processVastTags use one set of domain rules.
        verificationSession = new AdController(eventListener2, adFormat, adNetworkParams.getMediatorExtraData().getAdObjectRef(), dataHolder, false);
        this.adResult = new AdResult(AdStateResult.UNKNOWN);
    }


    public abstract void bindAdView(Object loadedAd, AdInfo2 dataHolder);

    /**
     * The order is required: bindAdView creates adWrapper, and startVerifier reads adWrapper at
     * once.
     */
    public void bindAndStart(Object loadedAd, AdInfo2 adResult, ParamsEnricher paramsEnricher) {
        bindAdView(loadedAd, adResult);
        startVerifier(adResult.getDefaultId(), paramsEnricher);
    }

    /**
     * The payload is always typed NATIVE, and the controller's own format is kept as the parent
     * format. The bidding id is taken from the wrapper's placement.
     */
    public final AdPayload buildAdInfo(String defaultId) {
        AdPayload adPayload = new AdPayload(defaultId, adWrapper.getAdSdk());
        adPayload.setParentAdFormat(adFormat);
        adPayload.setAdFormat(AdFormat.NATIVE);
        adPayload.setBiddingId(adWrapper.getPlacement());
        adPayload.setMediationSdk(adWrapper.getConfiguredAdSdk());
        return adPayload;
    }

    public final void startVerifier(String defaultId, ParamsEnricher paramsEnricher) {
        AdPayload adPayload = buildAdInfo(defaultId);

        // The last two flags are whether the params carry a mediation event and whether the
        // features have a renderer.
        verifier = new SdkWebAdController(
                adPayload,
                adWrapper,
                paramsEnricher,
                adFormat,
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                getEventListener(),
                getAdNetworkParams().getMediationEvent() != null,
                getFeatures().hasRenderer()
        );

        verifier.initialize(defaultId, adWrapper, adWrapper.getAdInstance(), paramsEnricher);
        // Ties the session to this wrapper and verifier, so a session block can later be reported
        // against them.
        verificationSession.bind(adWrapper, verifier);
    }

    public final void reportBlocked(Object adView, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons) {
        getAdNetworkParams().getEventsBridge().reportAdIncident(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                adFormat,
                adWrapper.getAdSdk(),
                adWrapper.resolveValue(adView),
                adWrapper.getAdUnitId(),
                getAdNetworkParams().getPublisherEventsBridge(),
                getAdNetworkParams().getMediationEvent(),
                blockReasons,
                reportReasons
        );
    }

    /**
     * Null content is reported as not verified with AD_VALIDATED_ON_DISPLAY and goes no further.
     * Otherwise the extracted content is stored under "ge_vast_content" for the verifier, and URLs
     * parsed from that same content are classified.
     */
    public void handleVastContent(Object adInstance, String originalVastContent) {
        try {
            if (originalVastContent == null) {
                getAdNetworkParams().getEventsBridge().reportAdNotVerified(
                        getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                        adFormat,
                        adWrapper.getAdSdk(),
                        getAdNetworkParams().getMediatorExtraData().getDefaultId(),
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        getAdNetworkParams().getMediationEvent(),
                        getAdNetworkParams().getPublisherEventsBridge()
                );
                return;
            }

            String adContent = XmlUrlParser.extractAdContent(originalVastContent);
            JSONObject context = new JSONObject();
            context.put("ge_vast_content", adContent);

            verifier.handleAdResponse(adInstance, context);
            Set<String> urls = XmlUrlParser.parseUrlsFromXml(adContent);
            processVastTags(adInstance, context, urls);

        } catch (XmlPullParserException | IOException | JSONException e) {
            // A parse or JSON failure is only logged, so adResult keeps its previous state and no
            // verified or blocked report is sent.
            SdkLogger.logException(e);
        }
    }

    /**
     * Each URL is checked by dataHolder and sorted with resolveAction(false). BLOCK_AND_SEND goes
     * into the block set and REPORT_AND_SEND into the report set; any other action adds nothing.
     * Example: if URL a resolves to REPORT_AND_SEND and URL b to neither, no reason blocks, so the
     * state moves to VERIFIED and then REPORTED, and reportBlocked gets a's reason only.
     */
    public final void processVastTags(Object adInstance, JSONObject responseContext, Set<String> urls) {
        // When the wrapper is not loaded, nothing is changed or reported, not even a verified
        // result.
        if (!adWrapper.isLoaded()) return;

        try {
            Set<AdBlockReason> blockReasons = new HashSet<>();
            Set<AdBlockReason> reportReasons = new HashSet<>();
            Set<String> checkedTags = new HashSet<>();
            for (String url : urls) {
                // dataHolder is null after releaseResources. Returning here skips every state
                // change and report for the rest of the URLs.
                if (dataHolder == null) {
                    return;
                }
                AdBlockMatch result = dataHolder.checkUrl(url);
                if (checkedTags.contains(url)) {
                    continue;
                }
                switch (result.resolveAction(false)) {
                    case BLOCK_AND_SEND:
                        // The fourth argument is true for a blocking match and false for a
                        // report-only match.
                        verifier.processAdResponse(
                                adInstance,
                                responseContext,
                                result,
                                true,
                                false
                        );
                        blockReasons.add(result.getReason());
                        break;
                    case REPORT_AND_SEND:
                        verifier.processAdResponse(
                                adInstance,
                                responseContext,
                                result,
                                false,
                                false
                        );
                        reportReasons.add(result.getReason());
                        break;
                }
                checkedTags.add(url);
            }

            // Reasons are added to those already held, so repeated passes accumulate them rather
            // than replace them.
            this.adResult.blockReasons.addAll(blockReasons);
            this.adResult.reportReasons.addAll(reportReasons);

            if (blockReasons.isEmpty()) {
                // Verified is reported whenever nothing blocked, even if some URLs were
                // report-only. The REPORTED step below then applies on top of it.
                this.adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                getAdNetworkParams().getEventsBridge().reportAdVerified(
                        getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                        adFormat,
                        adWrapper.getAdSdk(),
                        getAdNetworkParams().getMediatorExtraData().getDefaultId(),
                        getAdNetworkParams().getMediationEvent(),
                        getAdNetworkParams().getPublisherEventsBridge()
                );
            } else {
                // On a block, the controller is stopped, marked BLOCKED, and the wrapper is
                // destroyed. The session's WebView is then handed to the verifier before the
                // session stops, and only after onStart is ON_AD_BLOCKED published with the
                // collected reasons.
                onStop2();
                this.adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                adWrapper.onDestroy();
                verifier.attachWebView(new WeakReference<>(verificationSession.getWebView()));
                verificationSession.stop();
                onStart();
                getEventListener().publish(AdEvent.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[0]));
            }

            if (!reportReasons.isEmpty()) {
                this.adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
            }

            // Runs on every completed pass, including one where both reason sets are empty.
            reportBlocked(adInstance, blockReasons, reportReasons);

        } catch (JSONException e) {
            SdkLogger.logException(e);
        }
    }

    @Override
    public void pauseTracking() {
        adWrapper.onReset();
    }

    @Override
    public AdResult getAdResult() {
        // The local result is merged with the session's current result on every call, rather than
        // once.
        return this.adResult.merge(verificationSession.getResult());
    }

    @Override
    public AdSdk getAdSdk() {
        return adWrapper.getAdSdk();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Always WAIT_FOR_DIAGNOSING, whatever state adResult is in.
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    public final void initExpiryTimer() {
        // onTimeout receives the Long carried by the ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION
        // event.
        expiryTimer = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onTimeout);
        getEventListener().subscribeEntry(expiryTimer);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        // The session is refreshed before the new ad reaches the wrapper and its VAST text is read
        // from it.
        verificationSession.refresh();
        adWrapper.onAdLoaded(loadedAd);
        handleVastContent(loadedAd, adWrapper.resolveJsonValue());
    }

    @Override
    public void startTracking() {
        verifier.clearState();
    }

    /**
     * A timeout is treated as a block with APP_EXPERIENCE_FORCE_CLOSE_AD. It publishes the event,
     * gives the duration to the verifier, reports an incident with a null view and no report
     * reasons, and stops the session. Unit is returned so the method fits the callback type.
     */
    public Unit onTimeout(Long time) {
        getEventListener().publish(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        verifier.setDelay(time);
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);

        getAdNetworkParams().getEventsBridge().reportAdIncident(
                getAdNetworkParams().getMediatorExtraData().getAdObjectRef(),
                adFormat,
                adWrapper.getAdSdk(),
                adWrapper.resolveValue(null),
                adWrapper.getAdUnitId(),
                getAdNetworkParams().getPublisherEventsBridge(),
                getAdNetworkParams().getMediationEvent(),
                blockReasons,
                new HashSet<>()
        );

        verificationSession.stop();
        return Unit.INSTANCE;
    }


    @Override
    public void releaseResources() {
        // dataHolder is nulled after the verifier, wrapper and session are released, so any later
        // processVastTags call returns early. The timer entry is unsubscribed before the field is
        // cleared.
        verifier.releaseResources();
        adWrapper.releaseResources();
        verificationSession.release();
        dataHolder = null;
        adResult.releaseResources();
        getEventListener().unsubscribeEntry(expiryTimer);
        expiryTimer = null;
        super.releaseResources();
    }
}
