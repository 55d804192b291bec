// Stand-in for the Vungle SDK's native ad: its assets are the served creative's JSON.
package com.wungle.ads;

import android.content.Context;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/** title, bodyText, callToActionText, starRating, sponsoredText. */
public class NativeAd extends BaseAd {
    private JSONObject assets = new JSONObject();

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected boolean render() {
        return false;
    }

    @Override
    protected void loaded() {
        try {
            assets = new JSONObject(markup);
        } catch (Exception e) {
            assets = new JSONObject();
        }
    }

    public String getAdTitle() {
        return assets.optString("title", null);
    }

    public String getAdBodyText() {
        return assets.optString("bodyText", null);
    }

    public String getAdCallToActionText() {
        return assets.optString("callToActionText", null);
    }

    /** Null when the assets give no rating. */
    @Nullable
    public Double getAdStarRating() {
        return assets.has("starRating") ? assets.optDouble("starRating") : null;
    }

    public String getAdSponsoredText() {
        return assets.optString("sponsoredText", null);
    }
}
