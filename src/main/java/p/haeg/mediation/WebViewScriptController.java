/*
 * Defines the operations for running scripts in a WebView held weakly: attaching a view, injecting
 * match rules with a completion task, evaluating scripts directly or asynchronously and loading
 * URLs. Lifecycle calls cover start, stop, clearing state and release, and setters supply a
 * message handler and a value set.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * WebViews are passed as WeakReference so the bridge itself does not keep them alive.
 */
public interface WebViewScriptController {
    void injectScripts(WeakReference<WebView> wvRef, List<AdBlockMatch> rules, SafeTask onInjectionComplete);

    void start();

    void stop();

    void evaluateScript(WeakReference<WebView> wvRef, String script);

    void evaluateScriptAsync(WeakReference<WebView> wvRef, String script, boolean withDelay);

    void injectScriptsWithOptions(WeakReference<WebView> wvRef, List<AdBlockMatch> rules, boolean shouldClearStates, boolean scriptsEvaluated, SafeTask onInjectionComplete);

    void attachWebView(WeakReference<WebView> wvRef);

    void setDelay(long delayMs);

    void clearState();

    void setMessageHandler(Stoppable handler);

    void setValueCallback(ThreadSafeSet<String> valueCallback);

    void releaseResources();

    void loadUrl(String url);
}
