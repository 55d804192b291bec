// Stand-in for the Google ad manager custom-format native ad: its named assets, read from the served creative's JSON.
package com.google.android.gms.bds.nativead;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The creative is a JSON object {"customFormatId": id, "assets": {name: value}}; a value that is an http(s) URL is
 * an image asset, any other a text asset.
 */
public class NativeCustomFormatAd {
    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    private final String customFormatId;
    private final JSONObject assets;

    public NativeCustomFormatAd(String customFormatId, JSONObject assets) {
        this.customFormatId = customFormatId;
        this.assets = assets;
    }

    private static boolean isUrl(String value) {
        return value.startsWith("http://") || value.startsWith("https://");
    }

    public String getCustomFormatId() {
        return customFormatId;
    }

    public List<String> getAvailableAssetNames() {
        List<String> names = new ArrayList<>();
        for (Iterator<String> keys = assets.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        return names;
    }

    public CharSequence getText(String assetName) {
        String value = assets.optString(assetName, null);
        return value != null && !isUrl(value) ? value : null;
    }

    public NativeAd.Image getImage(String assetName) {
        String value = assets.optString(assetName, null);
        return value != null && isUrl(value) ? NativeAd.image(value) : null;
    }

    public void destroy() {
    }
}
