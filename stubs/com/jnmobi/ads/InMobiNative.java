// Stand-in for the InMobi SDK's native ad: its assets, read from the placement's creative (a JSON object).
package com.jnmobi.ads;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ads.CreativeServer;

public class InMobiNative {
    private final long placementId;
    private JSONObject assets;

    public InMobiNative(long placementId) {
        this.placementId = placementId;
    }

    /** True when the placement had a creative with readable assets. */
    public boolean load() {
        CreativeServer.Creative creative = InMobiServer.next(placementId);
        if (creative == null) return false;
        try {
            assets = new JSONObject(creative.markup);
        } catch (JSONException e) {
            assets = null;
        }
        return assets != null;
    }

    private String asset(String name) {
        return assets != null && assets.has(name) ? assets.optString(name) : null;
    }

    public String getAdTitle() {
        return asset("title");
    }

    public String getAdDescription() {
        return asset("description");
    }

    public String getAdCtaText() {
        return asset("ctaText");
    }

    public String getAdIconUrl() {
        return asset("iconUrl");
    }

    public String getAdLandingPageUrl() {
        return asset("landingPage");
    }
}
