package p.haeg.mediation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * Client wrapper that lets the controller clear the WebView after each real page load and show the
 * banner on a blank page.
 */
public class WebViewClientWrapper extends DelegatingWebViewClient {

    public final WebAdController2 webAdController;
    public final WeakReference reference;

    public WebViewClientWrapper(WebAdController2 webAdController, WebViewClient client, WeakReference sdkWebViewRef) {
        super(client);
        this.webAdController = webAdController;
        this.reference = sdkWebViewRef;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // A finished about:blank page only shows the banner. Other URLs go to the wrapped client
        // first, then the controller clears the WebView.
        if (!"about:blank".equals(url)) {
            WebViewClient client = wrappedClient;
            if (client != null) {
                client.onPageFinished(webView, url);
            }
            webAdController.clearWebView(reference, (SafeTask) null);
        } else {
            webAdController.showBannerView();
        }
    }

}
