// Stand-in for the Google mobile ads SDK's native ad loader.
package com.google.android.gms.bds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.nativead.NativeAd;
import com.google.android.gms.bds.nativead.NativeCustomFormatAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the creative served for the ad unit (a JSON object of assets) on the main thread: a custom-format ad when
 * the creative names a custom format this loader was built for, else a native ad when it was built for those; no fill
 * or an unreadable creative fails the load.
 */
public final class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customListeners;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeListener = builder.nativeListener;
        this.customListeners = builder.customListeners;
        this.adListener = builder.adListener;
    }

    /**
     * The AdRequest is ignored in this stub, which takes the next queued creative at once; the
     * Google Mobile Ads SDK builds its ad server request from it.
     */
    public void loadAd(AdRequest adRequest) {
        AdServer.Creative creative = AdServer.next(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> deliver(creative));
    }

    private void deliver(AdServer.Creative creative) {
        if (creative == null) {
            fail(LoadAdError.ERROR_CODE_NO_FILL, "No fill.");
            return;
        }
        JSONObject content;
        try {
            content = new JSONObject(creative.content);
        } catch (JSONException e) {
            fail(0, "Internal error.");
            return;
        }
        String formatId = content.optString("customFormatId", null);
        if (formatId != null && customListeners.containsKey(formatId)) {
            JSONObject assets = content.optJSONObject("assets");
            customListeners.get(formatId).onCustomFormatAdLoaded(new NativeCustomFormatAd(formatId, assets != null ? assets : new JSONObject()));
        } else if (formatId == null && nativeListener != null) {
            nativeListener.onNativeAdLoaded(new NativeAd(content, creative.responseInfo()));
        } else {
            fail(0, "No ad of a requested format.");
            return;
        }
        if (adListener != null) {
            adListener.onAdLoaded();
            // The impression is reported right after the load in this stub; the Google Mobile Ads
            // SDK reports it only once the loaded ad has been displayed.
            adListener.onAdImpression();
        }
    }

    private void fail(int code, String message) {
        if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(code, message, AdError.DOMAIN));
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> customListeners = new HashMap<>();
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String customFormatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener) {
            customListeners.put(customFormatId, listener);
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
