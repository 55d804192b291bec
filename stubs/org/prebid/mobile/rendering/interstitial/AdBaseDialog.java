// Stand-in for Prebid Mobile's full-screen ad dialog: the creative's WebView over the app's activity; its close button closes the ad.
package org.prebid.mobile.rendering.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AdBaseDialog extends Dialog {
    protected final WebView webView;

    public AdBaseDialog(Context context, WebView webView) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.webView = webView;
        if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
        setContentView(webView);
    }

    public WebView getWebView() {
        return webView;
    }

    private void handleCloseClick() {
        dismiss();
    }
}
