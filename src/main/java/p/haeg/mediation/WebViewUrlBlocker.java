/*
 * Decides what to do with URLs reported from a WebView: each URL is checked once against a
 * DomainChecker, and the resulting actions go to a WebViewAdBlocker listener. URLs arrive as a
 * JSON array string (handleJsonMessage) or as a plain set (blockUrls). Both become an array of
 * objects with a "url" key and optional "type" and "args" keys, which processUrlArray handles.
 * blockedUrls dedupes arrivals, processedUrls records URLs that matched an action, and adResult
 * accumulates reasons and ad state. clearAll resets state for reuse, while destroy also drops the
 * listener and rule engine.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUrlBlocker {

    public DomainChecker ruleEngine;
    /**
     * Only URLs whose check returned one of the three handled actions are added here.
     */
    public final ThreadSafeSet<String> processedUrls = new ThreadSafeSet<>();
    /**
     * Holds every URL that has entered processUrlArray, matched or not, so each URL is evaluated
     * at most once until clearAll or destroy.
     */
    public ThreadSafeSet<String> blockedUrls = new ThreadSafeSet<>();
    public AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
    public WebViewAdBlocker listener;
    public String cachedHtml;

    public WebViewUrlBlocker(DomainChecker ruleEngine, WebViewAdBlocker listener) {
        // A missing checker is replaced by a fresh one; only destroy later sets it to null.
        this.ruleEngine = ruleEngine != null ? ruleEngine : new DomainChecker();
        this.listener = listener;
    }

    public AdResult getAdResult() {
        return adResult;
    }

    public void handleJsonMessage(WeakReference<WebView> viewRef, String urlArrayJson) {
        // urlArrayJson must be non-null because startsWith is called on it. Strings starting with
        // "null" and malformed JSON are dropped silently.
        if (viewRef != null && !urlArrayJson.startsWith("null")) {
            try {
                JSONArray jsonArray = new JSONArray(urlArrayJson);
                processUrlArray(viewRef, jsonArray);
            } catch (JSONException e) {
            }
        }
    }

    public boolean blockUrls(WeakReference<WebView> viewRef, Set<String> urls) {
        if (viewRef != null && viewRef.get() != null && urls != null && !urls.isEmpty()) {
            Set<String> copy = new HashSet<>(urls);
            // URLs already seen are removed up front; if none remain, no JSON is built and false
            // is returned.
            copy.removeAll(blockedUrls.copyItems());
            if (copy.isEmpty()) {
                return false;
            }
            try {
                JSONArray jsonArray = new JSONArray();
                for (String url : copy) {
                    JSONObject urlObject = new JSONObject();
                    urlObject.put("url", url);
                    jsonArray.put(urlObject);
                }
                return processUrlArray(viewRef, jsonArray);
            } catch (JSONException e) {
                // do nothing
            }
        }
        return false;
    }

    public boolean processUrlArray(WeakReference<WebView> viewRef, JSONArray jsonArray) {
        // A cleared WebView reference or an empty array returns false before any state changes.
        if (viewRef == null || viewRef.get() == null || jsonArray.length() < 1) return false;

        boolean blocked = false;
        try {

            Set<String> newUrls = new HashSet<>();
            JSONArray newJsonArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                String url = jsonArray.getJSONObject(i).optString("url");
                // Example: for URLs "a" and "b" where "a" was seen before, only "b" continues. A
                // URL repeated within one array keeps every copy in newJsonArray.
                if (!blockedUrls.containsItem(url)) {
                    newUrls.add(url);
                    newJsonArray.put(jsonArray.getJSONObject(i));
                }
            }
            if (newUrls.isEmpty()) {
                return false;
            }

            // URLs are marked seen before the rule engine runs, so even URLs that match no action
            // are never checked again.
            blockedUrls.addAllItems(newUrls);

            Set<AdBlockReason> matchReasons = new HashSet<>();
            Set<AdBlockReason> matchReportReasons = new HashSet<>();
            List<AdBlockMatch> blockedAds = new ArrayList<>();
            List<AdBlockMatch> reportedAds = new ArrayList<>();
            boolean requireWebView = false;

            for (int i = 0; i < newJsonArray.length(); i++) {
                JSONObject urlObject = newJsonArray.getJSONObject(i);
                String url = urlObject.optString("url");
                String type = urlObject.optString("type");
                if (!processedUrls.containsItem(url)) {
                    if (ruleEngine == null) {
                        return false;
                    }

                    // The two-argument optString passes null when "type" is absent, whereas the
                    // type variable holds an empty string in that case.
                    AdBlockMatch checkResult = ruleEngine.checkDomain(url, urlObject.optString("type", null));

                    // There is no default branch: any other action leaves the URL out of
                    // processedUrls and leaves blocked unchanged, but the type handling below
                    // still runs.
                    switch (checkResult.getAction()) {
                        case BLOCK_ONLY:
                            processedUrls.addItem(url);
                            requireWebView = true;
                            blocked = true;
                            break;
                        case BLOCK_AND_SEND:
                            processedUrls.addItem(url);
                            blockedAds.add(checkResult);
                            matchReasons.add(checkResult.getReason());
                            blocked = true;
                            break;
                        case REPORT_AND_SEND:
                            processedUrls.addItem(url);
                            matchReportReasons.add(checkResult.getReason());
                            reportedAds.add(checkResult);
                    }
                    // Completed Initial mapping. Now checking if further action is needed
                    if (!TextUtils.isEmpty(type)) {
                        // The "autoplay" type goes to the listener whatever the rule result. The
                        // other recognized type must carry an "args" string; otherwise getString
                        // throws and the catch ends the whole batch.
                        if (type.equalsIgnoreCase("autoplay")) {
                            if (listener != null) {
                                listener.blockUrl(url);
                            }
                        } else if (type.equalsIgnoreCase("amazon")) {
                            String args = urlObject.getString("args");
                            handleHtml(viewRef, args);
                        }
                    }
                } else {
                    // Reached for a repeated copy of a URL whose first copy was recorded earlier
                    // in this batch; it counts as blocked.
                    blocked = true;
                }
            }

            if (listener != null) {
                // Reasons accumulate across calls, and all listener and state handling is skipped
                // when no listener is set.
                adResult.blockReasons.addAll(matchReasons);
                adResult.reportReasons.addAll(matchReportReasons);
                if (!blockedAds.isEmpty()) {
                    // With block matches, the report scan, state changes and reason callbacks are
                    // deferred to the task given to scanAds. listener is re-read inside the task
                    // because destroy may have nulled it by then.
                    listener.scanAds(viewRef, blockedAds, new SafeTask(() -> {
                        if (listener == null)
                            return;

                        if (!reportedAds.isEmpty()) {
                            listener.scanAdsWithOptions(viewRef, reportedAds, false, false);
                        }
                        if (!matchReasons.isEmpty()) {
                            listener.clearBlockedAds();
                            adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                            listener.reportBlockReasons(viewRef, matchReasons);
                        }
                        if (!matchReportReasons.isEmpty()) {
                            adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                            listener.reportBlockReasonsDiff(viewRef, matchReasons, matchReportReasons);
                        }
                    }));
                } else {
                    // Without block matches, report handling and the WebView check happen
                    // immediately. BLOCK_ONLY results trigger checkWebView but add no reasons.
                    if (!reportedAds.isEmpty()) {
                        adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                        listener.scanAdsWithOptions(viewRef, reportedAds, false, false);
                    }
                    if (requireWebView) {
                        listener.checkWebView(viewRef);
                    }
                    if (!matchReportReasons.isEmpty()) {
                        listener.reportBlockReasonsDiff(viewRef, matchReasons, matchReportReasons);
                    }
                }
            }

        } catch (JSONException e) {
            SdkLogger.logException(e);
        }
        // True if any URL matched a blocking action or repeated within the batch; after a JSON
        // error, the value set before the error is returned.
        return blocked;
    }

    public void clearAll() {
        processedUrls.clearItems();
        blockedUrls.clearItems();
        // Must not run after destroy, which sets ruleEngine to null.
        ruleEngine.clearCache();
        adResult.releaseResources();
    }

    public final void handleHtml(WeakReference<WebView> viewRef, String args) {
        // Runs only while no html is cached, so the first non-empty html received is the one
        // passed to checkUrl.
        if (TextUtils.isEmpty(cachedHtml) && !TextUtils.isEmpty(args)) {
            try {
                JSONObject argsObject = new JSONObject(args);
                cachedHtml = argsObject.optString("html");
                if (!TextUtils.isEmpty(cachedHtml) && listener != null) {
                    listener.checkUrl(viewRef, cachedHtml);
                }
            } catch (JSONException e) {
                SdkLogger.logException(e);
            }
        }
    }

    public void destroy() {
        // The listener is dropped first so a pending deferred task sees null and returns early.
        listener = null;
        processedUrls.clearItems();
        blockedUrls.clearItems();

        if (ruleEngine != null) {
            ruleEngine.reset();
            ruleEngine = null;
        }
        adResult.releaseResources();
    }


}
