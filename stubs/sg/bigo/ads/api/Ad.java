// Stand-in for the Bigo Ads SDK's loaded ad.
package sg.bigo.ads.api;

import android.os.SystemClock;
import android.view.View;

import standin.ads.CreativeServer;

/**
 * A loaded ad: the creative the ad server holds for its slot (CreativeServer, network "bigo"), else one named after the
 * slot; it expires an hour after loading.
 */
public abstract class Ad {
    static final long EXPIRY_MILLIS = 60 * 60 * 1000L;
    private static int loadedCount;

    final String slotId;
    private final String creativeId;
    final String markup;
    private final long loadedAt = SystemClock.elapsedRealtime();
    AdInteractionListener listener;
    private boolean impressed;

    Ad(AdRequest request) {
        this.slotId = request.slotId;
        final CreativeServer.Creative served = CreativeServer.next("bigo", request.slotId);
        this.markup = served != null ? served.markup : null;
        synchronized (Ad.class) {
            this.creativeId = served != null ? served.creativeId : request.slotId + "-" + (++loadedCount);
        }
    }

    public String getCreativeId() {
        return creativeId;
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MILLIS;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /**
     * The impression counts once, when the view is first on screen (attached to a window).
     */
    void trackImpression(View view) {
        if (view.isAttachedToWindow()) {
            impression();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                impression();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void impression() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onAdImpression();
        }
    }

    void click() {
        if (listener != null) listener.onAdClicked();
    }
}
