/*
 * Collects data about an ad rendered in a WebView, reports it as impression and sample requests,
 * and can stop or blank the ad. initialize creates the AdPayload and subscribes to the
 * user-consumed event. The WebView callbacks then fill the payload with location, tag and HTML,
 * each fetched by JavaScript on the main thread, with follow-up work passed as SafeTask callbacks
 * run on TaskExecutor. Requests wait in pendingRequests while delivery is delayed and are flushed
 * once the user-consumed event or the URL set arrives. releaseResources drops the payload and
 * wrapper, after which most methods return early.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdController implements WebViewScriptController {

	public final AdFormat adFormat;
	public Object adView;
	public Stoppable stopListener;
	public EventBus eventListener;
	public ParamsEnricher paramsInterceptor;
	public AdWrapper adWrapper;
	public final long defaultDelay = 150;
	public final boolean preloadHtml;
	/**
	 * Guards onFirstLoad so parameters are filled and reported once; only releaseResources resets
	 * it.
	 */
	public final AtomicBoolean paramsCollected;
	public final AtomicBoolean reported;
	/**
	 * Set by injectScripts; while it is true, attachWebView leaves the ad running. stop and
	 * releaseResources reset it.
	 */
	public final AtomicBoolean scriptsInjected;
	/**
	 * Lets stopAd run its teardown once; later calls only run their callback until stop() clears
	 * it.
	 */
	public final AtomicBoolean stopped;
	/**
	 * While a fetch is running, other callers park their callbacks in the matching pending list,
	 * and all of them run together when the fetch finishes.
	 */
	public final AtomicBoolean htmlFetchInProgress;
	public final AtomicBoolean tagFetchInProgress;
	public EventBusParams<Object> userConsumedEntry;
	public AdPayload adPayload;
	public SynchronizedList<SafeTask> pendingTagCallbacks;
	public SynchronizedList<SafeTask> pendingHtmlCallbacks;
	/**
	 * Impression and sample requests held back until delivery is allowed; drained by
	 * flushPendingImpressions.
	 */
	public SynchronizedList<AdLoader> pendingRequests;
	public AdFormatClass adDataHolder;
	public AtomicBoolean userConsumed;
	public final AtomicBoolean retry;
	public AtomicBoolean urlsReceived;
	public final Boolean hideBannerOnLoad;
	/**
	 * Not final because updateDelayFlag replaces the instance.
	 */
	public AtomicBoolean delayUntilConsumed;

	public WebAdController(AdFormat adFormat, Object oAdView, EventBus eventListener, boolean preloadHtml, boolean retry, boolean hideBannerOnLoad) {
		this.paramsCollected = new AtomicBoolean(false);
		this.reported = new AtomicBoolean(false);
		this.scriptsInjected = new AtomicBoolean(false);
		this.stopped = new AtomicBoolean(false);
		this.htmlFetchInProgress = new AtomicBoolean(false);
		this.tagFetchInProgress = new AtomicBoolean(false);
		this.pendingTagCallbacks = new SynchronizedList<>();
		this.pendingHtmlCallbacks = new SynchronizedList<>();
		this.pendingRequests = new SynchronizedList<>();
		this.userConsumed = new AtomicBoolean(false);
		this.adFormat = adFormat;
		this.adView = oAdView;
		this.eventListener = eventListener;
		this.preloadHtml = preloadHtml;
		this.retry = new AtomicBoolean(retry);
		this.urlsReceived = new AtomicBoolean(false);
		this.hideBannerOnLoad = hideBannerOnLoad;
		// This must stay in the constructor: delayUntilConsumed is null until it runs, and
		// shouldDelayRequests dereferences it.
		updateDelayFlag();
	}

	/**
	 * Returns Unit so it can serve as the Kotlin function handed to EventBusParams in initialize.
	 * If the URL set arrived earlier, setValueCallback returned early while delaying and this call
	 * drains the queue. If this call comes first, setValueCallback drains the queue later, because
	 * delay is then off.
	 */
	public Unit onUserConsumed(Object param) {
		userConsumed.set(true);
		if (urlsReceived.get()) {
			flushPendingImpressions();
		}
		return Unit.INSTANCE;
	}

	@Override
	public void clearState() {
		adPayload.reload();
	}

	@Override
	public void setDelay(final long delay) {
		// With an enricher, the report is sent from the enricher's callback after the enriched
		// content is copied into the shared payload. Without one, it is sent at once with the
		// payload as it is.
		if (paramsInterceptor != null) {
			paramsInterceptor.enrich(adPayload, enrichedPayload -> {
				try {
					adPayload.setContent(enrichedPayload.getContent());
					RequestManager.getInstance().execute(new AdIdReportRequest(delay, adPayload));
				} catch (Exception e) {
					SdkLogger.logException(e);
				}
			});
		} else {
			RequestManager.getInstance().execute(new AdIdReportRequest(delay, adPayload));
		}
	}

	@Override
	public void loadUrl(String url){
		// Before initialize or after release the URL is dropped; otherwise each call records it
		// and sends a report task.
		if (adPayload == null) {
			return;
		}
		adPayload.setVideoUrl(url);
		RequestManager.getInstance().execute(new AdReportTask(adPayload));
	}

	/**
	 * Must run before the WebView callbacks: it creates the payload that most methods check for
	 * null, and it stores the subscription that releaseResources later removes.
	 */
	public void initialize(String adUnitId, AdWrapper adContainer, AdFormatClass adFormatClass, ParamsEnricher paramsInterceptor) {
		this.setAdContainer(adContainer);
		adPayload = new AdPayload(adUnitId, adContainer.getAdSdk());
		adDataHolder = adFormatClass;
		this.paramsInterceptor = paramsInterceptor;
		userConsumedEntry = new EventBusParams<>(AdEvent.ON_USER_CONSUMED, this::onUserConsumed);
		SdkManager.INSTANCE.getEventBus().subscribeEntry(userConsumedEntry);
		// In block-all mode the banner is hidden at once (when hideBannerOnLoad is set), and
		// showBannerView never restores it in that mode.
		if (SdkManager.INSTANCE.isBlockAllEnabled()) {
			hideBannerIfNeeded();
		}
	}

	@Override
	public void attachWebView(WeakReference<WebView> webView) {
		// Once scripts are injected, the injection flow stops the ad itself after reporting;
		// otherwise the ad is stopped here with no callback.
		if (scriptsInjected.get()) {
			return;
		}
		stopAd(webView, null);
	}

	@Override
	public void evaluateScript(WeakReference<WebView> webView, String script) {
		if (adPayload == null) {
			return;
		}
		// Storing the script as the tag makes a later fetchTag see a non-empty tag and skip its
		// JavaScript call.
		adPayload.setTag(script);
		sendSampleIfNeeded(webView);
	}

	@Override
	public void evaluateScriptAsync(WeakReference<WebView> webView, String script, boolean runRequestImpression) {
		// A non-empty script is taken as the page location, which makes fetchLocation skip its
		// lookup.
		if (!TextUtils.isEmpty(script) && adPayload != null) {
			adPayload.setLocation(script);
		}
		// compareAndSet lets only the first of several racing calls run onFirstLoad.
		if (paramsCollected.compareAndSet(false, true)) {
			onFirstLoad(webView);
		}
		if (!runRequestImpression) {
			return;
		}
		SafeTask tagCallback;
		// With preloadHtml, the HTML and tag are fetched and the sample check waits until the tag
		// is known. Without it, the sample check runs at once, and the HTML and tag are fetched
		// only when retry is set, with no follow-up work.
		if (preloadHtml) {
			SafeTask htmlCallback = new SafeTask(() -> {});
			fetchHtml(webView, htmlCallback);
			tagCallback = new SafeTask(() -> sendSampleIfNeeded(webView));
		} else {
			sendSampleIfNeeded(webView);
			if (!retry.get()) {
				return;
			}
			SafeTask htmlCallback = new SafeTask(() -> {});
			fetchHtml(webView, htmlCallback);
			tagCallback = new SafeTask(() -> {});
		}
		fetchTag(webView, tagCallback);
	}

	@Override
	public void injectScripts(WeakReference<WebView> webViewRef, List<AdBlockMatch> list, SafeTask callback) {
		// Marking injection before the async work starts makes a concurrent attachWebView skip its
		// own stop.
		scriptsInjected.set(true);
		// runStopper true and runSampleOnly false: every match is reported, then the ad is stopped
		// and the banner shown.
		injectScriptsWithOptions(webViewRef, list, true, false, callback);
	}

	/**
	 * Sample-only reports skip the HTML fetch and go straight to optional enrichment. Full reports
	 * wait for the HTML, copy it into refClearPayload, enrich and report. Only after that, and
	 * only when runStopper is set, do they stop the ad and show the banner. The caller's callback
	 * is passed on to stopAd, so on this path it runs only when runStopper is set.
	 */
	public final void enrichAndReport(WeakReference<WebView> view, List<AdBlockMatch> mediaInfoList, boolean runStopper, boolean runSampleOnly, AdPayload refClearPayload, SafeTask callback) {
		if (runSampleOnly) {
			if (paramsInterceptor != null) {
				paramsInterceptor.enrich(refClearPayload, refPayload -> reportPayload(view, mediaInfoList, runStopper, runSampleOnly, refPayload, callback));
			} else {
				reportPayload(view, mediaInfoList, runStopper, runSampleOnly, refClearPayload, callback);
			}
		} else {
			SafeTask htmlCallback = new SafeTask(() -> {
				// adPayload may have been released while the fetch ran, so the HTML is copied only
				// if the payload is still there.
				if (adPayload != null) {
					refClearPayload.setHtml(adPayload.getHtml());
				}
				if (paramsInterceptor != null) {
					paramsInterceptor.enrich(refClearPayload, refPayload -> reportPayload(view, mediaInfoList, runStopper, runSampleOnly, refPayload, new SafeTask(() -> {
						if (runStopper) {
							stopAd(view, callback);
							showBannerView();
						}
					})));
				} else {
					reportPayload(view, mediaInfoList, runStopper, runSampleOnly, refClearPayload, new SafeTask(() -> {
						if (runStopper) {
							stopAd(view, callback);
							showBannerView();
						}
					}));
				}
			});
			fetchHtml(view, htmlCallback);
		}
	}

	@Override
	public void injectScriptsWithOptions(WeakReference<WebView> view, List<AdBlockMatch> mediaInfoList, boolean runStopper, boolean runSampleOnly, SafeTask callback) {
		// Excluded creatives are dropped without running the callback.
		if (isCreativeExcluded()) {
			return;
		}
		// A lost WebView still runs the callback, so code waiting on it continues.
		if (view == null || view.get() == null) {
			TaskExecutor.getInstance().execute(callback);
			return;
		}
		// Hiding before the async chain keeps a banner that is about to be stopped out of sight
		// while data is gathered; showBannerView in enrichAndReport reverses it.
		if (runStopper) {
			hideBannerIfNeeded();
		}
		// The order is location first, then tag, then enrichAndReport; each fetch also runs its
		// callback when it skips, so the chain still moves on.
		SafeTask locationCallback = new SafeTask(() -> {
			// adPayload is read when this task runs, not when it is created.
			SafeTask tagCallback = new SafeTask(() -> enrichAndReport(view, mediaInfoList, runStopper, runSampleOnly, adPayload, callback));
			fetchTag(view, tagCallback);
		});
		fetchLocation(view, locationCallback);
	}

	public void clearWebView(WeakReference<WebView> view, SafeTask callback) {
		// Replaces the content with a blank page that defines a stub AFMA_updateActiveView
		// returning null. It must run on the main thread, as it does from stopAd, which checks
		// view.get() just before calling.
		view.get().loadDataWithBaseURL("about:blank", "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>", "text/html", "UTF-8", null);
		TaskExecutor.getInstance().execute(callback);
	}

	public void setAdContainer(AdWrapper adWrapper) {
		this.adWrapper = adWrapper;
	}

	public final void sendImpression(AdPayload refClearPayload) throws JSONException {
		// The result callback ignores the outcome. The debug log is written only on immediate
		// sends, not when queued requests are later flushed.
		ImpressionRequest impressionRequest = new ImpressionRequest(refClearPayload, EventData.class, (eventData, resultCode, description) -> {
			// No handling for result at the moment
		});
		if (shouldDelayRequests()) {
			pendingRequests.add(impressionRequest);
		}
		else {
			logImpression(refClearPayload);
			RequestManager.getInstance().execute(impressionRequest);
		}
	}

	@Override
	public void setMessageHandler(Stoppable callback) {
		stopListener = callback;
	}

	@Override
	public void setValueCallback(ThreadSafeSet<String> valueSet) {
		if (adPayload != null) {
			// The received flag is set even with no payload, which unblocks samples queued by
			// sendSample.
			adPayload.setUrls(valueSet.copyItems());
		}
		urlsReceived.set(true);
		if (shouldDelayRequests()) {
			return;
		}
		flushPendingImpressions();
	}

	public void setDataHolder(AdFormatClass adHolder) {
		adDataHolder = adHolder;
	}

	/**
	 * Queues the request when delivery is delayed, or when the URL set has not arrived and
	 * checkRate is false. reportPayload passes runStopper as checkRate, so stopping reports go out
	 * once delay is off, while sample-only calls (runStopper false) wait for setValueCallback.
	 * saveOrUpdateSample runs on the result only when sample is true.
	 */
	public final void sendSample(boolean checkRate, boolean sample, AdPayload refClearPayload) throws JSONException {
		ReportRequest request = new ReportRequest(checkRate, sample, true, refClearPayload, EventData.class, (eventData, resultCode, description) -> {
			if (sample){
				SampleAdDataHandler.getInstance().saveOrUpdateSample(refClearPayload);
			}
		});
		if (shouldDelayRequests()) {
			pendingRequests.add(request);
		}
		else if (!urlsReceived.get() && !checkRate) {
			pendingRequests.add(request);
		}
		else {
			RequestManager.getInstance().execute(request);
		}
	}

	@Override
	public void start() {
		// Swaps in a new AdPayload built from the current one; requests already queued keep their
		// reference to the old object.
		adPayload = new AdPayload(adPayload);
	}

	public final void fillAdParams(WeakReference<WebView> webView) {
		if (adPayload == null) {
			return;
		}
		// The session id needs the live WebView and is skipped without it; the other fields come
		// from adWrapper, which initialize must have set. adFormat is stored as both format and
		// parent format.
		if (webView != null && webView.get() != null) {
			adPayload.setSessionId(adWrapper.resolveValue(webView.get()));
		}

		adPayload.setQueryId(adWrapper.getNetworkName());
		adPayload.setSize(adWrapper.getAdFormatConfig());
		adPayload.setAdFormatClass(adDataHolder);
		adPayload.setAdFormat(adFormat);
		adPayload.setParentAdFormat(adFormat);
		adPayload.setMediationSdk(adWrapper.getConfiguredAdSdk());
		adPayload.setBiddingId(adWrapper.getPlacement());
		adPayload.setMediator(adWrapper.getAdSdk());
	}

	/**
	 * Copies tag, load tag, HTML and location from the enriched payload into the shared one before
	 * sending. Sample-only mode sends one sample. Otherwise it sends one cloned payload per media
	 * match, all sharing the uuid, so an empty list sends nothing but still runs the callback. On
	 * JSONException the callback is not run.
	 */
	public final void reportPayload(WeakReference<WebView> webView, List<AdBlockMatch> mediaInfoList, boolean runStopper, boolean runSampleOnly, AdPayload refPayload, SafeTask callback) {
		if (isCreativeExcluded()) {
			return;
		}
		if (webView == null || webView.get() == null || adWrapper == null || adPayload == null) {
			TaskExecutor.getInstance().execute(callback);
			return;
		}

		adPayload.setTag(refPayload.getTag());
		adPayload.setLoadTag(refPayload.getLoadTag());
		adPayload.setHtml(refPayload.getHtml());
		adPayload.setLocation(refPayload.getLocation());

		try {
			if (runSampleOnly) {
				sendSample(runStopper, runSampleOnly, adPayload);
			} else {
				for (AdBlockMatch info : mediaInfoList) {
					AdPayload clonedPayload = new AdPayload(adPayload, adPayload.getUuid());
					clonedPayload.setMediaInfo(info);
					sendSample(runStopper, runSampleOnly, clonedPayload);
				}
			}
			TaskExecutor.getInstance().execute(callback);
		} catch (JSONException e) {
			SdkLogger.logException(e);
		}
	}

	/**
	 * stopped flips once, so stopListener and the teardown run at most once until stop() clears
	 * the flag. Banners are blanked on the main thread, with the weak reference checked again
	 * there because the view may be collected between the checks. Other formats call
	 * adWrapper.onDestroy instead.
	 */
	public final void stopAd(WeakReference<WebView> view, SafeTask callback) {
		if (!stopped.compareAndSet(false, true)) {
			TaskExecutor.getInstance().execute(callback);
			return;
		}
		if (stopListener != null) {
			stopListener.onStop();
		}
		if (adFormat == AdFormat.BANNER) {
			if (view != null && view.get() != null) {
				AppUtils.runOnMainThread(() -> {
					if (view == null || view.get() == null) {
						TaskExecutor.getInstance().execute(callback);
						return;
					}
					clearWebView(view, callback);
				});
			} else {
				TaskExecutor.getInstance().execute(callback);
			}
		} else {
			if (adWrapper != null) {
				adWrapper.onDestroy();
			}
			TaskExecutor.getInstance().execute(callback);
		}
	}

	public void logImpression(AdPayload refClearPayload) {
		// Only in debug mode. The CreativeId line prints the payload's session id, and fields of a
		// null payload print as empty text.
		if (!SdkManager.INSTANCE.isDebugEnabled()) {
			return;
		}

		String logBuilder = "Recorded New Impression - \n Impression UUID: " +
				(refClearPayload != null ? refClearPayload.getUuid() : "") + "\n AdNetwork: " +
				(refClearPayload != null ? refClearPayload.getMediator() : "") + "\n AdFormat: " +
				(refClearPayload != null ? refClearPayload.getParentAdFormat() : "") + "\n AdUnitId: " +
				(refClearPayload != null ? refClearPayload.getAdUnit() : "") + "\n CreativeId: " +
				(refClearPayload != null ? refClearPayload.getSessionId() : "") + "\n AdView Object HashCode: " +
				(adView != null ? adView.hashCode() : "");
		SdkLogger.logConfig(logBuilder);

	}

	@Override
	public void stop() {
		reported.set(false);
		scriptsInjected.set(false);
		stopped.set(false);
	}

	/**
	 * Only banners with hideBannerOnLoad set are hidden, and INVISIBLE keeps their layout space.
	 * hideBannerOnLoad is boxed but always set from a primitive, so unboxing cannot fail.
	 */
	public void hideBannerIfNeeded() {
		if (adFormat != AdFormat.BANNER) {
			return;
		}
		if (!hideBannerOnLoad) {
			return;
		}
		AppUtils.runOnMainThread(() -> {
			if (adWrapper != null && adWrapper.getContainer() != null) {
				adWrapper.getContainer().setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Publishes ON_PARAMS_READY and sends the impression from a background task; the view and
	 * wrapper are checked again inside the task because either may be gone by then.
	 */
	public final void reportParams(final WeakReference<WebView> view) {
		if (view == null || view.get() == null) {
			return;
		}
		if (adPayload == null) {
			return;
		}
		TaskExecutor.getInstance().execute(new SafeTask(() -> {
			if (view != null && view.get() != null && adWrapper != null) {
				try {
					eventListener.publish(AdEvent.ON_PARAMS_READY, adPayload);
					sendImpression(adPayload);
				} catch (JSONException e) {
					SdkLogger.logException(e);
				}
			}
		}));
	}

	// Requests are held back until the user-consumed event when the "duc" flag is on
	public boolean shouldDelayRequests() {
		return delayUntilConsumed.get() && !userConsumed.get();
	}

	/**
	 * Params are filled even for excluded creatives, because the exclusion check reads the session
	 * id that fillAdParams sets; only the report is skipped.
	 */
	public final void onFirstLoad(WeakReference<WebView> view) {
		SdkManager.INSTANCE.initializeOnce();
		fillAdParams(view);
		if (!isCreativeExcluded()) {
			reportParams(view);
		}
	}

	/**
	 * Only GAM-configured ads can be excluded, by matching the payload's session id against the
	 * configured ignored ad unit ids.
	 */
	public boolean isCreativeExcluded() {
		if (adWrapper != null && adWrapper.getConfiguredAdSdk() == AdSdk.GAM) {
			if (SdkManager.INSTANCE.getSdkConfiguration() != null) {
				if (adPayload != null && SdkManager.INSTANCE.getSdkConfiguration().getIgnoredAdUnitIds().contains(adPayload.getSessionId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A sample is sent only when every gate passes: live view and payload, a wrapper that is
	 * loaded and not already available for this payload, a format rate hit, and the sample handler
	 * agreeing. It then runs a sample-only injection with an empty match list.
	 */
	public final void sendSampleIfNeeded(WeakReference<WebView> view) {
		if (view == null || view.get() == null || adPayload == null) {
			return;
		}

		if (adWrapper == null || adWrapper.isAvailableFor(adPayload) || !adWrapper.isLoaded() || !AppUtils.isFormatRateHit(adFormat)) {
			return;
		}
		if (SampleAdDataHandler.getInstance().shouldSendSample(adPayload)) {
			injectScriptsWithOptions(view, new ArrayList<>(), false, true, null);
		}
	}

	/**
	 * The callback runs at once when the HTML is already known or there is nothing to fetch from.
	 * Only one fetch runs at a time: later callers add their callbacks to pendingHtmlCallbacks,
	 * and the fetching call appends its own and runs them all. Example: two calls arriving during
	 * one fetch mean three callbacks run after a single getHtml evaluation.
	 */
	public final void fetchHtml(WeakReference<WebView> webView, SafeTask callback) {
		if (adPayload == null || !TextUtils.isEmpty(adPayload.getHtml()) || (webView == null || webView.get() == null) || adWrapper == null) {
			TaskExecutor.getInstance().execute(callback);
			return;
		}
		// The check and the set share one lock, so two callers cannot both start a fetch.
		synchronized (pendingHtmlCallbacks) {
			if (htmlFetchInProgress.get()) {
				pendingHtmlCallbacks.add(callback);
				return;
			}
			htmlFetchInProgress.set(true);
		}
		AppUtils.runOnMainThread(() -> {
			WebView htmlView = webView.get();
			if (htmlView == null) {
				synchronized (pendingHtmlCallbacks) {
					pendingHtmlCallbacks.add(callback);
					for (int i = 0; i < pendingHtmlCallbacks.size(); i++) {
						TaskExecutor.getInstance().execute(pendingHtmlCallbacks.get(i));
					}
					pendingHtmlCallbacks.clear();
					htmlFetchInProgress.set(false);
				}
				return;
			}
			htmlView.evaluateJavascript("window.getHtml();", new SafeValueCallback<>(value -> {
			try {
				if (!WebViewFinder.isEmptyJson(value)) {
					JSONObject result = new JSONObject(value);
					String bodyHtml = result.optString("html");

					// A literal "null" html value is not stored.
					if (adPayload != null && !bodyHtml.equalsIgnoreCase("null")) {
						adPayload.setHtml(bodyHtml);
					}
				}
			} catch (JSONException e) {
				SdkLogger.logException(e);
			}

			// Callbacks run even after a JSON error, so waiters are released on every result of
			// the evaluation.
			synchronized (pendingHtmlCallbacks) {
				pendingHtmlCallbacks.add(callback);
				for (int i = 0; i < pendingHtmlCallbacks.size(); i++) {
					TaskExecutor.getInstance().execute(pendingHtmlCallbacks.get(i));
				}
				pendingHtmlCallbacks.clear();
				htmlFetchInProgress.set(false);
			}
		}));
		});
	}

	/**
	 * There is no in-progress guard here, so concurrent calls each evaluate the script. An empty
	 * result falls back to the WebView's current URL.
	 */
	public final void fetchLocation(final WeakReference<WebView> view, SafeTask callback) {
		if (view == null || view.get() == null || adPayload == null || !TextUtils.isEmpty(adPayload.getLocation())) {
			TaskExecutor.getInstance().execute(callback);
			return;
		}
		AppUtils.runOnMainThread(() -> {
			WebView locationView = view.get();
			if (locationView == null) {
				TaskExecutor.getInstance().execute(callback);
				return;
			}
			locationView.evaluateJavascript("window.location.href", new SafeValueCallback<>(value -> {
			if (adPayload != null) {
				if (!TextUtils.isEmpty(value)) {
					adPayload.setLocation(value);
				} else {
					adPayload.setLocation(locationView.getUrl());
				}
			}
			TaskExecutor.getInstance().execute(callback);
		}));
		});
	}

	/**
	 * Looks for the tag in order: an already stored tag, the wrapper's resolveJsonValue, then
	 * window.getTag() in the page. The last step uses the same single-fetch pending list as
	 * fetchHtml.
	 */
	public final void fetchTag(WeakReference<WebView> view, SafeTask callback) {
		if (adPayload == null || !TextUtils.isEmpty(adPayload.getTag())) {
			TaskExecutor.getInstance().execute(callback);
			return;
		}
		String data = adWrapper != null ? adWrapper.resolveJsonValue() : "";
		if (!TextUtils.isEmpty(data)) {
			adPayload.setTag(data);
			TaskExecutor.getInstance().execute(callback);
			return;
		}
		if (view == null || view.get() == null || adWrapper == null) {
			TaskExecutor.getInstance().execute(callback);
			return;
		}
		synchronized (pendingTagCallbacks) {
			if (tagFetchInProgress.get()) {
				pendingTagCallbacks.add(callback);
				return;
			}
			tagFetchInProgress.set(true);
		}
		AppUtils.runOnMainThread(() -> {
			WebView tagView = view.get();
			if (tagView == null) {
				synchronized (pendingTagCallbacks) {
					pendingTagCallbacks.add(callback);
					for (int i = 0; i < pendingTagCallbacks.size(); i++) {
						TaskExecutor.getInstance().execute(pendingTagCallbacks.get(i));
					}
					pendingTagCallbacks.clear();
					tagFetchInProgress.set(false);
				}
				return;
			}
			tagView.evaluateJavascript("window.getTag();", new SafeValueCallback<>(value -> {

			try {
				if (adPayload != null && !WebViewFinder.isEmptyJson(value)) {
					JSONObject result = new JSONObject(value);

					String loadKey = result.optString("ltag");

					// ltag is stored whenever it is not the text "null", including the empty
					// string optString returns for a missing key, while tag must also be
					// non-empty.
					if (!loadKey.equalsIgnoreCase("null")) {
						adPayload.setLoadTag(loadKey);
					}

					String tag = result.optString("tag", "");
					if (!TextUtils.isEmpty(tag) && !tag.equalsIgnoreCase("null")) {
						adPayload.setTag(tag);
					}
				}
			} catch (JSONException e) {
				SdkLogger.logException(e);
			}

			synchronized (pendingTagCallbacks) {
				pendingTagCallbacks.add(callback);
				for (int i = 0; i < pendingTagCallbacks.size(); i++) {
					TaskExecutor.getInstance().execute(pendingTagCallbacks.get(i));
				}
				pendingTagCallbacks.clear();
				tagFetchInProgress.set(false);
			}
		}));
		});
	}

	/**
	 * Replaces the flag object rather than setting it; reloadCustomFeatures calls this to pick up
	 * a changed "duc" value.
	 */
	public void updateDelayFlag() {
		delayUntilConsumed = new AtomicBoolean(SdkHolder.INSTANCE.getBlockListHolder().getBoolean("duc"));
	}

	public void reloadCustomFeatures() {
		updateDelayFlag();
	}

	public void flushPendingImpressions() {
		pendingRequests.size();
		// Drains under the static SynchronizedList.lock, sending queued requests by ascending
		// index before emptying the queue.
		synchronized (SynchronizedList.lock) {
			for (int i = 0; i < pendingRequests.size(); i++) {
				RequestManager.getInstance().execute(pendingRequests.get(i));
			}
			pendingRequests.clear();
		}
	}

	/**
	 * Undoes hideBannerIfNeeded only for INVISIBLE banners and only when block-all is off, so a
	 * banner hidden in block-all mode stays hidden.
	 */
	public void showBannerView() {
		if (adFormat != AdFormat.BANNER) {
			return;
		}
		if (SdkManager.INSTANCE.isBlockAllEnabled()) {
			return;
		}
		AppUtils.runOnMainThread(() -> {
			if (adWrapper == null || adWrapper.getContainer() == null) {
				return;
			}
			if (adWrapper.getContainer().getVisibility() == View.INVISIBLE) {
				adWrapper.getContainer().setVisibility(View.VISIBLE);
			}
		});
	}

	public void refreshVisibility() {
		hideBannerIfNeeded();
	}

	@Override
	public void releaseResources() {
		// Queued requests are sent only when delay is off; otherwise the clear at the end discards
		// them.
		if (pendingRequests.size() > 0 && !shouldDelayRequests()) {
			flushPendingImpressions();
		}

		// Nulling these makes the early-return checks elsewhere take effect. stopped,
		// userConsumed, urlsReceived and the in-progress fetch flags keep their values.
		this.adView = null;
		this.stopListener = null;
		this.adWrapper = null;
		this.reported.set(false);
		this.scriptsInjected.set(false);
		this.adPayload = null;
		this.paramsInterceptor = null;
		paramsCollected.set(false);

		// Removes the entry created in initialize, so the event bus stops calling onUserConsumed
		// on this released controller.
		SdkManager.INSTANCE.getEventBus().unsubscribeEntry(this.userConsumedEntry);
		this.userConsumedEntry = null;

		if (eventListener != null) {
			eventListener = null;
		}

		pendingRequests.clear();
	}
}
