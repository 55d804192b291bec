/*
 * Runs one verification pass over an ad. buildAdJson prepares the ad, serializes it, builds a
 * request payload and creates the web ad controller. processAdResponse then merges blocked-domain
 * matches from the handler's ad object and from the ad JSON, and reports the ad as verified, as an
 * incident, or both. getAdResult drives both steps, turns any exception into an UNKNOWN result and
 * releases resources afterwards, which nulls most fields. adConfig, adNetworkConfig,
 * adRequestConfig and resourceHolder are not set by the constructor and must be assigned before
 * getAdResult runs.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdAdapter<T> implements DirectAdHook {

    public AdHandlerBase adConfig;
    public SdkWebAdController<T> adFlow;
    public AHListener AHListener;
    public final AdVerificationReporter adListenerHelper;
    public final AdFormat adFormat;
    /**
     * Optional: whether it is set is passed to the controller as a flag, and releaseResources
     * clears its listeners.
     */
    public AdQualityTimeoutListener resourceHolder;

    public AdInstanceProvider adNetworkConfig;
    public InAppBidding InAppBidding;
    public String placementId;
    public DomainChecker blockRuleEvaluator;

    /**
     * Reset to UNKNOWN at the start of each getAdResult and merged with each processAdResponse
     * outcome; getLastResult returns it.
     */
    public AdResult currentResult;
    public final EventBus eventBus;

    public ParamsEnricher loadParams;
    public JsonAdParser adRequestConfig;
    public T adObject;

    public abstract void prepareAd(T adObject);

    public BaseAdAdapter(MediationParams loadedAdParams, ParamsEnricher loadParams) {
        this.adFormat = loadedAdParams.getAdFormat();
        // Unchecked cast, so a wrong object type only fails later, where a subclass uses it as T.
        this.adObject = (T) loadedAdParams.getAdObject();
        this.adListenerHelper = new AdVerificationReporter();
        this.AHListener = loadedAdParams.getAhListener();
        this.blockRuleEvaluator = new DomainChecker();
        this.currentResult = new AdResult(AdStateResult.UNKNOWN);
        this.loadParams = loadParams;
        this.InAppBidding = loadedAdParams.getInAppBidding();
        this.placementId = loadedAdParams.getPlacementId();
        // Each adapter gets its own event bus on a copied coroutine scope.
        eventBus = new EventBus(CoroutineHolder.INSTANCE.createScopeCopy());

    }

    public boolean shouldSkip(AdHandlerBase adConfig, String placementId) {
        // placementId is not used; only a missing handler causes a skip.
        return adConfig == null;
    }

    public abstract AdPayload buildAdInstance(T adInstance, JSONObject adResponse);

    @Override
    public AdResult getAdResult() {
        // This UNKNOWN result is returned if buildAdJson or processAdResponse throws, since the
        // catch leaves it untouched.
        AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
        currentResult = new AdResult(AdStateResult.UNKNOWN);
        try {
            var adJson = buildAdJson();
            adResult = processAdResponse(adJson);
        } catch (Exception e) {
        }
        // Runs both after success and after a caught exception.
        releaseResources();
        return adResult;
    }

    public final AdResult processAdResponse(JSONObject jObj) throws JSONException {
        AdResult result = new AdResult(AdStateResult.UNKNOWN);
        // Matches come from two sources: the handler's ad object serialized by adRequestConfig,
        // and the response JSON passed in.
        var copyJson = adRequestConfig.toJson(adConfig.ensureAdObject());
        Set<AdBlockMatch> matches = blockRuleEvaluator.collectBlockedDomains(copyJson);

        Set<AdBlockMatch> ahMatches = parseBlockRules(adObject, jObj);
        // Set union, so equal matches found in both sources count once.
        matches.addAll(ahMatches);

        // With no matches at all the ad is VERIFIED and reported with format NATIVE, not adFormat,
        // and no incident is sent.
        if (matches.isEmpty()) {
            result.changeAdStateIfNeeded(AdStateResult.VERIFIED);
            currentResult.merge(result);
            adListenerHelper.reportAdVerified(
                    adObject,
                    AdFormat.NATIVE,
                    adNetworkConfig.getAdSdk(),
                    placementId,
                    resourceHolder,
                    AHListener
            );
            return result;
        }

        Set<AdBlockReason> blocked = new HashSet<>();
        Set<AdBlockReason> reported = new HashSet<>();

        for (AdBlockMatch match : matches) {
            result.changeAdStateIfNeeded(match.getState());
            result.blockReasons.add(match.getReason());

            // BLOCK_AND_SEND records the reason as blocked and tells the controller with block
            // flag true. REPORT_AND_SEND records it as reported with flag false. Any other action
            // only changes the result state and its reasons. Example: one block match and one
            // report match give one reason in each set, no verified report, and one incident.
            switch (match.resolveAction(false)) {
                case BLOCK_AND_SEND:
                    blocked.add(match.getReason());
                    adFlow.processAdResponse(adObject, jObj, match, true, false);
                    break;
                case REPORT_AND_SEND:
                    reported.add(match.getReason());
                    adFlow.processAdResponse(adObject, jObj, match, false, false);
                    break;
                default:
                    break;
            }
        }

        // When every match is report-only, the ad is reported verified and an incident is still
        // sent below.
        if (blocked.isEmpty()) {
            adListenerHelper.reportAdVerified(
                    adObject,
                    AdFormat.NATIVE,
                    adNetworkConfig.getAdSdk(),
                    placementId,
                    resourceHolder,
                    AHListener
            );
        }

        // Sent whenever at least one match exists, even if no match resolved to a sending action,
        // in which case both sets are empty.
        adListenerHelper.reportAdIncident(
                adObject,
                adFormat,
                adNetworkConfig.getAdSdk(),
                adNetworkConfig.resolveValue(adObject),
                adNetworkConfig.getAdUnitId(),
                AHListener,
                null,
                blocked,
                reported
        );

        currentResult.merge(result);
        return result;
    }

    public final Set<AdBlockMatch> parseBlockRules(T adInstance, JSONObject jObj) {
        Set<AdBlockMatch> matches = new HashSet<>();
        // A null JSON, or a JSONException while copying or evaluating, yields an empty set.
        if (jObj == null) return matches;

        try {
            JSONObject copy = AdJsonUtils.copyJson(jObj);
            matches = blockRuleEvaluator.collectBlockedDomains(copy);
        } catch (JSONException ignored) {
        }
        return matches;
    }

    @Override
    public AdResult getLastResult() {
        return currentResult;
    }

    public JSONObject buildAdJson() {
        // The ad is prepared and handed to the network config before it is serialized with that
        // config's callback. The controller is built from the resulting request before it handles
        // the JSON.
        prepareAd(adObject);
        adNetworkConfig.onAdLoaded(adObject);
        JSONObject json = adRequestConfig.toJson(adObject, adNetworkConfig.getAdCallback());
        AdPayload request = buildAdRequest(adObject, json);
        adFlow = new SdkWebAdController<>(
                request,
                adNetworkConfig,
                loadParams,
                adFormat,
                adObject,
                eventBus,
                resourceHolder != null,
                false
        );
        adFlow.initialize(placementId, adNetworkConfig, adNetworkConfig.getAdInstance(), loadParams);
        adFlow.handleAdResponse(adObject, json);
        return json;
    }

    public final AdPayload buildAdRequest(T adInstance, JSONObject json) {
        AdPayload req = buildAdInstance(adInstance, json);
        // The payload format is fixed to NATIVE, the adapter's real format is kept as the parent,
        // and the unit id also serves as the bidding id.
        req.setAdFormat(AdFormat.NATIVE);
        req.setParentAdFormat(adFormat);
        req.setAdUnit(adNetworkConfig.getAdUnitId());
        req.setBiddingId(adNetworkConfig.getAdUnitId());
        return req;
    }

    @Override
    public void refreshAd() {
        // Before the first buildAdJson there is no controller, so only the network config is
        // reset.
        adNetworkConfig.onReset();
        if (adFlow != null) {
            adFlow.updateDelayFlag();
        }
    }

    @Override
    public void loadAd() {
        if (adFlow != null) {
            adFlow.clearState();
        }
    }

    /**
     * Bundles the shared reporter, event bus, listener and bidding info with the given provider
     * and object, labelled with tag.
     */
    public AdNetworkParams createTrackingData(Object s, AdInfo2 provider, String tag) {
        AdNetworkParams params = new AdNetworkParams(
                adListenerHelper,
                provider,
                s,
                eventBus,
                AHListener,
                null,
                InAppBidding
        );
        params.setTag(tag);
        return params;
    }

    @Override
    public void setAdObject(Object adObject) {
    }

    @Override
    public void showAd() {
        // NOP
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    @Override
    public void releaseResources() {
        // Null checks allow release before buildAdJson has created the controller or before a
        // network config is assigned.
        if (adFlow != null) {
            adFlow.releaseResources();
        }

        if (adNetworkConfig != null) {
            adNetworkConfig.releaseResources();
        }
        adObject = null;
        InAppBidding = null;
        blockRuleEvaluator = null;
        AHListener = null;

        if (resourceHolder != null) {
            resourceHolder.clearListeners();
            resourceHolder = null;
        }

        // currentResult is released but not nulled, so getLastResult still returns that object
        // afterwards.
        currentResult.releaseResources();
        loadParams = null;
        adRequestConfig = null;

        if (adConfig != null) {
            adConfig.release();
            adConfig = null;
        }
    }

}
