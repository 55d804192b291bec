// Stand-in for the Facebook Audience Network SDK's native ad base: the assets of the served native creative (JSON).
package com.gacebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ads.CreativeServer;

/**
 * A load takes the placement's creative queued with CreativeServer.serve("facebook", placementId, ...): its markup is
 * the native ad's assets as JSON (keys named after the getters: "headline", "body", "icon", ...). No creative is a
 * no-fill error.
 */
public abstract class NativeAdBase implements Ad {
    /** An image asset. */
    public static class Image {
        /**
         * Holds only the URL in this stub; the Audience Network SDK's Image also reports the width
         * and height of the image.
         */
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private NativeAdListener adListener;
    JSONObject assets;

    /**
     * The context is ignored in this stub; the Audience Network SDK uses it to load and render the
     * native ad.
     */
    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public NativeAdListener getAdListener() {
        return adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        main.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("facebook", placementId);
            if (creative == null) {
                if (adListener != null) adListener.onError(this, AdError.NO_FILL);
                return;
            }
            try {
                assets = new JSONObject(creative.markup).put("ct", creative.creativeId);
            } catch (JSONException e) {
                if (adListener != null) adListener.onError(this, new AdError(2000, e.getMessage()));
                return;
            }
            if (adListener != null) adListener.onMediaDownloaded(this);
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return assets != null;
    }

    @Override
    public void destroy() {
        assets = null;
    }

    String text(String key) {
        return assets == null ? null : assets.optString(key, null);
    }

    Image image(String key) {
        String url = text(key);
        return url == null ? null : new Image(url);
    }

    public Image getAdIcon() {
        return image("icon");
    }

    public Image getAdChoicesIcon() {
        return image("choicesIcon");
    }

    public Image getAdCoverImage() {
        return image("coverImage");
    }

    public String getAdvertiserName() {
        return text("advertiser");
    }

    public String getAdBodyText() {
        return text("body");
    }

    public String getAdUntrimmedBodyText() {
        return text("untrimmedBodyText");
    }

    public String getAdCallToAction() {
        return text("callToActionText");
    }

    public String getAdHeadline() {
        return text("headline");
    }

    public Double getAdStarRating() {
        return assets == null || !assets.has("starRating") ? null : assets.optDouble("starRating");
    }

    public String getAdChoicesImageUrl() {
        return text("choicesImageUrl");
    }

    public String getAdChoicesLinkUrl() {
        return text("choicesLinkUrl");
    }

    public String getAdChoicesText() {
        return text("choicesText");
    }

    public String getAdLinkDescription() {
        return text("linkDescription");
    }

    public String getAdSocialContext() {
        return text("socialContext");
    }

    public String getAdTranslation() {
        return text("translation");
    }

    public String getPromotedTranslation() {
        return text("promotedTranslation");
    }

    public String getSponsoredTranslation() {
        return text("sponsoredTranslation");
    }
}
