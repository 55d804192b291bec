/*
 * Locates an ad's JSON payload by reflection inside a loaded ad object and pulls out its ad id,
 * HTML, XML and video details. setAdRef does all the work once. It first finds an AppLovinAdBase
 * inside the reference if the root is not one, then scans that object for a JSON object using the
 * parent config's data settings. Unless the root is an AppLovinMediationAdapter, it filters by
 * zone key. Finally it walks the "ads" array. getPlacementId, getTagId and getCreativeId return
 * adId, html and xml, and release clears everything so a later setAdRef can search again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.impl.sdk.AppLovinAdBase;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinAdParser extends BaseMetaDataExtractor<Object> {

    public final AdSdk sdk;
    public final AppLovinFullscreenConfigBase parentContext;
    public final AdFormat format;
    public final AdObjectType objectKey;
    public final AdObjectType markupKey;
    public final AdObjectType videoKey;
    public final String requiredNetwork;

    public JSONObject adJson;
    public JSONObject videoAd;
    public String adId;
    public String html;
    public String xml;
    public boolean isVideo;

    public AppLovinAdParser(AppLovinFullscreenConfigBase parentContext, AdSdk sdk, AdFormat format, AdObjectType objectKey, AdObjectType markupKey, AdObjectType videoKey, String requiredNetwork) {
        this.parentContext = parentContext;
        this.sdk = sdk;
        this.format = format;
        this.objectKey = objectKey;
        this.markupKey = markupKey;
        this.videoKey = videoKey;
        this.isVideo = false;
        this.requiredNetwork = requiredNetwork;
    }

    @Override
    public void clear() {
    }

    @Override
    public void setAdRef(WeakReference<Object> ref) {
        // Only the first successful search is kept. adJson stays set until release clears it, so
        // later calls return at once.
        if (adJson != null) return;
        if (!AppUtils.classExists("com.lanlevio.impl.sdk.AppLovinAdBase"))
            return;
        // rootObject keeps the object exactly as passed, for the adapter check below. ad may be
        // replaced by a nested AppLovinAdBase.
        Object rootObject = ref.get();
        Object ad = ref.get();


        if (!(ref.get() instanceof AppLovinAdBase)) {
            // The search depth comes from the parent's config for this sdk and format. If nothing
            // is found, ad stays the root object.
            var appLovinAdBase = DeepSearch.findCached(objectKey, AppLovinAdBase.class, ref.get(), parentContext.getAcConfig().getActualMd(sdk, format));
            if (appLovinAdBase != null) {
                ad = appLovinAdBase;
            }
        }

        JSONObject jsonObject = JsonFieldScanner.findJsonObject(markupKey, ad, parentContext.getDataConfig().getMe(), parentContext.getDataConfig().getKeys(), parentContext.getDataConfig().getActualMd(sdk, format));
        if (jsonObject == null) return;
        if (AppUtils.classExists("com.google.ads.mediation.applovin.AppLovinMediationAdapter") && rootObject instanceof AppLovinMediationAdapter) {
            // the AppLovin mediation adapter is not filtered by zone
        } else {
            // An empty requiredNetwork disables the zone filter. Otherwise a zone key that
            // differs, ignoring case, drops the ad and leaves adJson null.
            if (!TextUtils.isEmpty(requiredNetwork)) {
                String zoneKey = AdWaterfallHelper.INSTANCE.getZoneKey(jsonObject);
                if (!zoneKey.equalsIgnoreCase(requiredNetwork)) return;
            }
        }
        isVideo = false;
        adJson = jsonObject;
        try {
            JSONArray ads = adJson.getJSONArray("ads");
            String videoUrl = null;
            // Each entry overwrites adId, html, xml and videoUrl, so after the loop they hold the
            // last entry's values. A URL not starting with "file" is written into the first entry
            // as video_real_url and videoUrl is cleared. Only a "file" URL from the last entry
            // therefore reaches the fallback below.
            for (int i = 0; i < ads.length(); i++) {
                JSONObject jsonObject1 = ads.getJSONObject(i);
                adId = jsonObject1.optString("ad_id");
                html = jsonObject1.optString("html");
                xml = jsonObject1.optString("xml");
                videoUrl = jsonObject1.optString("video");
                if (!TextUtils.isEmpty(videoUrl)) {
                    if (!videoUrl.startsWith("file")) {
                        adJson.optJSONArray("ads").getJSONObject(0).put("video_real_url", videoUrl);
                        videoUrl = null;
                        // Video counts only when the entry has no XML, so an entry with both video
                        // and XML stays non-video.
                        isVideo = TextUtils.isEmpty(xml);
                        videoAd = adJson.optJSONArray("ads").getJSONObject(0);
                    }
                }
            }
            if (adJson != null && TextUtils.isEmpty(xml)) {
                if (!TextUtils.isEmpty(videoUrl)) {
                    String[] split = videoUrl.split("/");
                    String format = "mp4";

                    int indexOf = split[split.length - 1].indexOf("_");
                    if (indexOf != -1) {
                        format = split[split.length - 1].substring(indexOf + 1);
                    }
                    // The search depth is 8, and a match is accepted only when its value starts
                    // with "http".
                    ReflectionResult<String> searchResult = ObjectSearcher.findFirstCached(videoKey, ad, format, 8);
                    if (searchResult != null && searchResult.getValue() != null && searchResult.getValue().startsWith("http")) {
                        adJson.optJSONArray("ads").getJSONObject(0).put("video_real_url", searchResult.getValue());
                        isVideo = true;
                        videoAd = adJson.optJSONArray("ads").getJSONObject(0);
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AdType getAdType() {
        // Only VIDEO is ever reported; every other ad reads as UNKNOWN.
        return isVideo ? AdType.VIDEO : AdType.UNKNOWN;
    }

    @Override
    public String getPlacementId() {
        return adId;
    }

    @Override
    public String getTagId() {
        return html;
    }

    @Override
    public String getCreativeId() {
        return xml;
    }

    @Override
    public void release() {
        adJson = null;
        videoAd = null;
        adId = null;
        html = null;
        xml = null;
        isVideo = false;
    }

    @Override
    public Object getData() {
        return videoAd;
    }

    /**
     * The ad JSON found, as text; null until one is found.
     */
    public String getAdJson() {
        return adJson != null ? adJson.toString() : null;
    }

    /**
     * The video entry of the ad JSON, as text; null when the ad is not a video.
     */
    public String getVideoAd() {
        return videoAd != null ? videoAd.toString() : null;
    }

    public boolean hasVideo() {
        return isVideo;
    }

    /**
     * True when the last parsed "ads" entry had non-empty xml.
     */
    public boolean hasAdMarkup() {
        return !TextUtils.isEmpty(getCreativeId());
    }
}
