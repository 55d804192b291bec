// Stand-in for the Unity Ads SDK's entry class: full-screen ad loads and shows per placement.
package com.unity3d.bds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.tervices.ads.adunit.AdUnitActivity;
import com.unity3d.tervices.core.webview.WebView;
import com.unity3d.tervices.core.webview.WebViewApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ads.CreativeServer;

/**
 * A load takes the placement's creative queued with CreativeServer.serve("unity", placementId, ...); none is a load
 * failure. The loaded ad's page becomes the current web app's. A load called
 * on the main thread is done at once. show() opens AdUnitActivity over the given activity. Callbacks come on the main thread.
 */
public final class UnityAds {
    public enum UnityAdsShowCompletionState {
        SKIPPED, COMPLETED
    }

    public interface IUnityAdsLoadListener {
        void onUnityAdsAdLoaded(String placementId);

        void onUnityAdsFailedToLoad(String placementId, String message);
    }

    public interface IUnityAdsShowListener {
        void onUnityAdsShowFailure(String placementId, String message);

        void onUnityAdsShowStart(String placementId);

        void onUnityAdsShowClick(String placementId);

        void onUnityAdsShowComplete(String placementId, UnityAdsShowCompletionState state);
    }

    /** A shown ad: its page and the listener that hears it. */
    public static final class Showing {
        private final String placementId;
        private final WebView page;
        private final IUnityAdsShowListener listener;

        Showing(String placementId, WebView page, IUnityAdsShowListener listener) {
            this.placementId = placementId;
            this.page = page;
            this.listener = listener;
        }

        public WebView page() {
            return page;
        }

        public void started() {
            if (listener != null) listener.onUnityAdsShowStart(placementId);
        }

        public void clicked() {
            if (listener != null) listener.onUnityAdsShowClick(placementId);
        }

        public void completed(boolean watched) {
            if (listener != null) listener.onUnityAdsShowComplete(placementId, watched ? UnityAdsShowCompletionState.COMPLETED : UnityAdsShowCompletionState.SKIPPED);
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, WebView> LOADED = new ConcurrentHashMap<>();

    private UnityAds() {
    }

    public static void load(Context context, String placementId, IUnityAdsLoadListener listener) {
        Runnable load = () -> {
            CreativeServer.Creative creative = CreativeServer.next("unity", placementId);
            if (creative == null) {
                if (listener != null) listener.onUnityAdsFailedToLoad(placementId, "no fill");
                return;
            }
            WebView page = new WebView(context, creative.markup);
            LOADED.put(placementId, page);
            WebViewApp.setCurrentApp(new WebViewApp(page));
            if (listener != null) listener.onUnityAdsAdLoaded(placementId);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) load.run();
        else MAIN.post(load);
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        WebView page = LOADED.remove(placementId);
        if (page == null) {
            MAIN.post(() -> {
                if (listener != null) listener.onUnityAdsShowFailure(placementId, "not ready");
            });
            return;
        }
        activity.startActivity(new Intent(activity, AdUnitActivity.class)
                .putExtra(AdUnitActivity.EXTRA_AD_ID, AdUnitActivity.register(new Showing(placementId, page, listener))));
    }
}
