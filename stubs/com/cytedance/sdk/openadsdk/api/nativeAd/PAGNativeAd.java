// Stand-in for the Pangle SDK's native ad: its assets are the served creative's JSON.
package com.cytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;

import com.cytedance.sdk.openadsdk.api.PAGBaseAd;

import org.json.JSONException;
import org.json.JSONObject;

public class PAGNativeAd extends PAGBaseAd {
    private PAGNativeAdData data;

    private PAGNativeAd(Context context, String slotId) {
        super(context, slotId);
    }

    /**
     * The Pangle SDK's loadAd takes a slot id, a PAGNativeRequest and the listener; this one takes
     * a Context, and the assets come from the queued creative's JSON.
     */
    public static void loadAd(Context context, String slotId, PAGNativeAdLoadListener listener) {
        PAGNativeAd ad = new PAGNativeAd(context, slotId);
        load(ad, false, new LoadCallback() {
            @Override
            public void loaded() {
                try {
                    ad.data = new PAGNativeAdData(new JSONObject(ad.markup));
                } catch (JSONException e) {
                    listener.onError(40000, "invalid native ad: " + e.getMessage());
                    return;
                }
                listener.onAdLoaded(ad);
            }

            @Override
            public void failed(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public PAGNativeAdData getNativeAdData() {
        return data;
    }
}
