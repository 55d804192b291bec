// Stand-in for the Fyber marketplace SDK's MRAID WebView controller: the creative's HTML and the WebView it renders in.
package com.gzber.inneractive.sdk.ui;

import standin.ads.CreativePage;

public class IAmraidWebViewController {
    private final String html;
    private final CreativePage webView;

    public IAmraidWebViewController(String html, CreativePage webView) {
        this.html = html;
        this.webView = webView;
    }

    public CreativePage getWebView() {
        return webView;
    }
}
