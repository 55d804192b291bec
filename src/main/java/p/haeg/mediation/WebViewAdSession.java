/*
 * Injects a wrapper script into an ad's WebView and relays what the page reports to a
 * WebViewBridge. For banners, attach watches the ad container; when a WebView appears or is
 * already there, tryAttach claims it, optionally polls until the page has content, then on the
 * main thread wraps its clients and evaluates the script. The script's result goes to
 * handleMessage, which passes location and entries to the bridge and then scheduleNextCheck opens
 * a message channel on supported WebViews or else polls window.getEntries. The enabled and paused
 * flags gate each step, futures holds scheduled work so stop, destroy and the close callback can
 * cancel it, and detachClients and closePort restore the original clients and close the channel.
 */
package p.haeg.mediation;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAdSession {

    /**
     * Runs readiness checks, entry polls and channel setup; once destroy or onEvent calls
     * shutdownNow nothing restarts it, so every scheduling method first checks isShutdown.
     */
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    /**
     * Iterated only inside synchronized (futures), since a synchronized list still needs the
     * caller to hold its lock while iterating.
     */
    public final List<Future<?>> futures = Collections.synchronizedList(new ArrayList<>());
    public final ViewGroup.OnHierarchyChangeListener hierarchyChangeListener;
    public final AdActionListener lifecycleCallbacks;

    public AdWrapper adListener;
    public WebViewBridge bridge;
    public String script;
    public WebView webView;
    public ScheduledFuture<?> timeoutFuture;
    /**
     * Local end of the channel that carries the WebMessageReceiver; port2 is the end handed to the
     * page inside the "ge_request" message.
     */
    public WebMessagePort port;
    public WebMessagePort port2;
    public RecursiveHierarchyListener hierarchyListener;
    public WebViewClientWrapper webViewClient;
    public ForwardingWebChromeClient chromeClient;

    /**
     * False after stop, destroy or onEvent and set back to true only by resetState; most steps
     * return early while it is false.
     */
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Set when the session stops or switches WebViews; injectScript clears it and skips exactly
     * one injection when it finds it set.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AdFormat format;
    public final boolean delayedRetry;

    /**
     * entryCount picks the poll delay and retryCount the readiness-check delay; resetState sets
     * both back to zero.
     */
    public int entryCount = 0;
    public int retryCount = 0;

    public WebViewAdSession(WebViewBridge bridge, AdFormat format, boolean delayedRetry) {
        this.hierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // acceptView also claims the WebView, so onAdLoaded receives the webView field set
                // by that claim rather than the added child.
                if (acceptView(child)) {
                    if (adListener != null) adListener.onAdLoaded(webView);
                    UrlExtractor.extractUrlsAsync(child, 10, urls -> {
                        if (WebViewAdSession.this.bridge != null && !urls.isEmpty()) {
                            WebViewAdSession.this.bridge.checkUrls(new WeakReference<>(webView), urls);
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        };
        this.lifecycleCallbacks = new AdActionListener() {
            @Override
            public void onClose() {
                if (webViewClient != null) {
                    webViewClient.clearReferences();
                    webViewClient = null;
                }

                if (chromeClient != null) {
                    chromeClient.release();
                    chromeClient = null;
                }

                if (WebViewAdSession.this.bridge != null) {
                    WebViewAdSession.this.bridge.releaseResources();
                }

                WebViewAdSession.this.bridge = null;

                adListener = null;
            }

            @Override
            public void onOpenUri(Uri uri) {
                if (uri == null) return;

                sendEntry(uri.toString());
            }

            @Override
            public void onLoadUrl(String uri) {
                sendEntry(uri);
            }

            @Override
            public void onEvent(SafeCallable task) {

                // Shuts down like destroy but keeps the bridge, then closes the port with the task
                // so the task is cancelled only after the page's closePort call completes.
                enabled.set(false);
                paused.set(true);

                synchronized (futures) {
                    for (int i = 0; i < futures.size(); i++) {
                        Future<?> future = futures.get(i);
                        if (future != null) future.cancel(true);
                    }
                    futures.clear();
                }
                executor.shutdownNow();

                if (adListener != null && adListener.getContainer() != null) {
                    if (hierarchyListener != null) {
                        hierarchyListener.detach();
                        hierarchyListener = null;
                    }
                    adListener.getContainer().setOnHierarchyChangeListener(null);
                }

                if (webView != null && isSupported()) {
                    closePort(task);
                } else {
                    webView = null;
                    // Without a supported channel there is no port to close, so the task is
                    // cancelled at once.
                    if (task != null) {
                        TaskExecutor.getInstance().cancelTask(task);
                    }
                }
            }
        };
        this.bridge = bridge;
        this.format = format;
        this.delayedRetry = delayedRetry;
    }

    public void reset() {
        // resetState(true) clears the script, so refreshScript must follow before canRequest,
        // which refuses when the script is empty.
        resetState(true);
        refreshScript();
        if (bridge != null) {
            bridge.reset();
        }
        canRequest(webView);
    }

    public void attach(AdWrapper adListener) {
        this.adListener = adListener;

        refreshScript();

        // Only banners are watched; other formats just store the listener and the freshly read
        // script.
        if (AdFormat.BANNER == format) {
            // Installed before the checks below, so a WebView added later can still be caught once
            // acceptView's own checks pass.
            attachHierarchyListener();
            if (!enabled.get() || script == null || adListener.getContainer() == null) {
                return;
            }

            WebView webView = WebViewFinder.findWebViewIn(adListener.getContainer());
            if (webView != null) {
                notifyAdLoaded(webView);
                tryAttach(webView);
            }
        }
    }

    public void stop() {
        // resetState re-enables the session, so enabled and paused are set after it to leave the
        // session stopped.
        detachClients(true);
        resetState(false);
        enabled.set(false);
        paused.set(true);
    }

    public void destroy() {
        // Nulled first so queued tasks that check the bridge do nothing from here on.
        bridge = null;

        enabled.set(false);
        paused.set(true);

        synchronized (futures) {
            for (int i = 0; i < futures.size(); i++) {
                Future<?> future = futures.get(i);
                if (future != null) future.cancel(true);
            }

            // timeoutFuture comes from TaskExecutor, not this executor, so it is cancelled on its
            // own and is not in futures.
            if (timeoutFuture != null && !timeoutFuture.isDone()) {
                timeoutFuture.cancel(false);
            }

            futures.clear();
        }
        executor.shutdownNow();

        if (adListener != null && adListener.getContainer() != null) {
            if (hierarchyListener != null) {
                hierarchyListener.detach();
                hierarchyListener = null;
            }
            adListener.getContainer().setOnHierarchyChangeListener(null);
        }

        detachClients(true);

        adListener = null;
    }

    public final void refreshScript() {
        this.script = SdkHolder.INSTANCE.getDataHelper().getWrapperScript();
    }

    /**
     * Detaches any earlier recursive listener before a new one wraps hierarchyChangeListener and
     * is installed on the container.
     */
    public final void attachHierarchyListener() {
        if (adListener.getContainer() == null) return;
        if (hierarchyListener != null) {
            hierarchyListener.detach();
        }
        hierarchyListener = RecursiveHierarchyListener.wrap(hierarchyChangeListener);
        adListener.getContainer().setOnHierarchyChangeListener(null);
        adListener.getContainer().setOnHierarchyChangeListener(hierarchyListener);
    }

    public boolean acceptView(View view) {
        if (view == null || !enabled.get() || TextUtils.isEmpty(script)) {
            return false;
        }

        // The search may find no WebView, in which case tryAttach returns false through
        // setWebView.
        WebView found = WebViewFinder.findWebViewIn(view);
        return tryAttach(found);
    }

    /**
     * Returns false for a null view or the WebView already claimed; otherwise either polls for
     * page content or goes straight to injection.
     */
    public final boolean tryAttach(WebView view) {
        if (!setWebView(view)) return false;

        if (delayedRetry) {
            scheduleReadyCheck(view, 0, nextRetryInterval());
        } else {
            waitForPageReady(view);
        }

        return true;
    }

    public void onViewChanged(WebView view) {

        // Only a non-null WebView different from the current one restarts the session, and only
        // while enabled.
        if (!isNewView(view)) return;

        resetState(false);
        notifyAdLoaded(view);
        canRequest(view);
    }

    public final boolean isNewView(WebView view) {
        return enabled.get() && view != null && (webView == null || !webView.equals(view));
    }

    public boolean canRequest(WebView view) {
        if (!enabled.get() || TextUtils.isEmpty(script)) {
            return false;
        }

        return tryAttach(view);
    }

    public final boolean setWebView(WebView view) {
        if (view == null) return false;

        // Switching from another WebView queues removal of its wrappers and sets paused, so the
        // next injectScript is skipped once.
        if (webView != null) {
            if (webView.equals(view)) return false;
            detachClients(false);
            paused.set(true);
        }

        webView = view;
        return true;
    }

    public final void waitForPageReady(WebView view) {
        // WebView clients and script evaluation are set on the main thread, as Android requires
        // for WebView calls.
        AppUtils.runOnMainThread(() -> {
            installClients(view);
            injectScript();
        });
    }

    public final void installClients(WebView view) {

        // The getWebViewClient and getWebChromeClient getters used here exist from API 26, so
        // older devices get no wrappers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        webViewClient = new WebViewClientWrapper(view.getWebViewClient(), lifecycleCallbacks);
        chromeClient = new ForwardingWebChromeClient(view.getWebChromeClient(), lifecycleCallbacks);

        view.setWebViewClient(webViewClient);
        view.setWebChromeClient(chromeClient);
    }

    public final void injectScript() {
        if (paused.get()) {
            paused.set(false);
            return;
        }

        if (webView == null || !enabled.get()) {
            return;
        }

        // JavaScript and DOM storage are switched on before evaluation; the script's result is
        // passed to handleMessage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.evaluateJavascript(script, new SafeValueCallback<>(this::handleMessage));
    }

    // Waits until the page has content before installing the clients; gives up after 20 checks.
    public final void scheduleReadyCheck(WebView view, int age, int delay) {
        // Ages 0 through 20 each run a check, and a cleared shutdown stops the chain at once.
        if (view == null || age > 20) return;

        if (executor.isShutdown()) return;

        Future<?> future = executor.schedule(() -> {
            AppUtils.runOnMainThread(() -> {
                if (!enabled.get() || view == null) return;

                // The expression is true when the head or body has any child nodes; any other
                // result schedules the next check with age one higher.
                view.evaluateJavascript("(document.head && document.head.childNodes.length > 0 || document.body && document.body.childNodes.length > 0)",
                        new SafeValueCallback<>(result -> {
                            if (result != null && result.equalsIgnoreCase("true")) {
                                waitForPageReady(view);
                            } else {
                                scheduleReadyCheck(view, age + 1, nextRetryInterval());
                            }
                        }));

            });
        }, delay, TimeUnit.MILLISECONDS);

        futures.add(future);
    }

    public final void resetState(boolean full) {
        // full also drops the script, which refreshScript must then reload before injection can
        // run again.
        if (full) script = null;

        enabled.set(true);
        paused.set(false);

        synchronized (futures) {
            // Cancels everything this executor scheduled; timeoutFuture is not in this list and
            // keeps running.
            for (int i = 0; i < futures.size(); i++) futures.get(i).cancel(true);
            futures.clear();
        }
        entryCount = 0;
        retryCount = 0;
        if (bridge != null) {
            bridge.onPause();
        }
    }

    public final int nextRetryInterval() {
        // The index is clamped to the last entry, so once retryCount reaches the array length
        // minus one every later call returns the final interval.
        int idx = Math.min(retryCount, AdConstants.percentThresholds.length - 1);
        retryCount++;
        return AdConstants.percentThresholds[idx];
    }

    // The poll delay steps up every 20 polls.
    public final long nextPollDelay() {
        // entryCount 0 to 19 gives index 0, 20 to 39 index 1, and so on, clamped to the last
        // delay; for example the 45th poll, with entryCount 44, uses index 2.
        int idx = (int) Math.floor(entryCount++ / 20L);
        return AdConstants.retryDelaysMs[Math.min(idx, AdConstants.retryDelaysMs.length - 1)];
    }

    public final void notifyAdLoaded(Object view) {
        if (adListener != null) adListener.onAdLoaded(view);
        if (bridge != null) {
            bridge.onStart();
        }
    }

    public final void detachClients(boolean fullDetach) {
        AppUtils.runOnMainThread(() -> {
            // Each wrapper's original client is put back on the WebView before the wrapper
            // releases its references.
            WebViewClientWrapper webViewClient = this.webViewClient;
            if (webViewClient != null) {
                if (this.webView != null) {
                    this.webView.setWebViewClient(webViewClient.getWrappedClient());
                }
                webViewClient.clearReferences();
                this.webViewClient = null;
            }
            ForwardingWebChromeClient chromeClient = this.chromeClient;
            if (chromeClient != null) {
                if (this.webView != null) {
                    this.webView.setWebChromeClient(chromeClient.getDelegate());
                }
                chromeClient.release();
                this.chromeClient = null;
            }
            if (webView == null) return;

            // With a supported channel, closePort ends the channel and then clears webView;
            // otherwise webView is cleared at once.
            if (fullDetach && isSupported()) {
                closePort(null);
            } else {
                this.webView = null;
            }
        });
    }

    public final void closePort(SafeCallable capturedTask) {
        if (webView == null) return;
        // With no task to cancel on API 23 and up, the channel is closed and webView cleared here,
        // so the posted block below finds null and returns.
        if (capturedTask == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            closeChannel(null);
            this.webView = null;
        }

        AppUtils.runOnMainThread(() -> {
            if (webView == null) return;

            // Otherwise the page's closePort runs first, and the channel is closed, the task
            // cancelled and webView cleared only after it answers.
            webView.evaluateJavascript("window.closePort();", new SafeValueCallback<>(result -> {

                TaskExecutor.getInstance().execute(new SafeTask(() -> {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        closeChannel(capturedTask);
                    }

                    this.webView = null;
                }));

            }));

        });
    }

    public final void closeChannel(SafeCallable websiteCL) {

        if (port != null) {
            // The callback is removed before closing so no message reaches the receiver during or
            // after the close.
            port.setWebMessageCallback(null);

            try {
                // An IllegalStateException from close is ignored and the field is cleared either
                // way.
                port.close();
            } catch (IllegalStateException ignored) {
            }

            port = null;
        }

        if (port2 != null) {
            try {
                port2.close();
            } catch (IllegalStateException ignored) {
            }
            port2 = null;
        }

        if (websiteCL != null) {
            TaskExecutor.getInstance().cancelTask(websiteCL);
        }
    }

    public final void handleMessage(String message) {
        try {

            // A return here still runs the finally block, so the next check is scheduled even when
            // the message is ignored.
            if (webView == null || !enabled.get() || paused.get()) return;
            if (bridge == null) return;
            // evaluateJavascript reports a null or undefined script result as the string "null",
            // which is skipped.
            if (message != null && !message.equalsIgnoreCase("null")) {

                JSONObject jsonData = new JSONObject(message);
                String meta = jsonData.optString("location", "");
                // The page's location is sent with the flag set to true before its entries are
                // checked on TaskExecutor.
                bridge.injectScriptFlagged(new WeakReference<>(webView), meta, true);
                JSONArray jsonArray = jsonData.optJSONArray("entries");

                if (jsonArray != null) {
                    TaskExecutor.getInstance().execute(new SafeTask(() -> {

                        if (bridge != null) {
                            bridge.checkJsonUrls(new WeakReference<>(webView), jsonArray);
                        }
                    }));
                }
            }
        } catch (JSONException e) {
            SdkLogger.logException(e);
        } finally {
            // Also runs after a JSON error, so channel setup or polling starts whatever the script
            // returned.
            scheduleNextCheck();
        }
    }

    public final void scheduleEntryPoll(long delay) {
        if (executor.isShutdown()) return;

        Future<?> future = executor.schedule(() -> {
            AppUtils.runOnMainThread(() -> {
                try {

                    if (webView == null || !enabled.get() || paused.get()) return;

                    // Each answer schedules the next poll, so polling goes on until the executor
                    // shuts down or a check above fails.
                    webView.evaluateJavascript("window.getEntries();", new SafeValueCallback<>(callback -> {

                        if (!WebViewFinder.isEmptyJson(callback) && enabled.get() && bridge != null) {
                            bridge.injectScript(new WeakReference<>(webView), callback);
                        }
                        scheduleEntryPoll(nextPollDelay());
                    }));

                } catch (Exception e) {
                }
            });
        }, delay, TimeUnit.MILLISECONDS);

        futures.add(future);
    }

    // Opens a message channel to the injected script; retries shortly if no channel is available yet.
    public final void scheduleInitPost() {

        if (executor.isShutdown()) return;

        Future<?> future = executor.schedule(() -> AppUtils.runOnMainThread(() -> {

            if (webView == null || !enabled.get() || paused.get()) return;

            // A result with fewer than two ports is retried through TaskExecutor after 100
            // milliseconds.
            WebMessagePort[] ports = webView.createWebMessageChannel();
            if ((ports == null || ports.length < 2)) {
                TaskExecutor.getInstance().executeDelayed(new SafeTask(this::scheduleInitPost), 100, TimeUnit.MILLISECONDS);
                return;
            }

            // Any earlier pair is closed before the new ports are stored, so only one channel is
            // open at a time.
            closeChannel(null);

            port = ports[0];
            port2 = ports[1];

            // port2 goes to the page inside the "ge_request" message; replies arrive on port and
            // are handled on the main thread.
            WebMessage message = new WebMessage("ge_request", new WebMessagePort[]{port2});
            webView.postWebMessage(message, Uri.EMPTY);

            port.setWebMessageCallback(
                    new WebMessageReceiver(this),
                    new SafeHandler(ExecutionThread.MAIN));

        }), 0, TimeUnit.MILLISECONDS);
        futures.add(future);
    }

    public final void sendEntry(String url) {

        AppUtils.runOnMainThread(() -> {
            // Only a non-null URL on an enabled session with a claimed WebView is sent.
            if (url != null && enabled.get() && webView != null) {
                if (bridge != null) {
                    // The injection call carries no location and a false flag, and the single URL
                    // is then checked as a one-item set.
                    bridge.injectScriptFlagged(new WeakReference<>(webView), null, false);
                    Set<String> urlList = new HashSet<>();
                    urlList.add(url);
                    if (bridge != null) {
                        bridge.checkUrls(new WeakReference<>(webView), urlList);
                    }
                }
            }
        });

    }

    public final boolean isSupported() {
        // Needs API 23 or later for message channels and a parsed WebView version of at least 85.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && WebViewFinder.parseChromeVersion(AppConfig.INSTANCE.getWebViewVersion()) >= 85;
    }

    public final void scheduleNextCheck() {

        // Nothing is scheduled while the SDK is idle or no WebView is claimed.
        if (SdkManager.INSTANCE.isIdle() || webView == null) return;

        if (isSupported()) {
            scheduleInitPost();
        } else {
            scheduleEntryPoll(0);
        }
        // bridge.onStop fires two seconds later on every call; each call replaces the stored
        // future, and only destroy cancels it.
        timeoutFuture = TaskExecutor.getInstance().scheduleWithFuture(new SafeTask(() -> {
            if (bridge != null) {
                bridge.onStop();
            }
        }), 2, TimeUnit.SECONDS);
    }

    public boolean sendEntries(Set<String> entryList) {

        // Returns false without a bridge; otherwise returns the bridge's result, even if no
        // WebView is claimed.
        if (bridge == null) return false;

        return bridge.checkUrls(new WeakReference<>(webView), entryList);
    }

    public WebView getWebView() {
        return webView;
    }

}
