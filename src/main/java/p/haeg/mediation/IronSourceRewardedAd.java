/*
 * Pulls IronSource rewarded bid details out of an ad object by reflection. setAdRef finds a cached
 * string under a key built from the placement id and parses it as JSON. It then URL-decodes the
 * adMarkup field, replaces it with the parsed object, and reads the first bid's creative id and
 * video sources. The results stay until release; clear only reloads the adapter config.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceRewardedAd extends BaseMetaDataExtractor<Object> {
    public String ironsourceCid = null;
    public JSONObject response;
    public boolean hasVideo = false;
    public RewardedSettings adapter;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String placementId;

    public IronSourceRewardedAd(RewardedSettings adapter, AdSdk adSdk, AdFormat adFormat, String placementId) {
        this.adapter = adapter;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.placementId = placementId;
    }

    @Override
    public void clear() {
        fetchAdapter();
    }

    @Override
    public void setAdRef(WeakReference<Object> instanceRef) {
        // Parsing happens once: after a response is set, later calls do nothing until release
        // clears it.
        if (response != null) {
            return;
        }
        // The config key is a format string, and placementId fills its placeholder.
        String key = String.format(adapter.getRawConfig().getKey(), placementId);
        ReflectionResult<String> result = ObjectSearcher.findFirstCached(AdObjectType.IRONSOURCE_REWARDED_CID, instanceRef.get(), key, adapter.getRawConfig().getActualMd(adSdk, adFormat));
        if (result != null) {
            try {
                // response is set before the markup is decoded. If a later step throws, it keeps
                // the raw markup and the guard above stops any retry.
                response = new JSONObject(result.getValue());
                String adMarkup = response.optString("adMarkup", "");
                // The markup is URL-decoded as UTF-8; for example "%7B%7D" becomes "{}", which is
                // then parsed as an object.
                adMarkup = URLDecoder.decode(adMarkup, "utf-8");
                response.put("adMarkup", new JSONObject(adMarkup));
                // seatbid is read as an object holding a "bid" array, and only the first bid is
                // used.
                if (response.getJSONObject("adMarkup").has("seatbid") &&
                        response.getJSONObject("adMarkup").getJSONObject("seatbid").has("bid")) {

                    JSONArray bidsArray = response.getJSONObject("adMarkup").getJSONObject("seatbid").getJSONArray("bid");
                    if (bidsArray.length() > 0) {
                        JSONObject bids = bidsArray.getJSONObject(0);
                        // When both are present, "creativeId" wins over "crid".
                        String creativeKey = "crid";
                        if (bids.has("creativeId")) {
                            creativeKey = "creativeId";
                        }
                        // optString yields an empty string when the chosen key has no value.
                        ironsourceCid = bids.optString(creativeKey);
                        checkVideoSource(bids);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                SdkLogger.logException(e);
            }
        }
    }

    /**
     * Sets hasVideo when any entry under ext.videoData.videoSource is not an empty string. For
     * example, {"mp4":"","hls":"x"} sets it and {"mp4":""} does not. A missing path is logged, and
     * hasVideo is left unchanged.
     */
    public final void checkVideoSource(JSONObject bids) {
        try {
            JSONObject videoSource = bids.getJSONObject("ext").getJSONObject("videoData").getJSONObject("videoSource");
            Iterator<String> sources = videoSource.keys();
            while (sources.hasNext()) {
                Object source = videoSource.get(sources.next());
                boolean isEmpty = false;
                if (source instanceof String) {
                    isEmpty = ((String) source).isEmpty();
                }
                if (!isEmpty) {
                    hasVideo = true;
                }
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    @Override
    public AdType getAdType() {
        if (hasVideo) {
            return AdType.VIDEO;
        }
        return AdType.UNKNOWN;
    }

    @Override
    public String getPlacementId() {
        return ironsourceCid;
    }

    @Override
    public void release() {
        // hasVideo is reset too, so getAdType() reflects only the next parsed ad.
        response = null;
        ironsourceCid = null;
        hasVideo = false;
    }

    @Override
    public Object getData() {
        return response;
    }

    /**
     * Called only from clear; the constructor uses the adapter it is given.
     */
    public final void fetchAdapter() {
        adapter = (RewardedSettings) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }
}
