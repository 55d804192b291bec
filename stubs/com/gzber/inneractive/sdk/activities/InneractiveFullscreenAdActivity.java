// Stand-in for the Fyber marketplace SDK's full-screen ad activity: it shows the creative of the spot that started it
// and plays the ad's sound.
package com.gzber.inneractive.sdk.activities;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.gzber.fairbid.ads.FullscreenPlacements;
import com.gzber.fairbid.ads.ImpressionData;
import com.gzber.inneractive.sdk.external.InneractiveAdSpot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ads.AdScreen;
import standin.ads.CreativePage;

/**
 * The page is rendered (its resources requested) a moment after it opens; a tap is a click; the video's sound plays
 * (an AudioTrack at full volume) from the start and the video is complete after AdScreen.PLAY_MILLIS; the ad is hidden
 * when the activity goes.
 */
public class InneractiveFullscreenAdActivity extends Activity {
    public static final String EXTRA_AD_ID = "com.gzber.inneractive.ad_id";
    static final long RENDER_DELAY_MILLIS = 1000;

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, Object[]> SHOWING = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InneractiveAdSpot spot;
    private String placementId;
    private FullscreenPlacements.Events events;
    private AudioTrack audioTrack;

    public static int register(InneractiveAdSpot spot, String placementId, FullscreenPlacements.Events events) {
        int id = IDS.incrementAndGet();
        SHOWING.put(id, new Object[]{spot, placementId, events});
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object[] showing = SHOWING.remove(getIntent().getIntExtra(EXTRA_AD_ID, 0));
        if (showing == null) {
            finish();
            return;
        }
        spot = (InneractiveAdSpot) showing[0];
        placementId = (String) showing[1];
        events = (FullscreenPlacements.Events) showing[2];
        CreativePage page = spot.getWebView();
        if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
        page.setOnClickListener(v -> events.clicked(placementId));
        setContentView(page);
        audioTrack = new AudioTrack.Builder().setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(44100).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).build();
        audioTrack.play();
        events.shown(placementId, new ImpressionData(placementId, "fyber", spot.getAdContent().getCreativeId()));
        handler.postDelayed(page::requestResources, RENDER_DELAY_MILLIS);
        handler.postDelayed(() -> {
            if (spot != null) {
                spot.rewarded();
                events.completed(placementId);
            }
        }, AdScreen.PLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (audioTrack != null) audioTrack.release();
        if (spot != null) {
            spot.destroy();
            events.hidden(placementId);
        }
        spot = null;
    }
}
