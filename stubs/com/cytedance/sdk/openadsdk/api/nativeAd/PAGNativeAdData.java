// Stand-in for the Pangle SDK's native ad assets, read from the served creative's JSON.
package com.cytedance.sdk.openadsdk.api.nativeAd;

import org.json.JSONObject;

/** title, description, buttonText, icon; a "video" entry makes it a video ad. */
public class PAGNativeAdData {
    public enum PAGNativeMediaType {
        PAGNativeMediaTypeImage,
        PAGNativeMediaTypeVideo
    }

    private final JSONObject assets;

    PAGNativeAdData(JSONObject assets) {
        this.assets = assets;
    }

    public String getTitle() {
        return assets.optString("title", null);
    }

    public String getDescription() {
        return assets.optString("description", null);
    }

    public String getButtonText() {
        return assets.optString("buttonText", null);
    }

    public PAGImageItem getIcon() {
        return new PAGImageItem(assets.optString("icon", null));
    }

    public PAGNativeMediaType getMediaType() {
        return assets.has("video") ? PAGNativeMediaType.PAGNativeMediaTypeVideo : PAGNativeMediaType.PAGNativeMediaTypeImage;
    }
}
