// Stand-in for the Unity Ads SDK's web app: the WebView of the ad last loaded or being shown.
package com.unity3d.tervices.core.webview;

public class WebViewApp {
    private static volatile WebViewApp currentApp;

    private final WebView webView;

    public WebViewApp(WebView webView) {
        this.webView = webView;
    }

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public static void setCurrentApp(WebViewApp app) {
        currentApp = app;
    }

    public WebView getWebView() {
        return webView;
    }
}
