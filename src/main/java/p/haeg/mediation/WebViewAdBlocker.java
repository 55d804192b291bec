/*
 * Declares the operations for keeping a WebView's ads in check: clearing and adding blocked URLs,
 * checking a WebView or a URL, scanning against match patterns, and reporting block reasons,
 * either alone or against an earlier set. Every WebView is passed in through a WeakReference.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/**
 * WebView-related ad blocking contract.
 */
public interface WebViewAdBlocker {

    void clearBlockedAds();

    void blockUrl(String url);

    void checkWebView(WeakReference<WebView> webViewRef);

    void checkUrl(WeakReference<WebView> webViewRef, String url);

    void scanAds(WeakReference<WebView> webViewRef, List<AdBlockMatch> matchPatternList, SafeTask safeTask);

    void scanAdsWithOptions(WeakReference<WebView> webViewRef, List<AdBlockMatch> matchPatternList, boolean isSdkAd, boolean isFsDetail);

    void reportBlockReasons(WeakReference<WebView> webView, Set<AdBlockReason> detectedReasons);

    void reportBlockReasonsDiff(WeakReference<WebView> webView, Set<AdBlockReason> detectedReasons, Set<AdBlockReason> previousReasonSet);

}
