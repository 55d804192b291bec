/*
 * Runs the SDK-side handling of a web ad: it wraps the WebView's client once the view is attached,
 * fills the shared payload from the ad listener when an ad response arrives, and sends a
 * params-ready impression plus, when the sample handler asks for one, a sample report.
 * handleAdResponse is the entry point: it marks the controller initialized, fills the payload and,
 * unless the creative is excluded, sends the params-ready request and maybe a sample. Requests go
 * to RequestManager, or into pendingRequests while shouldDelayRequests is true. initialize must
 * run first to set the container, data holder and user-consumed subscription.
 */
package p.haeg.mediation;

import android.os.Build;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller that wraps an SDK WebView's client and sends adPayload, parameter and sample
 * requests built from the ad listener's values.
 */
public class SdkWebAdController<T> extends WebAdController {

    /**
     * Source of the values copied into the payload; set to null on release, which makes
     * populateAdParams do nothing and isCreativeExcluded return false.
     */
    public AdInstanceProvider webAdListener;
    public AtomicBoolean hasSdkData;
    /**
     * Set true by handleAdResponse; nothing in this class sets it back.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public SdkWebAdController(AdPayload adPayload, AdInstanceProvider webAdListener, ParamsEnricher licenseInterceptor,
                            AdFormat adParentFormat, Object publisherViewOrAdRequest, EventBus eventListener, boolean shouldSendRequest, boolean isResIdEmpty) {
        super(adParentFormat, publisherViewOrAdRequest, eventListener, shouldSendRequest, isResIdEmpty, true);
        this.adPayload = adPayload;
        this.webAdListener = webAdListener;
        this.paramsInterceptor = licenseInterceptor;
        this.hasSdkData = new AtomicBoolean(true);
    }

    @Override
    public void start() {
    }

    @Override
    public void attachWebView(WeakReference<WebView> sdkWebViewRef) {
        if (sdkWebViewRef != null && sdkWebViewRef.get() != null) {
            // The reference is checked before posting and again on the main thread, since a weakly
            // held view can be collected in between; the client is then installed in a later post
            // on the view's own queue.
            AppUtils.runOnMainThread(() -> {
                WebView sdkWebView = sdkWebViewRef.get();
                if (sdkWebView != null) {
                    sdkWebView.post(() ->
                            installWebViewClient(sdkWebViewRef));
                }
            });
        }
    }

    @Override
    public void evaluateScriptAsync(WeakReference<WebView> sdkWebViewRef, String s, boolean forTagRendering) {
    }

    @Override
    public void initialize(String tag, AdWrapper listener, AdFormatClass adDataHolder, ParamsEnricher paramsInterceptor) {
        setAdContainer(listener);
        adPayload.setMediator(listener.getAdSdk());
        this.adDataHolder = adDataHolder;
        this.paramsInterceptor = paramsInterceptor;

        // Held requests are flushed on each user-consumed event after this subscription.
        userConsumedEntry = new EventBusParams<>(AdEvent.ON_USER_CONSUMED, this::onUserConsumed);
        SdkManager.INSTANCE.getEventBus().subscribeEntry(userConsumedEntry);
    }

    @Override
    public void clearState() {
        adPayload.reload();
    }

    public final void installWebViewClient(WeakReference<WebView> sdkWebViewRef) {
        WebView sdkWebView = sdkWebViewRef.get();
        // Below API 26 the view's client is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (sdkWebViewRef.get() == null) {
            return;
        }
        hideBannerIfNeeded();
        // The current client is read before it is replaced and handed to the new client, together
        // with this controller and the view reference.
        sdkWebView.setWebViewClient(new BlankAfterLoadWebViewClient(this, sdkWebView.getWebViewClient(), sdkWebViewRef));
        clearWebView(sdkWebViewRef, (SafeTask) null);
    }

    public void handleAdResponse(T response, JSONObject json) {
        try {
            initialized.set(true);
            SdkManager.INSTANCE.initializeOnce();
            // Payload fields are filled before the exclusion check because isCreativeExcluded
            // compares the session id that populateAdParams has just set.
            populateAdParams(response);
            if (!isCreativeExcluded()) {
                sendParamsReady(response);
                maybeSendSample(response, json);
            }

            // When retry is set, the response JSON is stored as payload content even for an
            // excluded creative.
            if (retry.get()) {
                adPayload.setContent(json);
            }
        } catch (JSONException ignore) {
        }
    }

    public void processAdResponse(T response, JSONObject json, AdBlockMatch match, boolean isSdkAd, boolean isFsDetail) throws JSONException {

        // An excluded creative sends nothing and leaves the payload content unchanged.
        if (isCreativeExcluded()) return;
        adPayload.setContent(json);
        // A separate payload is built from the adPayload and keeps the same uuid.
        AdPayload request = new AdPayload(adPayload, adPayload.getUuid());
        // Media info is set on the new request object, not on the shared adPayload.
        if (match != null)
            request.setMediaInfo(match);
        // With an paramsInterceptor, the request is enriched asynchronously before it is sent; without
        // one it goes out directly.
        if (paramsInterceptor != null) {
            queueAdRequest(isSdkAd, isFsDetail, request);
        } else {
            sendAdRequest(isSdkAd, isFsDetail, request);
        }
    }

    public final void populateAdParams(T response) {
        if (webAdListener == null) return;
        adPayload.setSessionId(webAdListener.resolveValue(response));
        adPayload.setQueryId(webAdListener.getNetworkName());
        adPayload.setSize(webAdListener.getAdFormatConfig());
        adPayload.setAdFormatClass(webAdListener.getAdInstance());
        adPayload.setMediationSdk(webAdListener.getConfiguredAdSdk());
        adPayload.setBiddingId(webAdListener.getPlacement());
        adPayload.setMediator(webAdListener.getAdSdk());
        // The tag is cleared on every fill, so a tag from earlier handling does not carry over
        // into this payload.
        adPayload.setTag(null);
    }

    public final void maybeSendSample(T response, JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // A sample is considered only when the payload's parent ad format is a simple value and
        // the sample handler wants one for this payload; it is then sent as a full-detail, non-SDK
        // request.
        boolean hasAdFormat = adPayload != null && AppUtils.isSimpleValue(adPayload.getParentAdFormat());
        if (hasAdFormat && SampleAdDataHandler.getInstance().shouldSendSample(adPayload)) {
            processAdResponse(response, json, null, false, true);
        }
    }

    public final void queueAdRequest(boolean isSdkAd, boolean isFsDetail, AdPayload request) {
        // The payload given to the callback is the one sent, and its content is also set on the
        // original request; errors, including JSONException from sending, are logged because they
        // occur inside the callback.
        this.paramsInterceptor.enrich(request, adPayload -> {
            try {
                request.setContent(adPayload.getContent());
                sendAdRequest(isSdkAd, isFsDetail, adPayload);
            } catch (Exception e) {
                SdkLogger.logException(e);
            }
        });
    }

    private void sendAdRequest(boolean isSdkAd, boolean isFsDetail, AdPayload request) throws JSONException {
        // In the result callback only full-detail requests, the samples, are saved through the
        // sample handler, whatever the error or status code.
        ReportRequest reportRequest = new ReportRequest(isSdkAd, isFsDetail, false, request, EventData.class, (error, data, statusCode) -> {
            if (isFsDetail) {
                SampleAdDataHandler.getInstance().saveOrUpdateSample(request);
            }
        });
        // While deferring, requests are queued in pendingRequests instead of being executed.
        if (shouldDelayRequests()) {
            pendingRequests.add(reportRequest);
        } else {
            RequestManager.getInstance().execute(reportRequest);
        }
    }

    public final void sendParamsReady(T response) throws JSONException {
        if (eventListener != null) {
            // ON_PARAMS_READY is published at once, even when the request itself is held.
            eventListener.publish(AdEvent.ON_PARAMS_READY, adPayload);
        }
        // The params-ready response is ignored.
        ResultCallback<EventData> listener = (error, data, statusCode) -> {
        };

        ImpressionRequest paramsReadyRequest = new ImpressionRequest(adPayload, EventData.class, listener);
        if (shouldDelayRequests()) {
            pendingRequests.add(paramsReadyRequest);
        } else {
            // The impression is logged only when the request is executed now; a held request is
            // not logged here.
            logImpression(adPayload);
            RequestManager.getInstance().execute(paramsReadyRequest);
        }
    }

    @Override
    public boolean isCreativeExcluded() {
        // Example: a GAM-configured listener whose session id is in the configuration's ignored ad
        // unit ids makes the creative excluded; any other SDK, a missing configuration, or a null
        // listener or payload gives false.
        return webAdListener != null
                && webAdListener.getConfiguredAdSdk() == AdSdk.GAM
                && SdkManager.INSTANCE.getSdkConfiguration() != null
                && adPayload != null
                && SdkManager.INSTANCE
                .getSdkConfiguration()
                .getIgnoredAdUnitIds()
                .contains(adPayload.getSessionId());
    }

    public void refreshState() {
        showBannerView();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        webAdListener = null;
    }
}
