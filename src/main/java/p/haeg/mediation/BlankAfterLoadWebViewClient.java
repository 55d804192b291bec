package p.haeg.mediation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * Client wrapper that lets the controller clear the WebView after each real page load and show the
 * banner on a blank page.
 */
class BlankAfterLoadWebViewClient extends WebViewClientWrapper {

    public final SdkWebAdController webAdController;
    public final WeakReference reference;

    public BlankAfterLoadWebViewClient(SdkWebAdController webAdController, WebViewClient client, WeakReference sdkWebViewRef) {
        super(client);
        this.webAdController = webAdController;
        this.reference = sdkWebViewRef;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The wrapped client hears of the finished page once, through super.
        super.onPageFinished(webView, url);
        // A finished about:blank page only shows the banner. After any other URL the controller
        // clears the WebView.
        if (!"about:blank".equals(url)) {
            webAdController.clearWebView(reference, (SafeTask) null);
        } else {
            webAdController.showBannerView();
        }
    }

}
