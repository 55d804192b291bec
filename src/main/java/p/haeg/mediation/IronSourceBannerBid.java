/*
 * Pulls the first bid out of an IronSource banner object and keeps its creative id. setAdRef finds
 * a stored string under a key formatted from the placement, parses it as JSON, URL-decodes its
 * adMarkup field and reads the first entry of seatbid.bid. Once a bid is kept, later calls do
 * nothing until reset. clear only reloads the adapter whose config supplies the key.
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

public class IronSourceBannerBid implements AdHolder<Object> {
    public IronSourceBannerAd bannerAdapter;
    public String creativeId = null;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String placement;
    public JSONObject bidResponse;

    public IronSourceBannerBid(IronSourceBannerAd bannerAdapter, AdSdk adSdk, AdFormat adFormat, String placement) {

        this.bannerAdapter = bannerAdapter;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.placement = placement;
    }

    @Override
    public void clear() {
        loadBannerAdapter();
    }

    @Override
    public void setAdRef(WeakReference<Object> data) {
        if (bidResponse != null) {
            return;
        }

        try {
            // The configured key is a format pattern for the placement; for example "ad_%s" with
            // placement "top" gives "ad_top".
            String keyName = String.format(bannerAdapter.getConfig().getKey(), this.placement);
            ReflectionResult<String> result = ObjectSearcher.findFirstCached(AdObjectType.IRONSOURCE_BANNER_OBJECT, data.get(), keyName, 28);
            if (result == null) {
                return;
            }

            JSONObject adResponseJson = new JSONObject(result.getValue());

            // A missing adMarkup gives an empty string, which decodes to empty and leaves
            // bidResponse unset.
            String adMarkupDecoded = URLDecoder.decode(adResponseJson.optString("adMarkup"), "utf-8");
            if (!TextUtils.isEmpty(adMarkupDecoded)) {
                adResponseJson = new JSONObject(adMarkupDecoded);
                // seatbid is read as an object holding a bid array; any other shape makes
                // getJSONObject throw JSONException, which the catch swallows, so a later call
                // searches again.
                if (adResponseJson.has("seatbid") && (adResponseJson.getJSONObject("seatbid").has("bid"))) {
                    JSONArray jsonBids = adResponseJson.getJSONObject("seatbid").getJSONArray("bid");
                    if (jsonBids.length() > 0) {
                        bidResponse = jsonBids.getJSONObject(0);
                        // Prefers "creativeId", then "crid", and gives an empty string when
                        // neither is present.
                        creativeId = bidResponse.has("creativeId") ? bidResponse.optString("creativeId") : bidResponse.optString("crid");
                    }
                }
            }
        } catch (JSONException | UnsupportedEncodingException ignored) {

        }
    }

    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Clears the kept bid so the next setAdRef searches again; the adapter is left as it is.
     */
    public void reset() {
        this.bidResponse = null;
        this.creativeId = null;
    }

    @Override
    public Object getData() {
        return null;
    }

    public final void loadBannerAdapter() {
        this.bannerAdapter = (IronSourceBannerAd) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }
}
