// Stand-in for the AdColony SDK's full-screen ad activity: it shows the creative of the interstitial that started it.
package com.bdcolony.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ads.CreativePage;

/** The page is rendered (its resources requested) a moment after it opens; a tap is a click; the ad closes with the activity. */
public class AdColonyInterstitialActivity extends Activity {
    static final String EXTRA_AD_ID = "com.bdcolony.sdk.ad_id";
    static final long RENDER_DELAY_MILLIS = 1000;

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, AdColonyInterstitial> SHOWING = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdColonyInterstitial ad;

    static int register(AdColonyInterstitial ad) {
        int id = IDS.incrementAndGet();
        SHOWING.put(id, ad);
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = SHOWING.remove(getIntent().getIntExtra(EXTRA_AD_ID, 0));
        final CreativePage page = ad != null ? ad.page() : null;
        if (page == null) {
            finish();
            return;
        }
        if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
        page.setOnClickListener(v -> {
            if (ad.getListener() != null) ad.getListener().onClicked(ad);
        });
        setContentView(page);
        if (ad.getListener() != null) ad.getListener().onOpened(ad);
        handler.postDelayed(page::requestResources, RENDER_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (ad != null) {
            ad.expire();
            if (ad.getListener() != null) ad.getListener().onClosed(ad);
        }
        ad = null;
    }
}
