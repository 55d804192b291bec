// Stand-in for the Unity Ads SDK's full-screen ad activity: the shown ad's WebView over its video player.
package com.unity3d.tervices.ads.adunit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.bds.UnityAds;
import com.unity3d.tervices.ads.video.VideoPlayerView;
import com.unity3d.tervices.core.webview.WebView;
import com.unity3d.tervices.core.webview.WebViewApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ads.AdScreen;

/**
 * The shown ad's WebView becomes the current web app's; the page is rendered (its resources requested) a moment
 * after it opens; a tap is a click; the video completes after AdScreen.PLAY_MILLIS; closing the activity ends the
 * show (skipped when the video had not completed).
 */
public class AdUnitActivity extends Activity {
    public static final String EXTRA_AD_ID = "com.unity3d.ad_id";
    static final long RENDER_DELAY_MILLIS = 1000;

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, UnityAds.Showing> SHOWING = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UnityAds.Showing ad;
    private boolean completed;

    public static int register(UnityAds.Showing ad) {
        int id = IDS.incrementAndGet();
        SHOWING.put(id, ad);
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = SHOWING.remove(getIntent().getIntExtra(EXTRA_AD_ID, 0));
        if (ad == null) {
            finish();
            return;
        }
        WebView page = ad.page();
        if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
        WebViewApp.setCurrentApp(new WebViewApp(page));
        FrameLayout root = new FrameLayout(this);
        root.addView(new VideoPlayerView(this));
        root.addView(page);
        page.setOnClickListener(v -> ad.clicked());
        setContentView(root);
        ad.started();
        handler.postDelayed(page::requestResources, RENDER_DELAY_MILLIS);
        handler.postDelayed(() -> completed = true, AdScreen.PLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (ad != null) ad.completed(completed);
        ad = null;
    }
}
