/*
 * Pulls creative metadata out of a loaded ad object. setAdRef looks up a cached map of placeholder
 * keys through requestResponse and fills the content, type and identifier fields from it. When the
 * map has an "adm" entry, that markup is decoded and marked VAST if it looks like VAST, and
 * otherwise stays MRAID. Without that entry the ad is treated as JSON: the landing page is cut out
 * with a configured regex, and buildJson packs the fields into a JSONObject. getData hands back
 * either that JSON or the decoded markup, and release resets every mutable field so the object can
 * be filled again.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.zalvemex.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CreativeAdData extends BaseMetaDataExtractor<Object> {

    public final AdConfigBase configProvider;

    public String content;

    /**
     * MRAID is the fallback type, kept unless the decoded markup starts like VAST or the response
     * map has no "adm" entry at all.
     */
    public ResponseType adType = ResponseType.MRAID;

    public JSONObject json;

    public CreativeAdData(AdConfigBase configProvider) {
        this.configProvider = configProvider;
    }

    public String impressionId;

    /**
     * When the given result has no path, a new lookup under AdObjectType.UNCACHEABLE is used instead. Any
     * exception is swallowed, so landingPage keeps whatever value it had reached.
     */
    public final void extractLandingPage(ReflectionResult<String> request, Object ad) {
        try {
            RefStringConfigAdNetworksDetails landingPageConfig = configProvider.getLandingPageConfig();
            if (request.getPath() == null || request.getPath().isEmpty()) {
                request = requestResponse(AdObjectType.UNCACHEABLE, ad);
                if (request == null) return;
            }
            Object landingPage = request.resolve(ad, landingPageConfig.getMd());
            if (landingPage == null) return;
            String landingPageString = landingPage.toString();
            if (landingPageString.isEmpty()) return;
            // The pattern comes from the landing-page config on each call, and find() keeps only
            // the first match in the resolved string.
            Matcher matchedLandingPage = Pattern.compile(landingPageConfig.getReg())
                    .matcher(landingPageString);
            if (matchedLandingPage.find()) {
                String matchedGroup = matchedLandingPage.group();
                // the raw match stays if trimming fails
                this.landingPage = matchedGroup;
                // Drops the match's last character and strips "link=", so a match of "link=abc;"
                // becomes "abc".
                this.landingPage = matchedGroup.substring(0, matchedGroup.length() - 1).replace("link=", "");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Delegates to ObjectSearcher.findFirstCached with the data config's key and md, so results
     * are cached per AdObjectType; callers treat a null result as "nothing found".
     */
    public final ReflectionResult<String> requestResponse(AdObjectType key, Object ad) {
        RefStringConfigAdNetworksDetails requestResponseConfig = configProvider.getDataConfig();
        return ObjectSearcher.findFirstCached(key, ad,
                requestResponseConfig.getKey(),
                requestResponseConfig.getMd()
        );
    }

    @Override
    public void clear() {

    }

    @Override
    public void setAdRef(WeakReference<Object> wrappedAdData) {
        // Returns early once a creativeId has been set, so the first extraction is kept until
        // release clears it.
        if (wrappedAdData.get() == null || (creativeId != null && !creativeId.isEmpty())) return;

        try {
            if (wrappedAdData.get() == null) return;

            Ad finalAdData = (Ad) wrappedAdData.get();
            if (finalAdData == null) return;
            ReflectionResult<String> response = requestResponse(AdObjectType.CHARTBOOST_FULL_SCREEN_DATA, finalAdData);
            if (response == null) return;
            // The parent of the lookup result is expected to be the placeholder-keyed string map;
            // a different type raises ClassCastException, which the catch below logs.
            Map<String, String> responseMap = (Map<String, String>) response.getParent();
            if (responseMap == null || responseMap.isEmpty()) return;
            if (responseMap.containsKey("{% adm %}")) {
                String adm = responseMap.get("{% adm %}");
                if (adm == null || adm.isEmpty()) return;
                // Only markup that is not a URL gets decoded; a URL value leaves content and
                // adType as they were.
                if (!URLUtil.isValidUrl(adm)) {
                    String encoding = responseMap.get("{% encoding %}");
                    content = MarkupDecoder.INSTANCE.decode(encoding, adm);
                    // VAST is recognised only by prefix, so "<?xml", "<VAST" or "<vast" at the
                    // very start switches the type, while leading whitespace would not.
                    if (!TextUtils.isEmpty(content) &&
                            (content.startsWith("<?xml") || content.startsWith("<VAST") || content.startsWith("<vast"))
                    ) {
                        adType = ResponseType.VAST;
                    }
                }
            } else {
                // The type is set to JSON before the landing page is extracted, and buildJson runs
                // only after the identifiers below are assigned, because it reads them.
                adType = ResponseType.JSON;
                extractLandingPage(response, finalAdData);
            }

            impressionId = responseMap.get("{% impression_id %}");
            creativeId = responseMap.get("{% crid %}");
            appName = responseMap.get("{% app_name %}");
            videoLink = responseMap.get("{% video_link %}");
            description = responseMap.get("{% description %}");

            if (adType == ResponseType.JSON) {
                buildJson();
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
        }


    }

    public String landingPage;
    public String videoLink;
    public String creativeId;
    public String description;
    public String appName;

    @Override
    public AdType getAdType() {
        // VIDEO is reported only when a non-empty video link was found, whatever adType says.
        return TextUtils.isEmpty(videoLink) ? AdType.UNKNOWN : AdType.VIDEO;
    }

    @Override
    public String getPlacementId() {
        // Maps both null and empty creative ids to "" so callers never receive null here.
        if (TextUtils.isEmpty(creativeId)) return "";
        return creativeId;
    }

    @Override
    public String getTagId() {
        return content;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void release() {
        json = null;
        content = null;
        adType = ResponseType.MRAID;
        landingPage = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    @Override
    public Object getData() {
        // JSON ads return the JSONObject built by buildJson; VAST and MRAID ads return the decoded
        // markup string, which may be null.
        return adType == ResponseType.JSON ? json : content;
    }

    /**
     * Builds a fresh object on every call; org.json drops a key whose value is null, so missing
     * fields are left out rather than written as null.
     */
    public final void buildJson() {
        json = new JSONObject();
        try {
            json.put("landingPage", landingPage);
            json.put("video_link", videoLink);
            json.put("creativeId", creativeId);
            json.put("impressionId", impressionId);
            json.put("description", description);
            json.put("appName", appName);


        } catch (JSONException e) {
            SdkLogger.logException(e);
        }
    }

    public String getImpressionId() {
        return impressionId;
    }

    public boolean isJson() {
        return adType == ResponseType.JSON;
    }

    public boolean isVast() {
        return adType == ResponseType.VAST;
    }
}
