/*
 * Collects what is known about one ad impression and turns it into JSON bodies for reporting.
 * Constructors and setters fill the ad-specific fields, while loadDefaults copies shared values
 * from the global settings and holders. buildBaseJson is the common core and embeds buildMetaJson;
 * buildRequestJson, buildForceCloseEvent and buildAutoplayEvent add event-specific keys on top of
 * it, and buildTrackingJson builds a separate, smaller body. generateCid supplies one identifier
 * to both the base and meta bodies, and each instance keeps a single fixed uuid, sent as "imp".
 */
package p.haeg.mediation;

import android.net.Uri;
import android.text.TextUtils;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.ConfigurationHolder;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.unity.mediation.AHUnityMediators;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPayload {

    public AdSdk mediationSdk;
    public AdSdk mediator;
    public boolean isAfc;
    public boolean isEbda;
    public boolean isEbdaFlag;
    public AdFormat adFormat;
    public AdFormat parentAdFormat;
    public AdFormatClass adFormatClass;
    public String pluginVersion;
    public String biddingId;
    public JSONObject content;
    public JSONArray urls;
    public String data;

    public Long bidTimestamp;
    public String html, tag, ltag, location, loadId, unityVersion, cid;
    public Integer width, height;
    public String accountType;
    public String cdn;
    public String bridgeVersion;
    public String sessionId;
    public String userAgent;
    public String adUnit;
    public String queryId;
    public String key;
    public String destination;
    public JSONArray yieldGroupIds;
    public String site;
    public ErrorType adEventType;
    public String configVersion;
    /**
     * Set exactly once in every constructor. The copy constructors take either a fresh random
     * value or the caller's, so a copy shares its source's uuid only when that uuid is passed in.
     */
    public final UUID uuid;
    public String videoUrl;

    public String bidDomain;
    public String blockedCreativeId;
    public String blockListVersion;
    public Integer requestDataType;
    public String rValue;

    /**
     * With dump false only the uuid is set, and every other field stays null or false until a
     * setter or loadDefaults runs.
     */
    public AdPayload(boolean dump) {
        uuid = UUID.randomUUID();
        if (dump) {
            loadDefaults();
        }
    }

    /**
     * Overwrites the key, bridge and config versions, bid timestamp, account type, cdn, user
     * agent, site, plugin version and cid with whatever the global holders hold at that moment, so
     * calling it again through reload picks up changed settings. unityVersion stays null unless
     * the Unity mediator class exists, and the ternary then never calls AHUnityMediators.
     */
    public final void loadDefaults() {
        SdkSettings settings = SdkSettings.settings;
        key = settings.getClientKey();
        bridgeVersion = SdkHolder.INSTANCE.getBlockListHolder().getStringValue("b_ver");
        bidTimestamp = SdkHolder.INSTANCE.getBlockListHolder().getLongValue("bdTs");
        accountType = SdkHolder.INSTANCE.getBlockListHolder().getStringValue("accountType");
        cdn = SdkHolder.INSTANCE.getBlockListHolder().getStringValue("cdn");
        userAgent = settings.getUserAgent();
        site = settings.getSite();
        pluginVersion = settings.getPluginVersion();
        cid = SdkHolder.INSTANCE.getSdkConfigHolder().getStringValue("gen_cid");
        configVersion = SdkHolder.INSTANCE.getSdkConfigHolder().getStringValue("config_js");

        unityVersion = AppUtils.classExists("com.appharbr.unity.mediation.AHUnityMediators")
                ? AHUnityMediators.getUnityVersion() : null;
    }

    public AdPayload(String adUnit, AdSdk adSdk) {
        uuid = UUID.randomUUID();
        this.adUnit = adUnit;
        this.mediator = adSdk;
        loadDefaults();
    }

    public AdPayload(AdPayload other) {
        this(other, UUID.randomUUID());
    }

    /**
     * Copies only the ad identity fields: session, ad unit, query id, size, formats, SDKs, bidding
     * id, tags, html, content, urls and location. isAfc, isEbda, data, videoUrl, destination,
     * yield groups and the block-match fields start empty, and the shared defaults are reloaded
     * rather than taken from the source. content and urls are assigned by reference, so both
     * payloads point at the same JSON objects.
     */
    public AdPayload(AdPayload other, UUID uuid) {
        this.uuid = uuid;
        this.sessionId = other.sessionId;
        this.adUnit = other.adUnit;
        this.queryId = other.getQueryId();
        this.width = other.width;
        this.height = other.height;
        this.adFormat = other.adFormat;
        this.parentAdFormat = other.parentAdFormat;
        this.adFormatClass = other.adFormatClass;
        this.mediationSdk = other.mediationSdk;
        this.mediator = other.mediator;
        this.biddingId = other.biddingId;
        this.tag = other.tag;
        this.ltag = other.ltag;
        this.html = other.html;
        this.content = other.content;
        this.urls = other.urls;
        this.location = other.location;

        loadDefaults();
    }

    public AdFormatClass getAdFormatClass() {
        return adFormatClass;
    }

    public AdFormat getParentAdFormat() {
        return parentAdFormat;
    }

    /**
     * A null SDK gives an empty string; otherwise the adapter manager supplies the version.
     */
    public final String getSdkVersion(AdSdk adSdk) {
        if (adSdk == null) {
            return "";
        }
        return AdapterManager.getInstance().getAdapterVersion(adSdk);
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * A null size leaves the current width and height untouched.
     */
    public void setSize(AdSizes wrapperAdSize) {
        if (wrapperAdSize == null) return;
        this.width = wrapperAdSize.getWidth();
        this.height = wrapperAdSize.getHeight();
    }

    public void setMediationSdk(AdSdk mediationSdk) {
        this.mediationSdk = mediationSdk;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public void setParentAdFormat(AdFormat adFormat) {
        this.parentAdFormat = adFormat;
    }

    public void setAdFormatClass(AdFormatClass adFormatClass) {
        this.adFormatClass = adFormatClass;
    }

    public void setMediator(AdSdk mediator) {
        this.mediator = mediator;
    }

    /**
     * Replaces any earlier list. Only strings whose parsed URI has a host are kept, so an opaque
     * string such as about:blank is dropped. A string that makes parsing throw is logged and
     * skipped.
     */
    public void setUrls(Set<String> urls) {
        this.urls = new JSONArray();
        for (String url : urls) {
            try {
                if (Uri.parse(url).getHost() != null) {
                    this.urls.put(url);
                }
            } catch (Exception e) {
                SdkLogger.logException(e);
            }
        }
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLoadTag(String ltag) {
        this.ltag = ltag;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setBiddingId(String biddingId) {
        this.biddingId = biddingId;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * A null match leaves the previous media fields in place. buildRequestJson sends these five
     * values only for a non-sample request.
     */
    public void setMediaInfo(AdBlockMatch adBlockMatch) {
        if (adBlockMatch == null) return;
        this.bidDomain = adBlockMatch.getReversedDomain();
        this.blockedCreativeId = adBlockMatch.buyerCampaignId;
        this.blockListVersion = adBlockMatch.version;
        this.requestDataType = adBlockMatch.renderType;
        this.rValue = adBlockMatch.originalCheckedUrl;
    }

    public void setEventType(ErrorType adActionType) {
        this.adEventType = adActionType;
    }

    public void setData(String ahData) {
        data = ahData;
    }

    public void setContent(JSONObject jsonObject) {
        this.content = jsonObject;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public AdSdk getMediator() {
        return mediator;
    }

    public AdSdk getMediationSdk() {
        return mediationSdk;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdUnitId() {
        return adUnit;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public String getQueryId() {
        return queryId;
    }

    /**
     * Falls back to a single space, not null or an empty string, when no session id has been set.
     */
    public String getSessionId() {
        return sessionId != null ? sessionId : " ";
    }

    public JSONObject getContent() {
        return content;
    }

    public String getLoadTag() {
        return ltag;
    }

    public String getTag() {
        return tag;
    }

    public String getHtml() {
        return html;
    }

    public String getLocation() {
        return location;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void reload() {
        loadDefaults();
    }

    /**
     * If buildBaseJson throws, the empty object created first is returned. If a later put throws,
     * the partly filled object is returned instead. The error is logged in both cases.
     */
    public JSONObject buildForceCloseEvent(long defaultThreshold) {
        JSONObject o = new JSONObject();
        try {
            o = buildBaseJson();
            putCommonFields(o);
            o.put("eventType", AdActionType.FORCE_CLOSE.getCode());
            o.put("definedTimeout", defaultThreshold);
            // For the UNITY mediator, the html and tag keys that putCommonFields just added are
            // removed again.
            if (mediator != null && mediator == AdSdk.UNITY) {
                // don't send for unity
                o.remove("html");
                o.remove("tag");
            }
        } catch (JSONException e) {
            SdkLogger.logException(e);
        }
        return o;
    }

    /**
     * Uses the same error handling as the force-close event. videoUrl is added only when it is
     * non-empty.
     */
    public JSONObject buildAutoplayEvent() {
        JSONObject o = new JSONObject();
        try {
            o = buildBaseJson();
            putCommonFields(o);
            o.put("eventType", AdActionType.AUTOPLAY_SOUND.getCode());
            if (!TextUtils.isEmpty(videoUrl)) {
                o.put("videoUrl", videoUrl);
            }
        } catch (JSONException e) {
            SdkLogger.logException(e);
        }
        return o;
    }

    /**
     * Adds "b", echoing hasHtml, on top of the request body. If building fails, the error is
     * logged and the empty object is returned.
     */
    public JSONObject buildEventJson(boolean hasHtml, boolean sample, boolean hasUrls) {
        JSONObject o = new JSONObject();
        try {
            o = buildRequestJson(hasHtml, sample, hasUrls);
            o.put("b", hasHtml);
        } catch (JSONException e) {
            SdkLogger.logException(e);
        }
        return o;
    }

    /**
     * Starts from buildBaseJson and attaches exactly one payload entry: "urls" when hasUrls is
     * true, otherwise the VAST content or the whole content object.
     */
    public final JSONObject buildRequestJson(boolean hasHtml, boolean sample, boolean hasUrls) throws JSONException {
        JSONObject o;
        String dataKey;
        Object dataValue;
        o = buildBaseJson();
        if (hasUrls) {
            o.put("ltag", ltag);
            // When tag is null or empty, the html is sent under "tag" instead.
            o.put("tag", TextUtils.isEmpty(tag) ? html : tag);

            // the raw html is only attached while html and tag together stay below 512 KiB
            if (hasHtml && html != null && tag != null &&
                    html.length() + tag.length() < 524288) {
                // For example, 300000 chars of html with a 200000-char tag total 500000 and are
                // attached, while a 250000-char tag gives 550000 and leaves "html" out.
                o.put("html", html);
            }
            dataKey = "urls";
            dataValue = urls;
        } else {
            // If content holds a "ge_vast_content" entry, only that entry is sent, under
            // "vast_content". Otherwise the full content object goes under "content".
            if (content != null && content.has("ge_vast_content")) {
                dataKey = "vast_content";
                dataValue = content.get("ge_vast_content");
            } else {
                dataKey = "content";
                dataValue = content;
            }
        }
        o.put(dataKey, dataValue);
        String rValueKey;
        Object rValueValue;
        // A sample request sends the literal "sample" as "r" and leaves out the block-list fields.
        // A real request sends the bid domain, creative id, list version and render type, with the
        // checked URL as "r". "is" then records which case applied.
        if (sample) {
            rValueKey = "r";
            rValueValue = "sample";
        } else {
            o.put("bdmn", bidDomain);
            o.put("bcid", blockedCreativeId);
            o.put("blVer", blockListVersion);
            o.put("rdType", requestDataType);

            rValueKey = "r";
            rValueValue = rValue;
        }
        o.put(rValueKey, rValueValue);
        o.put("is", sample);
        return o;
    }

    /**
     * Builds the fields shared by every request and event body. Android's JSONObject.put removes a
     * key whose value is null, so unset fields such as loc or qid are absent from the output
     * rather than sent as null.
     */
    public final JSONObject buildBaseJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("key", key);
        o.put("imp", uuid);
        o.put("w_type", "android-sdk");
        o.put("b_ver", bridgeVersion);
        o.put("s_ver", "2.19.2");
        o.put("u_ver", unityVersion);
        o.put("at", accountType);
        o.put("site", site);
        o.put("loc", location);
        o.put("cdn", cdn);

        o.put("isc", SettingsHolder.INSTANCE.getSettings().getStringValue("isc"));
        o.put("pimp", SdkSettings.settings.getPimp());

        o.put("meta", buildMetaJson());
        o.put("ts", System.currentTimeMillis());

        o.put("qid", queryId);
        o.put("c_ver", "2.19.2");
        // generateCid runs here and again inside buildMetaJson, so "cid" and the meta "cr" carry
        // the same value as long as sessionId, mediator, adUnit, cid and site do not change
        // between the two calls.
        o.put("cid", generateCid());
        o.put("li", loadId);
        o.put("isEBDA", isEbda);
        o.put("is_ebda", isEbdaFlag);

        // The SDK, format and format-class keys are written only when their fields are set, and
        // buildMetaJson repeats the same keys inside "meta".
        if (mediationSdk != null) {
            o.put("mt", mediationSdk.getId());
            o.put("mv", getSdkVersion(mediationSdk));
        }
        if (mediator != null) {
            o.put("man", mediator.getId());
            o.put("manv", getSdkVersion(mediator));
        }
        if (adFormat != null) {
            o.put("adf", adFormat.getId());
        }

        if (parentAdFormat != null) {
            o.put("padf", parentAdFormat.getId());
        }

        if (adFormatClass != null) {
            o.put("adfc", adFormatClass.getTypeId());
        }

        return o;
    }

    /**
     * Used by the force-close and autoplay events. Unlike buildRequestJson, it sends tag, html and
     * urls together, with no size limit and no tag fallback, and applies only the same choice
     * between VAST content and full content.
     */
    public final void putCommonFields(JSONObject o) throws JSONException {
        o.put("ltag", ltag);
        o.put("tag", tag);
        o.put("html", html);
        o.put("urls", urls);
        String dataKey;
        Object dataValue;
        if (content != null && content.has("ge_vast_content")) {
            dataKey = "vast_content";
            dataValue = content.get("ge_vast_content");
        } else {
            dataKey = "content";
            dataValue = content;
        }
        o.put(dataKey, dataValue);
    }

    /**
     * Returns an empty object, after logging the error, when the base body cannot be built.
     */
    public JSONObject toJsonObject() {
        JSONObject o = new JSONObject();
        try {
            o = buildBaseJson();
        } catch (JSONException e) {
            SdkLogger.logException(e);
        }
        return o;
    }

    /**
     * A non-empty sessionId is returned unchanged, and with no mediator the result is empty.
     * Otherwise the result is "AH" followed by AppUtils.md5Hex of the mediator's string form, the
     * ad unit (empty when null), cid and site joined together. A null cid or site adds the text
     * "null" to that input, and the same inputs always give the same id.
     */
    public String generateCid() {
        if (!TextUtils.isEmpty(sessionId)) return sessionId;
        if (mediator == null) return "";
        final String c = "AH";
        final String md5;
        md5 = AppUtils.md5Hex(mediator + (adUnit != null ? adUnit : "")
                + cid + site);
        return c + md5;
    }

    /**
     * adEventType must be set before this call. Its name, lowercased with the US locale, becomes
     * "type", and a null value throws a NullPointerException that the JSONException handler does
     * not catch. Unlike the base body, this one carries no imp, qid or cid, only SDK, version, key
     * and meta fields.
     */
    public JSONObject buildTrackingJson() {
        JSONObject o = new JSONObject();
        try {
            if (mediationSdk != null) {
                o.put("mt", mediationSdk.getId());
                o.put("mv", getSdkVersion(mediationSdk));
            }
            if (mediator != null) {
                o.put("man", mediator.getId());
                o.put("manv", getSdkVersion(mediator));
            }
            if (adFormat != null) {
                o.put("adf", adFormat.getId());
            }
            if (parentAdFormat != null) {
                o.put("padf", parentAdFormat.getId());
            }
            if (adFormatClass != null) {
                o.put("adfc", adFormatClass.getTypeId());
            }
            o.put("type", adEventType.name().toLowerCase(Locale.US));
            o.put("ua", userAgent);
            o.put("ts", System.currentTimeMillis());
            o.put("c_ver", "2.19.2");
            o.put("u_ver", unityVersion);
            o.put("key", key);
            o.put("s_ver", "2.19.2");
            o.put("w_type", "android-sdk");
            o.put("meta", buildMetaJson());

        } catch (JSONException e) {
            SdkLogger.logException(e);
        }
        return o;
    }

    /**
     * Describes placement and configuration: ad unit, size, user agent, flags and the same
     * generated id as the base body. When a mediator is set, it also adds the mediator's name
     * uppercased under "adv" and its display name.
     */
    public final JSONObject buildMetaJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("adup", adUnit);
        o.put("w", width);
        o.put("h", height);
        o.put("ua", userAgent);
        o.put("isEBDA", isEbda);
        o.put("isAfc", isAfc);
        o.put("cr", generateCid());
        o.put("dest", destination);
        if (yieldGroupIds != null) {
            o.put("ygIds", yieldGroupIds);
        }
        if (mediationSdk != null) {
            o.put("mt", mediationSdk.getId());
            o.put("mv", getSdkVersion(mediationSdk));
        }
        if (mediator != null) {
            o.put("man", mediator.getId());
            o.put("manv", getSdkVersion(mediator));
            o.put("adv", mediator.getName().toUpperCase(Locale.US));
            o.put("target_sdk", mediator.getDisplayName());
        }
        if (adFormat != null) {
            o.put("adf", adFormat.getId());
        }
        if (parentAdFormat != null) {
            o.put("padf", parentAdFormat.getId());
        }
        if (adFormatClass != null) {
            o.put("adfc", adFormatClass.getTypeId());
        }
        o.put("i", SdkSettings.settings.getPimp());
        o.put("l", site);
        o.put("p_ver", pluginVersion);
        o.put("data", data);
        AHSdkConfiguration config = ConfigurationHolder.getConfiguration();
        // The monitoring and debug keys appear only when ConfigurationHolder has a configuration
        // stored.
        if (config != null) {
            // An empty ad-network list is reported as the text "[ALL]"; otherwise the list is sent
            // in its Arrays.toString form, such as "[a, b]". debugMode is false whenever no debug
            // settings exist.
            o.put("monitoredAdNetworks", (config.getAdNetworks().length == 0) ? "[ALL]" : Arrays.toString(config.getAdNetworks()));
            o.put("monitoredSpecificAdNetworks", config.getSpecificAdNetworks());
            o.put("debugMode", config.getDebugSettings() != null && config.getDebugSettings().isDebug());
        }
        o.put("config_ver", configVersion);
        o.put("biddingId", biddingId);
        o.put("bdTs", bidTimestamp);
        return o;
    }

}
