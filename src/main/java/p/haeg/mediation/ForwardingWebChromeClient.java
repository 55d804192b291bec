/*
 * Wraps another WebChromeClient so a web view's chrome events can be observed while the original
 * client keeps its behaviour. Every override first calls the WebChromeClient default, then
 * forwards to the delegate, and for methods with a result returns the delegate's answer in place
 * of the default. onJsBeforeUnload and onReceivedTitle also pass a string to the AdActionListener
 * before forwarding. After release both fields are null, and each call then yields only the base
 * class behaviour.
 */
package p.haeg.mediation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class ForwardingWebChromeClient extends WebChromeClient {

    /**
     * May be null from the start or after release; null means every call gets only the base class
     * result.
     */
    public WebChromeClient delegate;
    /**
     * Receives strings from two events only; null disables those reports without affecting
     * forwarding.
     */
    public AdActionListener listener;

    public ForwardingWebChromeClient(WebChromeClient delegate, AdActionListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    /**
     * Lets callers reach the wrapped client, for example to restore it on the web view.
     */
    public WebChromeClient getDelegate() {
        return delegate;
    }


    /**
     * Drops both references; the wrapper can stay installed on a web view and then acts as a plain
     * WebChromeClient.
     */
    public void release(){
        delegate = null;
        listener = null;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The base call runs in every case, but its result is used only when there is no delegate.
        Bitmap defaultVideoPoster = super.getDefaultVideoPoster();
        // Copied to a local so the null check and the call see the same value even if release runs
        // on another thread in between.
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            return delegate.getDefaultVideoPoster();
        }
        return defaultVideoPoster;
    }

    @Override
    public View getVideoLoadingProgressView() {
        View videoLoadingProgressView = super.getVideoLoadingProgressView();
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            return delegate.getVideoLoadingProgressView();
        }
        return videoLoadingProgressView;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            // Void events just chain: base first, then the delegate with the same arguments.
            delegate.getVisitedHistory(callback);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onCloseWindow(window);
        }
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        boolean onConsoleMessage = super.onConsoleMessage(consoleMessage);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            // The delegate's answer wins, so a delegate returning false reports the message as
            // unhandled whatever the default said.
            return delegate.onConsoleMessage(consoleMessage);
        }
        return onConsoleMessage;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        boolean onCreateWindow = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            // Whether a window is created is the delegate's decision; with no delegate the base
            // result stands.
            return delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return onCreateWindow;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            // The same callback goes to base and delegate; answering the prompt is left to the
            // delegate.
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        boolean onJsAlert = super.onJsAlert(view, url, message, result);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            return delegate.onJsAlert(view, url, message, result);
        }
        return onJsAlert;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        boolean onJsBeforeUnload = super.onJsBeforeUnload(view, url, message, result);


        AdActionListener listener = this.listener;
        if (listener != null) {
            // The URL of the page about to unload is reported before the delegate sees the dialog,
            // so the report happens whatever the delegate answers.
            listener.onLoadUrl(url);
        }

        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            return delegate.onJsBeforeUnload(view, url, message, result);
        }
        return onJsBeforeUnload;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        boolean onJsConfirm = super.onJsConfirm(view, url, message, result);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            return delegate.onJsConfirm(view, url, message, result);
        }
        return onJsConfirm;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean onJsPrompt = super.onJsPrompt(view, url, message, defaultValue, result);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            // Returning true obliges the handler to complete the JsPromptResult, so the delegate's
            // answer is kept with the client that must complete it.
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        }
        return onJsPrompt;
    }

    @Override
    public boolean onJsTimeout() {
        // Base result is used only with no delegate; otherwise the delegate decides whether script
        // execution is interrupted.
        boolean onJsTimeout = super.onJsTimeout();
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            return delegate.onJsTimeout();
        }
        return onJsTimeout;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        super.onPermissionRequest(request);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            // The request is passed on unchanged; granting or denying it is up to the delegate.
            delegate.onPermissionRequest(request);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onPermissionRequestCanceled(request);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onReceivedIcon(view, icon);

        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        AdActionListener listener = this.listener;
        if (listener != null) {
            // Passes the page title, not a URL, to onLoadUrl; any title, empty included, is
            // reported.
            listener.onLoadUrl(title);
        }

        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onRequestFocus(view);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            // Each of the two onShowCustomView overloads forwards to the matching overload on the
            // delegate, so the delegate's own overload choice is kept.
            delegate.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            delegate.onShowCustomView(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        boolean onShowFileChooser = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        WebChromeClient delegate = this.delegate;
        if (delegate != null) {
            // Returning true commits the handler to invoking filePathCallback, so the delegate's
            // answer is used to keep that duty with the client that took it.
            return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return onShowFileChooser;
    }

}
