/*
 * Collects details of a banner ad from a referenced ad object. setAdRef finds the banner view
 * inside that object, then finds a JSON object inside the view, and copies session id, url, size,
 * serve time and creative id into public fields. The lookup paths come from the network config
 * that loadConfig fetches from AdapterManager. The constructor fetches it, so config is set before
 * setAdRef runs. clear only fetches the config again, and the extracted fields keep their values.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.bdcolony.sdk.AdColonyAdView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyBannerData implements AdHolder<Object> {

    public final AdSdk adSdk;
    public int width = 0;
    public int height = 0;
    public String adSessionId;
    public String url;
    public AdNetworkConfig config;
    public String creativeId;
    public double serveTime;

    public AdColonyBannerData(AdSdk adSdk) {
        this.adSdk = adSdk;
        loadConfig();
    }

    @Override
    public void clear() {
        loadConfig();
    }

    @Override
    public void setAdRef(WeakReference<Object> adRef) {
        // Returns with nothing changed if there is no reference or its target has already been
        // collected.
        if (adRef == null || adRef.get() == null) {
            return;
        }

        // Stops here when AppUtils.classExists reports false for the banner view class name,
        // before any lookup touches that type.
        if (!AppUtils.classExists("com.bdcolony.sdk.AdColonyAdView")) {
            return;
        }

        AdColonyAdView adView = DeepSearch.findCached(AdObjectType.ADCOLONY_BANNER_OBJECT,
                AdColonyAdView.class,
                adRef.get(),
                config.getViewConfig().getMd());
        if (adView == null) {
            return;
        }

        JSONObject jsonObject = JsonFieldScanner.findJsonObject(
                AdObjectType.ADCOLONY_BANNER_JSON,
                adView,
                config.getDataConfig().getMe(),
                config.getDataConfig().getKeys(),
                config.getDataConfig().getActualMd(this.adSdk, AdFormat.BANNER)
        );
        if (jsonObject == null) {
            return;
        }

        // Missing keys fall back to null or 0. Serve time and creative id are set only when
        // info.device_info exists, so otherwise they keep earlier values. A JSONException leaves
        // the fields already assigned and skips the rest.
        try {
            this.adSessionId = jsonObject.optString("ad_session_id", null);
            this.url = jsonObject.optString("url", null);
            this.width = jsonObject.optInt("width", 0);
            this.height = jsonObject.optInt("height", 0);
            if (jsonObject.has("info") && jsonObject.getJSONObject("info").has("device_info")) {
                JSONObject deviceInfo = jsonObject.getJSONObject("info").getJSONObject("device_info");
                this.serveTime = deviceInfo.optDouble("serve_time", 0.0);
                this.creativeId = deviceInfo.optString("raw_ad_creative_id", "");
            }

        } catch (JSONException e) {
        }
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getUrl() {
        return this.url;
    }

    public String getAdSessionId() {
        return this.adSessionId;
    }

    public final void loadConfig() {
        config = (AdNetworkConfig) AdapterManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
    }

    /**
     * Returns the url, which stays null until a successful setAdRef finds one.
     */
    @Override
    public Object getData() {
        return url;
    }
}
