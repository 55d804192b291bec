/*
 * Decorates an Android WebViewClient. Each callback runs the base WebViewClient behaviour and then
 * forwards to the wrapped client, so the app's own client keeps working. Before that, an optional
 * AdActionListener is told of each URL, host or request Uri seen. Callbacks that return a value
 * return the wrapped client's answer when one is set, and the base answer otherwise.
 * clearReferences drops both references, after which only base behaviour remains. A render-process
 * crash also schedules detaching the clients from the WebView.
 */
package p.haeg.mediation;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientWrapper extends WebViewClient {
    /**
     * When null, callbacks run only the base WebViewClient behaviour.
     */
    public WebViewClient wrappedClient;
    /**
     * Receives onLoadUrl for string URLs and hosts, and onOpenUri for request Uris. The
     * one-argument constructor leaves it null.
     */
    public AdActionListener adActionListener;

    public WebViewClientWrapper(WebViewClient client) {
        wrappedClient = client; }

    public WebViewClientWrapper(WebViewClient client, AdActionListener adActionListener) {
        wrappedClient = client;
        this.adActionListener = adActionListener;
    }

    public  WebViewClient getWrappedClient() {
        return wrappedClient;
    }

    /**
     * Calls after this still run the base behaviour, but nothing is forwarded or reported.
     */
    public void clearReferences() {
        wrappedClient = null;
        adActionListener = null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (wrappedClient != null) {
            wrappedClient.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
        if (wrappedClient != null) {
            wrappedClient.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // The listener is told first, so it sees the URL even if the wrapped client then throws.
        if (adActionListener != null) {
            adActionListener.onLoadUrl(url);
        }
        super.onLoadResource(view, url);
        if (wrappedClient != null) {
            wrappedClient.onLoadResource(view, url);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (adActionListener != null) {
            adActionListener.onLoadUrl(url);
        }
        super.onPageCommitVisible(view, url);
        if (wrappedClient != null) {
            wrappedClient.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (adActionListener != null) {
            adActionListener.onLoadUrl(url);
        }
        super.onPageFinished(view, url);
        if (wrappedClient != null) {
            wrappedClient.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (adActionListener != null) {
            adActionListener.onLoadUrl(url);
        }
        super.onPageStarted(view, url, favicon);
        if (wrappedClient != null) {
            wrappedClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (request != null) {
            if (adActionListener != null) {
                // Only the host is reported, because a ClientCertRequest carries a host and port
                // rather than a full URL.
                adActionListener.onLoadUrl(request.getHost());
            }
        }
        super.onReceivedClientCertRequest(view, request);
        if (wrappedClient != null) {
            wrappedClient.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older overload with an error code reports nothing to the listener; only the
        // WebResourceRequest overload below reports the failing Uri.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (wrappedClient != null) {
            wrappedClient.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null) {
            if (adActionListener != null) {
                adActionListener.onOpenUri(request.getUrl());
            }
        }
        super.onReceivedError(view, request, error);
        if (wrappedClient != null) {
            wrappedClient.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        if (wrappedClient != null) {
            wrappedClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request != null) {
            if (adActionListener != null) {
                // HTTP error responses are reported through the same onOpenUri call as ordinary
                // requests, so the listener cannot tell them apart by the call alone.
                adActionListener.onOpenUri(request.getUrl());
            }
        }
        super.onReceivedHttpError(view, request, errorResponse);
        if (wrappedClient != null) {
            wrappedClient.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
        if (wrappedClient != null) {
            wrappedClient.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // SSL errors are not reported to the listener; they only pass through to the base and the
        // wrapped client.
        super.onReceivedSslError(view, handler, error);
        if (wrappedClient != null) {
            wrappedClient.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // This method returns the wrapped client's answer when one is set, otherwise the base
        // result. The wrapped client is told of the crash whether or not a listener is set.
        boolean superResult = super.onRenderProcessGone(view, detail);
        final boolean result = wrappedClient != null
                ? wrappedClient.onRenderProcessGone(view, detail) : superResult;
        if (adActionListener != null) {
            // The delayed detach is scheduled only when onEvent runs the callable, and the
            // callable returns the same result that this method returns.
            adActionListener.onEvent(new SafeCallable(() -> {
                // Detach the clients shortly after the crash has been handled
                AppUtils.runDelayed(() -> {
                    // adActionListener is read again when the delayed task runs, so if
                    // clearReferences ran first, onClose is skipped but the view is still
                    // detached.
                    if (adActionListener != null) {
                        adActionListener.onClose();
                    }
                    if (view != null) {
                        // Removing both clients from the crashed view stops further callbacks from
                        // reaching this wrapper or the wrapped client.
                        view.setWebViewClient(null);
                        view.setWebChromeClient(null);
                    }
                }, 10L);
                return result;
            }));
        }
        return result;
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        super.onSafeBrowsingHit(view, request, threatType, callback);
        if (wrappedClient != null) {
            wrappedClient.onSafeBrowsingHit(view, request, threatType, callback);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        if (wrappedClient != null) {
            wrappedClient.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        if (wrappedClient != null) {
            wrappedClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
        if (wrappedClient != null) {
            wrappedClient.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request != null) {
            if (adActionListener != null) {
                adActionListener.onOpenUri(request.getUrl());
            }
        }
        // The base returns null, meaning the WebView loads the request itself. A wrapped client's
        // answer replaces it, even when that answer is null.
        WebResourceResponse response = super.shouldInterceptRequest(view, request);
        if (wrappedClient != null) {
            response = wrappedClient.shouldInterceptRequest(view, request);
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (adActionListener != null) {
            adActionListener.onLoadUrl(url);
        }
        WebResourceResponse response = super.shouldInterceptRequest(view, url);
        if (wrappedClient != null) {
            response = wrappedClient.shouldInterceptRequest(view, url);
        }
        return response;

    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // The same rule applies as for the other returning callbacks: the base answer is used only
        // when there is no wrapped client.
        boolean result = super.shouldOverrideKeyEvent(view, event);
        if (wrappedClient != null) {
            result = wrappedClient.shouldOverrideKeyEvent(view, event);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request != null) {
            if (adActionListener != null) {
                adActionListener.onOpenUri(request.getUrl());
            }
        }
        // The base returns false, so without a wrapped client the WebView loads the URL itself.
        boolean result = super.shouldOverrideUrlLoading(view, request);
        if (wrappedClient != null) {
            result = wrappedClient.shouldOverrideUrlLoading(view, request);
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This String overload reports through onLoadUrl, while the WebResourceRequest overload
        // reports through onOpenUri.
        if (adActionListener != null) {
            adActionListener.onLoadUrl(url);
        }
        boolean result = super.shouldOverrideUrlLoading(view, url);
        if (wrappedClient != null) {
            result = wrappedClient.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }
}
