// Stand-in for the ironSource SDK's full-screen ad activity: it shows the served creative of the ad that started it.
package com.jronsource.sdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ads.AdScreen;
import standin.ads.CreativePage;

/**
 * The page is rendered (its resources requested) a moment after it opens; a tap is a click; the video is complete
 * after AdScreen.PLAY_MILLIS; the ad closes with the activity.
 */
public class ControllerActivity extends Activity {
    public static final String EXTRA_AD_ID = "com.jronsource.ad_id";
    static final long RENDER_DELAY_MILLIS = 1000;

    /** What the shown ad tells its listeners. */
    public interface Shown {
        CreativePage page();

        void opened();

        void clicked();

        void completed();

        void closed();
    }

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, Shown> SHOWING = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Shown ad;

    public static int register(Shown ad) {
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
        CreativePage page = ad.page();
        if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
        page.setOnClickListener(v -> ad.clicked());
        setContentView(page);
        ad.opened();
        handler.postDelayed(page::requestResources, RENDER_DELAY_MILLIS);
        handler.postDelayed(() -> {
            if (ad != null) ad.completed();
        }, AdScreen.PLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (ad != null) ad.closed();
        ad = null;
    }
}
