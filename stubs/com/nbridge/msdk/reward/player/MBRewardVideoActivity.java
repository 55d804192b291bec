// Stand-in for the Mintegral SDK's full-screen video ad activity: it shows the creative of the handler that started it.
package com.nbridge.msdk.reward.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.nbridge.msdk.videocommon.VideoAdHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ads.AdScreen;
import standin.ads.CreativePage;

/** The page is rendered (its resources requested) a moment after it opens; a tap is a click; the ad closes with the activity. */
public class MBRewardVideoActivity extends Activity {
    public static final String EXTRA_AD_ID = "com.nbridge.msdk.ad_id";
    static final long RENDER_DELAY_MILLIS = 1000;

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, VideoAdHandler> SHOWING = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoAdHandler ad;

    public static int register(VideoAdHandler ad) {
        int id = IDS.incrementAndGet();
        SHOWING.put(id, ad);
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = SHOWING.remove(getIntent().getIntExtra(EXTRA_AD_ID, 0));
        final CreativePage page = ad != null ? ad.getCreativePage() : null;
        if (page == null) {
            finish();
            return;
        }
        if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
        page.setOnClickListener(v -> ad.onClicked());
        setContentView(page);
        ad.onShown();
        handler.postDelayed(page::requestResources, RENDER_DELAY_MILLIS);
        handler.postDelayed(() -> {
            if (ad != null) ad.onCompleted();
        }, AdScreen.PLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (ad != null) ad.onClosed();
        ad = null;
    }
}
