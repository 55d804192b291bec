/*
 * Holds the first bid of one IronSource interstitial placement, read from data found on the ad
 * object. setAdRef formats the loader's config key with placementKey, finds that string on the ad
 * object, reads its adMarkup field, URL-decodes it and keeps the first seatbid bid and its
 * creative id. Once a bid is kept, later calls do nothing until clear2 empties it; clear only
 * fetches the loader again from AdapterManager.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialBidHolder implements AdHolder<Object> {

    public final String placementKey;
    public IronSourceInterstitialConfig loader;
    public JSONObject bidData;
    public String creativeId = null;

    public final AdSdk sdk;
    public final AdFormat format;

    public InterstitialBidHolder(IronSourceInterstitialConfig adapter, AdSdk sdk, AdFormat adFormat, String placementKey) {
        this.loader = adapter;
        this.sdk = sdk;
        this.format = adFormat;
        this.placementKey = placementKey;
    }

    /**
     * Replaces the loader with the interstitial adapter registered for IronSource; the cast
     * assumes that registration is an IronSourceInterstitialConfig.
     */
    public final void fetchLoader() {
        loader = (IronSourceInterstitialConfig) AdapterManager
                .getInstance()
                .getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }

    public String getCreativeId() {
        return creativeId;
    }

    // Reads the creative id from the first bid of the URL-encoded ad markup.
    @Override
    public void setAdRef(WeakReference<Object> adRef) {
        // A bid already kept makes each later call a no-op until clear2 runs.
        if (bidData != null) return;

        try {
            String keyPattern = loader.getRawConfig().getKey();
            // The config key is a format pattern; for example a pattern of "%s_x" with
            // placementKey "P1" gives "P1_x".
            String targetKey = String.format(keyPattern, placementKey);

            ReflectionResult<String> adMarkup = ObjectSearcher.findFirstCached(
                    AdObjectType.IRONSOURCE_INTERSTITIAL_CID,
                    adRef.get(),
                    targetKey,
                    loader.getRawConfig().getActualMd(sdk, format)
            );

            if (adMarkup == null) return;

            // optString gives an empty string when the field is missing, which decodes to empty
            // and ends at the isEmpty check below.
            String adMarkupJsonString = new JSONObject(adMarkup.getValue()).optString("adMarkup");
            String decodedAdMarkup = URLDecoder.decode(adMarkupJsonString, "utf-8");

            if (TextUtils.isEmpty(decodedAdMarkup)) return;

            JSONObject adMarkupJson = new JSONObject(decodedAdMarkup);

            // seatbid is read as an object holding a bid array; a seatbid of another JSON type
            // makes getJSONObject throw, which the catch below absorbs.
            if (!adMarkupJson.has("seatbid")
                    || !adMarkupJson.getJSONObject("seatbid").has("bid")) {
                return;
            }

            JSONArray bidArray = adMarkupJson.getJSONObject("seatbid").getJSONArray("bid");

            if (bidArray.length() > 0) {
                bidData = bidArray.getJSONObject(0);

                // Prefers creativeId and falls back to crid; when neither key is present optString
                // leaves an empty string.
                creativeId = bidData.has("creativeId")
                        ? bidData.optString("creativeId")
                        : bidData.optString("crid");
            }

        } catch (JSONException | UnsupportedEncodingException e) {}
    }

    /**
     * Empties the kept bid so the next setAdRef call parses the markup again.
     */
    public void clear2() {
        bidData = null;
        creativeId = null;
    }

    @Override
    public void clear() {
        // Only the loader is refreshed here; the kept bid and creative id stay until clear2.
        fetchLoader();
    }

    @Override
    public Object getData() {
        return null;
    }
}
