/*
 * Ties a URL blocker (tracker), a WebView ad session (bridge) and an optional script controller
 * together for one ad instance. Two anonymous listeners route the traffic between them. The
 * tracker gets `listener`, which forwards blocking and injection work to the controller and
 * reports block reasons to the host. The session gets `bridgeListener`, which forwards script
 * messages and URL sets to the tracker and lifecycle events to the controller. The controller is
 * null until bind() supplies it, so most forwarding paths return early before then. release()
 * hands the tracker's blocked URLs to the controller before releasing it, then tears down the
 * session and tracker and drops the host.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

// Coordinates all WebView-based URL blocking and ad tracking for an ad instance.
public class AdController {

    // WebView-side blocker implementation used by the URL tracker.
    public final WebViewAdBlocker listener = new WebViewAdBlocker() {

        @Override
        public void blockUrl(String url) {
            // The controller is assigned only in bind() and set to null in release(), so calls
            // arriving before binding or after release are dropped silently.
            if (getController(AdController.this) == null) return;
            getController(AdController.this).loadUrl(url);
        }

        @Override
        public void checkWebView(WeakReference<WebView> containerWeak) {
            if (getController(AdController.this) == null) return;
            getController(AdController.this).attachWebView(containerWeak);
        }

        @Override
        public void checkUrl(WeakReference<WebView> containerWeak, String url) {
            if (getController(AdController.this) == null) return;
            getController(AdController.this).evaluateScript(containerWeak, url);
        }

        @Override
        public void scanAds(WeakReference<WebView> containerWeak, List<AdBlockMatch> matches, SafeTask onComplete) {
            if (getController(AdController.this) == null) return;
            // Hands the tracker's blockedUrls set to the controller before injecting; onStop and
            // release() make the same handoff.
            getController(AdController.this).setValueCallback(getTracker(AdController.this).blockedUrls);
            getController(AdController.this).injectScripts(containerWeak, matches, onComplete);
        }

        @Override
        public void scanAdsWithOptions(WeakReference<WebView> containerWeak, List<AdBlockMatch> matches,
                                       boolean withClickInjection, boolean forceAll) {
            if (getController(AdController.this) == null) return;
            // Unlike scanAds, no completion task is passed here and blockedUrls is not handed over
            // first.
            getController(AdController.this).injectScriptsWithOptions(containerWeak, matches, withClickInjection, forceAll, null);
        }

        @Override
        public void clearBlockedAds() {
            // host is set to null by release(), so block reports arriving afterwards are ignored.
            if (getHost(AdController.this) == null) return;
            AdController.this.getHost(AdController.this).onAdsCleared();
        }

        @Override
        public void reportBlockReasons(WeakReference<WebView> containerWeak, Set<AdBlockReason> reasons) {
            if (getHost(AdController.this) == null) return;
            AdController.this.getHost(AdController.this).onBlockReasons(containerWeak, reasons);
        }

        @Override
        public void reportBlockReasonsDiff(WeakReference<WebView> containerWeak, Set<AdBlockReason> added, Set<AdBlockReason> removed) {
            if (getHost(AdController.this) == null) return;
            AdController.this.getHost(AdController.this).onBlockReasonsChanged(containerWeak, added, removed);
        }
    };

    /**
     * Not final because release() sets it to null.
     */
    public AdControllerHost host;
    public final WebViewUrlBlocker tracker;
    /**
     * Assigned in bind(); null before that call and after release().
     */
    public WebViewScriptController controller;
    /**
     * Held weakly so this controller does not keep the ad object reachable; release() clears it.
     */
    public final WeakReference<Object> target;
    public final WebViewAdSession bridge;

    // Bridge-side listener exposed to hosts that need script and URL reporting.
    public final WebViewBridge bridgeListener = new WebViewBridge() {
        @Override
        public void injectScript(WeakReference<WebView> containerWeak, String script) {
            // Unlike most bridge callbacks, the tracker calls here do not depend on a bound
            // controller.
            getTracker(AdController.this).handleJsonMessage(containerWeak, script);
        }

        @Override
        public void injectScriptFlagged(WeakReference<WebView> containerWeak, String script, boolean isClick) {
            if (getController(AdController.this) == null) return;
            getController(AdController.this).evaluateScriptAsync(containerWeak, script, isClick);
        }

        @Override
        public boolean checkUrls(WeakReference<WebView> containerWeak, Set<String> urls) {
            return getTracker(AdController.this).blockUrls(containerWeak, urls);
        }

        @Override
        public boolean checkJsonUrls(WeakReference<WebView> containerWeak, JSONArray payload) {
            return getTracker(AdController.this).processUrlArray(containerWeak, payload);
        }

        @Override
        public void reset() {
            if (getController(AdController.this) == null) return;
            getController(AdController.this).clearState();
        }

        @Override
        public void onStart() {
            if (getController(AdController.this) == null) return;
            // The tracker's clearAll runs only after the controller starts, and is skipped
            // entirely when no controller is bound.
            getController(AdController.this).start();
            getTracker(AdController.this).clearAll();
        }

        @Override
        public void onPause() {
            if (getController(AdController.this) == null) return;
            getController(AdController.this).stop();
        }

        @Override
        public void onStop() {
            if (getController(AdController.this) == null) return;
            getController(AdController.this).setValueCallback(getTracker(AdController.this).blockedUrls);
        }

        @Override
        public void releaseResources() {
            // Tears down the whole controller, not just the bridge session.
            AdController.this.release();
        }
    };

    /**
     * Installed as the controller's message handler in bind(), so a stop coming from the
     * controller stops the bridge session.
     */
    public final Stoppable lifecycleListener = new Stoppable() {
        @Override
        public void onStop() {
            if (getBridge(AdController.this) == null) return;
            getBridge(AdController.this).stop();
        }
    };

    /**
     * listener and bridgeListener are field initializers, so they already exist when the tracker
     * and session receive them here; the ad object itself is kept only weakly.
     */
    public AdController(AdControllerHost host, AdFormat format, Object ref, DomainChecker domainChecker, boolean streamingHost) {
        this.host = host;
        target = new WeakReference<>(ref);
        tracker = new WebViewUrlBlocker(domainChecker, listener);
        bridge = new WebViewAdSession(bridgeListener, format, streamingHost);
    }

    /**
     * These static accessors read the field at call time, so the anonymous listeners see a
     * controller bound later and a host cleared by release().
     */
    public static AdControllerHost getHost(AdController adController) {
        return adController.host;
    }

    public static WebViewScriptController getController(AdController adController) {
        return adController.controller;
    }

    public static WebViewUrlBlocker getTracker(AdController adController) {
        return adController.tracker;
    }

    public static WebViewAdSession getBridge(AdController adController) {
        return adController.bridge;
    }

    // Forwards a delay value to the bridge controller.
    public void setTimeout(long ms) {
        if (controller == null) return;
        controller.setDelay(ms);
    }

    // Resets the bridge session.
    public void start() {
        if (bridge == null) return;
        bridge.reset();
    }

    // Binds the currently visible WebView to the active bridge host.
    public void attachView(WebView iwv) {
        if (bridge == null) return;
        bridge.onViewChanged(iwv);
        if (host != null) host.onWebViewAttached();
    }

    // Wires the bridge controller and the wrapped ad into the active session.
    public void bind(AdWrapper adWrapper, WebViewScriptController controller) {
        // The controller is stored and given lifecycleListener before the wrapped ad is attached
        // to the session; a null controller throws at setMessageHandler.
        this.controller = controller;
        controller.setMessageHandler(lifecycleListener);
        bridge.attach(adWrapper);
    }

    public boolean checkBlocked(WeakReference<WebView> weakReference, Set<String> urls) {
        if (bridgeListener == null) return false;
        // Goes through bridgeListener to the tracker's blockUrls, the same path the session itself
        // uses.
        return bridgeListener.checkUrls(weakReference, urls);
    }

    public boolean checkBlockedSet(Set<String> urls) {
        if (bridge == null) return false;
        // Unlike checkBlocked, the URLs go to the session, not the tracker.
        return bridge.sendEntries(urls);
    }

    // Returns the accumulated ad-result snapshot from URL tracking.
    public AdResult getResult() {
        return tracker.getAdResult();
    }

    // Exposes the current live WebView tracked by the bridge session.
    public WebView getWebView() {
        return bridge.getWebView();
    }

    public void refresh() {
        // Only tracker state is cleared; the controller and session are untouched.
        tracker.clearAll();
    }

    public void stop() {
        if (bridge == null) return;
        bridge.stop();
    }

    public void release() {
        if (controller != null) {
            // Hands the tracker's blockedUrls to the controller before the controller releases its
            // resources, as scanAds and onStop do.
            controller.setValueCallback(tracker.blockedUrls);
            controller.releaseResources();
            controller = null;
        }
        if (bridge != null) {
            bridge.destroy();
        }
        // tracker and bridge are final and stay referenced after release; only controller, host
        // and the target's referent are cleared.
        tracker.destroy();
        target.clear();
        host = null;
    }
}
