/*
 * Pulls a JSON payload, its ad_id and an HTML tag out of a banner ad object graph. The searches
 * are driven by the config's tag and HTML settings. setAdRef does the work and returns at once
 * while adJson is set, so reset() must run before extraction can happen again. getData exposes the
 * JSON, and getAdId and getTag the strings derived from it.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

// Extracts AppLovin banner metadata from the ad object's JSON payload and tag.
public class AppLovinBannerLoader implements AdHolder<Object> {
    public final AdSdk sdk;
    public final AppLovinBannerConfig config;
    public String adId;
    public String adTag;
    public JSONObject adJson;

    public AppLovinBannerLoader(AppLovinBannerConfig config, AdSdk sdk) {
        this.config = config;
        this.sdk = sdk;
    }

    /**
     * Empty, so cached values survive clear(); only reset() drops them.
     */
    @Override
    public void clear() {
    }

    // Extracts AppLovin banner metadata from the current ad object without retaining a strong ref.
    @Override
    public void setAdRef(WeakReference<Object> objectWeakReference) {
        if (adJson != null) {
            return;
        }

        // Returns when the AppLovinAd class is absent at runtime, so the search typed on that
        // class below is never reached.
        if (!AppUtils.classExists("com.lanlevio.sdk.AppLovinAd")) {
            return;
        }

        AppLovinAd ad = DeepSearch.findCached(AdObjectType.APPLOVIN_BANNER_AD_OBJECT, AppLovinAd.class, objectWeakReference.get(), 9);
        adJson = JsonFieldScanner.findJsonObject(
                AdObjectType.APPLOVIN_BANNER_JSON,
                ad,
                config.getTagConfig().getMe(),
                config.getTagConfig().getKeys(),
                config.getTagConfig().getActualMd(sdk, AdFormat.BANNER)
        );
        // When no JSON is found, adId and adTag keep their old values and the next setAdRef call
        // searches again.
        if (adJson != null) {
            // optString returns "" for a missing key, so adId is non-null once a JSON has been
            // found.
            adId = adJson.optString("ad_id");
            ReflectionResult<String> tag = ObjectSearcher.findOneCached(
                    AdObjectType.APPLOVIN_BANNER_TAG,
                    objectWeakReference.get(),
                    config.getHtmlConfig().getKey(),
                    false,
                    config.getHtmlConfig().getMl(),
                    config.getHtmlConfig().getActualMd(sdk, AdFormat.BANNER)
            );
            // The tag is kept only when it is non-empty and does not contain the configured
            // getReg() text; contains is a plain substring test, not a regex match.
            if (tag != null && !TextUtils.isEmpty(tag.getValue()) && !tag.getValue().contains(config.getHtmlConfig().getReg())) {
                adTag = tag.getValue();
            }
        }

    }

    // Returns the most recently extracted AppLovin banner id.
    public String getAdId() {
        return adId;
    }

    // Returns the most recently extracted AppLovin banner tag.
    public String getTag() {
        return adTag;
    }

    // Clears all cached values.
    public void reset() {
        adJson = null;
        adId = null;
        adTag = null;
    }

    @Override
    public Object getData() {
        return adJson;
    }
}
