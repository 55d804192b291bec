// Stand-in for the AdColony SDK's entry point: ad requests answered with the creative queued for the zone.
package com.bdcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * A request takes the zone's creative queued with CreativeServer.serve("adcolony", zoneId, ...); none is a "not
 * filled" answer. Callbacks come on the main thread.
 */
public final class AdColony {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdColony() {
    }

    public static void requestInterstitial(Context context, String zoneId, AdColonyInterstitialListener listener) {
        MAIN.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("adcolony", zoneId);
            if (creative == null) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
                return;
            }
            listener.onRequestFilled(new AdColonyInterstitial(context, zoneId, listener, new CreativePage(context, creative.markup), info(zoneId, creative)));
        });
    }

    public static void requestAdView(Context context, String zoneId, AdColonyAdViewListener listener) {
        MAIN.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("adcolony", zoneId);
            if (creative == null) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
                return;
            }
            AdColonyAdView view = new AdColonyAdView(context, zoneId, listener, info(zoneId, creative));
            view.addView(new CreativePage(context, creative.markup));
            listener.onRequestFilled(view);
            view.render();
        });
    }

    /** The ad session's data as the SDK keeps it: session id, size, serve time and the creative's id. */
    static JSONObject info(String zoneId, CreativeServer.Creative creative) {
        try {
            return new JSONObject()
                    .put("ad_session_id", zoneId + ":" + creative.creativeId)
                    .put("url", CreativePage.BASE_URL)
                    .put("width", 320)
                    .put("height", 50)
                    .put("info", new JSONObject()
                            .put("device_info", new JSONObject().put("serve_time", System.currentTimeMillis()))
                            .put("raw_ad_creative_id", creative.creativeId)
                            .put("metadata", new JSONObject().put("raw_ad_creative_id", creative.creativeId)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
