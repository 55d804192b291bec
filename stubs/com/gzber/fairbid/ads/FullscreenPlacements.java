// Stand-in for the FairBid SDK's full-screen ad placements (interstitial, rewarded): request, availability and show.
package com.gzber.fairbid.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.gzber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.gzber.inneractive.sdk.external.InneractiveAdSpot;
import com.gzber.inneractive.sdk.external.InneractiveAdSpotManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ads.CreativeServer;

/**
 * A request takes the placement's creative queued with CreativeServer.serve("fyber", placementId, ...) into a new
 * Inneractive ad spot; none makes the placement unavailable. show() opens InneractiveFullscreenAdActivity.
 */
public abstract class FullscreenPlacements {
    /** What a full-screen ad tells its listener while it shows. */
    public interface Events {
        void shown(String placementId, ImpressionData impressionData);

        void clicked(String placementId);

        void completed(String placementId);

        void hidden(String placementId);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, InneractiveAdSpot> available = new ConcurrentHashMap<>();

    protected abstract void requestStarted(String placementId);

    protected abstract void availability(String placementId, boolean available);

    protected abstract void showFailed(String placementId);

    protected abstract Events events();

    public void request(Context context, String placementId) {
        main.post(() -> {
            requestStarted(placementId);
            CreativeServer.Creative creative = CreativeServer.next("fyber", placementId);
            if (creative == null) {
                availability(placementId, false);
                return;
            }
            InneractiveAdSpot spot = new InneractiveAdSpot(context, placementId, creative);
            InneractiveAdSpotManager.get().add(spot);
            available.put(placementId, spot);
            availability(placementId, true);
        });
    }

    public boolean isAvailable(String placementId) {
        return available.containsKey(placementId);
    }

    public void show(String placementId, Activity activity) {
        InneractiveAdSpot spot = available.remove(placementId);
        if (spot == null) {
            main.post(() -> showFailed(placementId));
            return;
        }
        spot.shown();
        activity.startActivity(new Intent(activity, InneractiveFullscreenAdActivity.class)
                .putExtra(InneractiveFullscreenAdActivity.EXTRA_AD_ID, InneractiveFullscreenAdActivity.register(spot, placementId, events())));
    }
}
