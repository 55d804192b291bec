// Stand-in for the Google mobile ads SDK's native ad: its assets, read from the served creative's JSON.
package com.google.android.gms.bds.nativead;

import android.net.Uri;

import com.google.android.gms.bds.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The creative is a JSON object: headline, advertiser, body, callToAction, price, store, starRating,
 * icon (URL) and images (URLs).
 */
public class NativeAd {
    /**
     * Only the URI is given here; the SDK's image also has a drawable and a scale.
     */
    public abstract static class Image {
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final JSONObject assets;
    private final ResponseInfo responseInfo;

    /**
     * The SDK's NativeAd is abstract and only the SDK creates it; this stub builds one from a JSON
     * object of assets.
     */
    public NativeAd(JSONObject assets, ResponseInfo responseInfo) {
        this.assets = assets;
        this.responseInfo = responseInfo;
    }

    static Image image(String url) {
        if (url == null || url.isEmpty()) return null;
        Uri uri = Uri.parse(url);
        return new Image() {
            @Override
            public Uri getUri() {
                return uri;
            }
        };
    }

    private String text(String name) {
        return assets.has(name) ? assets.optString(name) : null;
    }

    public String getHeadline() {
        return text("headline");
    }

    public String getAdvertiser() {
        return text("advertiser");
    }

    public String getBody() {
        return text("body");
    }

    public String getCallToAction() {
        return text("callToAction");
    }

    public String getPrice() {
        return text("price");
    }

    public String getStore() {
        return text("store");
    }

    public Double getStarRating() {
        return assets.has("starRating") ? assets.optDouble("starRating") : null;
    }

    public Image getIcon() {
        return image(text("icon"));
    }

    public List<Image> getImages() {
        JSONArray urls = assets.optJSONArray("images");
        if (urls == null) return Collections.emptyList();
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) {
            images.add(image(urls.optString(i)));
        }
        return images;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void destroy() {
    }
}
