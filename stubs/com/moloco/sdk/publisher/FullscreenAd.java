// Stand-in for the Moloco SDK's full-screen (rewarded) ad: it loads from a bid response and shows the winning bid's markup.
package com.moloco.sdk.publisher;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.ads.AdScreen;

/**
 * The bid response is OpenRTB JSON; the ad is the first bid of the first seat (adm: the markup, crid: the creative
 * id). The response is kept as the SDK received it, in bidResponse.
 */
public class FullscreenAd {
    public interface LoadListener {
        void onAdLoadSuccess(FullscreenAd ad);

        void onAdLoadFailed(FullscreenAd ad, String error);
    }

    public interface ShowListener {
        void onAdShowSuccess(FullscreenAd ad);

        void onAdClicked(FullscreenAd ad);

        void onRewarded(FullscreenAd ad);

        void onAdHidden(FullscreenAd ad);
    }

    private final String adUnitId;
    private String bidResponse;
    private String markup;
    private boolean shown;

    public FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void load(String bidResponseJson, LoadListener listener) {
        try {
            JSONArray seatbid = new JSONObject(bidResponseJson).getJSONArray("seatbid");
            String adm = seatbid.getJSONObject(0).getJSONArray("bid").getJSONObject(0).getString("adm");
            bidResponse = bidResponseJson;
            markup = adm;
            listener.onAdLoadSuccess(this);
        } catch (JSONException e) {
            listener.onAdLoadFailed(this, "Invalid bid response: " + e.getMessage());
        }
    }

    public boolean isLoaded() {
        return markup != null && !shown;
    }

    /**
     * Plays the markup full screen; the reward is earned when it has played to its end, then closing hides the ad.
     */
    public void show(Activity activity, ShowListener listener) {
        if (!isLoaded()) return;
        shown = true;
        AdScreen.show(activity, markup, new AdScreen.Events() {
            @Override
            public void onShown() {
                listener.onAdShowSuccess(FullscreenAd.this);
            }

            @Override
            public void onClicked() {
                listener.onAdClicked(FullscreenAd.this);
            }

            @Override
            public void onCompleted() {
                listener.onRewarded(FullscreenAd.this);
            }

            @Override
            public void onClosed() {
                listener.onAdHidden(FullscreenAd.this);
            }
        });
    }
}
