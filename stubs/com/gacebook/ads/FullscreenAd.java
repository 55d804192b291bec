// Stand-in for the Facebook Audience Network SDK's full-screen ads (interstitial, rewarded video): load and show.
package com.gacebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * A load takes the placement's creative queued with CreativeServer.serve("facebook", placementId, ...); none is a
 * no-fill error. show() opens AudienceNetworkActivity over the context it was created with. Callbacks come on the
 * main thread.
 */
abstract class FullscreenAd implements Ad {
    final Context context;
    final String placementId;
    final Handler main = new Handler(Looper.getMainLooper());
    /** The served ad's data: its creative id ("ct"), request id and markup. */
    JSONObject adData;
    CreativePage page;

    FullscreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    abstract AdListener listener();

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        main.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("facebook", placementId);
            AdListener listener = listener();
            if (creative == null) {
                if (listener != null) listener.onError(this, AdError.NO_FILL);
                return;
            }
            adData = json(placementId, creative);
            page = new CreativePage(context, creative.markup);
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return page != null;
    }

    public boolean show() {
        if (page == null || !(context instanceof Activity)) {
            main.post(() -> {
                if (listener() != null) listener().onError(this, AdError.NOT_LOADED);
            });
            return false;
        }
        context.startActivity(new Intent(context, AudienceNetworkActivity.class)
                .putExtra(AudienceNetworkActivity.EXTRA_AD_ID, AudienceNetworkActivity.register(this)));
        return true;
    }

    @Override
    public void destroy() {
        page = null;
    }

    abstract void onShown();

    abstract void onCompleted();

    abstract void onClosed();

    void click() {
        if (listener() != null) listener().onAdClicked(this);
    }

    static JSONObject json(String placementId, CreativeServer.Creative creative) {
        try {
            return new JSONObject().put("ct", creative.creativeId).put("request_id", placementId + ":" + creative.creativeId).put("markup", creative.markup);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
