// Stand-in for Prebid Mobile's native ad: the assets of the winning bid's native markup.
package org.prebid.mobile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The markup is a JSON object: title, description, sponsoredBy, cta, icon, image and images (URLs).
 */
public class PrebidNativeAd {
    public static class NativeImage {
        private final String url;

        NativeImage(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final JSONObject assets;

    private PrebidNativeAd(JSONObject assets) {
        this.assets = assets;
    }

    /**
     * The native ad of the config id's winning bid, or null when there is no bid or its markup is no native JSON.
     */
    public static PrebidNativeAd load(String configId) {
        String response = BaseNetworkTask.fetch(configId);
        if (response == null) return null;
        try {
            BidResponse bidResponse = new BidResponse(response, new AdUnitConfiguration(configId));
            return bidResponse.getWinningBid() == null ? null : new PrebidNativeAd(new JSONObject(bidResponse.getWinningBid().getAdm()));
        } catch (JSONException e) {
            return null;
        }
    }

    private String text(String name) {
        return assets.has(name) ? assets.optString(name) : null;
    }

    public String getTitle() {
        return text("title");
    }

    public String getDescription() {
        return text("description");
    }

    public String getSponsoredBy() {
        return text("sponsoredBy");
    }

    public String getCallToAction() {
        return text("cta");
    }

    public String getIconUrl() {
        return text("icon");
    }

    public String getImageUrl() {
        return text("image");
    }

    public List<NativeImage> getImages() {
        List<NativeImage> images = new ArrayList<>();
        JSONArray urls = assets.optJSONArray("images");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            images.add(new NativeImage(urls.optString(i)));
        }
        return images;
    }
}
