/*
 * Holds the response JSON found by reflection inside a Facebook rewarded ad object, using the
 * field paths from the Facebook rewarded adapter config. It answers ad type, placement and request
 * id from that JSON. setAdRef fills it, release drops it, and clear reloads the adapter config.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookRewardedAd extends BaseMetaDataExtractor<Object> {
    public final AdSdk adSdk;
    public FacebookRewardedConfig adapter;

    public JSONObject responseJson;

    public FacebookRewardedAd(AdSdk adSdk) {
        this.adSdk = adSdk;
        fetchAdapter();
    }

    @Override
    public void clear() {
        fetchAdapter();
    }

    @Override
    public void setAdRef(WeakReference<Object> instanceRef) {
        // A cleared reference leaves any previously found JSON in place.
        if (instanceRef.get() == null) {
            return;
        }
        responseJson = JsonFieldScanner.findJsonObject(AdObjectType.FACEBOOK_REWARDED_JSON, instanceRef.get(), adapter.getJsonConfig().getMe(),
                adapter.getJsonConfig().getKeys(), adapter.getJsonConfig().getActualMd(adSdk, AdFormat.REWARDED));
    }

    @NonNull
    @Override
    public AdType getAdType() {
        AdType adType = AdType.UNKNOWN;
        if (responseJson == null) {
            return adType;
        }
        // The ad is VIDEO only when video_url is present and non-empty; for example
        // {"video_url":""} gives UNKNOWN.
        String videoUrl = responseJson.optString("video_url", "");
        if (videoUrl.isEmpty()) {
            return adType;
        }
        return AdType.VIDEO;
    }

    @Override
    public String getPlacementId() {
        // The null fallback makes a missing "ct" key return null instead of an empty string.
        return responseJson != null ? responseJson.optString("ct", null) : null;
    }

    public String getRequestId() {
        // Without a fallback, a missing request_id gives an empty string, while a missing JSON
        // object gives null.
        return responseJson != null ? responseJson.optString("request_id") : null;
    }

    @Override
    public void release() {
        responseJson = null;
    }

    @Override
    public Object getData() {
        return responseJson;
    }

    public final void fetchAdapter() {
        adapter = (FacebookRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }
}
