// Stand-in for what the networks' full-screen ad activities share: each shows the creative page (or the network's own view) of the ad that started it.
package standin.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The page is rendered (its resources requested) a moment after it is shown; a tap on it is a click; the video is
 * complete after AdScreen.PLAY_MILLIS; the ad is closed when the activity goes. A network's activity (the class name
 * the ad-quality code looks for) says what each of these tells its ad.
 */
public abstract class CreativeActivity<A> extends Activity {
    public static final String EXTRA_AD_ID = "standin.ads.ad_id";
    public static final long RENDER_DELAY_MILLIS = 1000;

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, Object> SHOWING = new ConcurrentHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private A ad;

    /** Keeps the ad for the activity that the returned id (extra EXTRA_AD_ID) starts. */
    public static int register(Object ad) {
        int id = IDS.incrementAndGet();
        SHOWING.put(id, ad);
        return id;
    }

    /** The view the ad shows: its creative page, or a network's own view of it. */
    protected abstract View page(A ad);

    protected abstract void shown(A ad);

    protected abstract void clicked(A ad);

    protected void completed(A ad) {
    }

    protected abstract void closed(A ad);

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = (A) SHOWING.remove(getIntent().getIntExtra(EXTRA_AD_ID, 0));
        final View page = ad != null ? page(ad) : null;
        if (page == null) {
            finish();
            return;
        }
        if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
        page.setOnClickListener(v -> clicked(ad));
        setContentView(page);
        shown(ad);
        if (page instanceof CreativePage) handler.postDelayed(((CreativePage) page)::requestResources, RENDER_DELAY_MILLIS);
        handler.postDelayed(() -> {
            if (ad != null) completed(ad);
        }, AdScreen.PLAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (ad != null) closed(ad);
        ad = null;
    }
}
