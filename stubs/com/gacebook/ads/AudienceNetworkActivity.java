// Stand-in for the Facebook Audience Network SDK's full-screen ad activity: it shows the creative of the ad that started it.
package com.gacebook.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ads.AdScreen;

/**
 * The creative's page is rendered (its resources requested) a moment after it is shown; a tap on it is a click; the
 * video is complete after AdScreen.PLAY_MILLIS; the ad is closed when the activity goes.
 */
public class AudienceNetworkActivity extends Activity {
    static final String EXTRA_AD_ID = "com.gacebook.ads.ad_id";
    static final long RENDER_DELAY_MILLIS = 1000;

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, FullscreenAd> SHOWING = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullscreenAd ad;

    static int register(FullscreenAd ad) {
        int id = IDS.incrementAndGet();
        SHOWING.put(id, ad);
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = SHOWING.remove(getIntent().getIntExtra(EXTRA_AD_ID, 0));
        if (ad == null || ad.page == null) {
            finish();
            return;
        }
        if (ad.page.getParent() instanceof ViewGroup) ((ViewGroup) ad.page.getParent()).removeView(ad.page);
        ad.page.setOnClickListener(v -> ad.click());
        setContentView(ad.page);
        ad.onShown();
        handler.postDelayed(ad.page::requestResources, RENDER_DELAY_MILLIS);
        handler.postDelayed(() -> {
            if (ad != null) ad.onCompleted();
        }, AdScreen.PLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (ad != null) {
            ad.page = null;
            ad.onClosed();
        }
        ad = null;
    }
}
