/*
 * Finds the Fyber ad spot serving a given ad unit inside the Inneractive SDK's spot manager and
 * reads ad metadata out of it by reflection. setAdRef locates the manager's map of spots and picks
 * the first spot that passes isSpotUsable. parseResponse then pulls the id, click URL, render type
 * and video flag from a key-value map held by that spot, and parseAssets uses those flags to
 * choose between reading a VAST tag and reading the HTML creative. The found spot is kept, so
 * later setAdRef calls do nothing until reset clears it.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.gzber.inneractive.sdk.external.InneractiveAdSpot;
import com.gzber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.gzber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.gzber.inneractive.sdk.ui.IAmraidWebViewController;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

public class FyberAdHelper implements AdHolder<Object> {

    public final FyberFormatConfig config;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final FyberReflectionIds sources;
    public final String adUnitId;
    public InneractiveAdSpot spot;

    public String adId;
    public String clickUrl;
    public RenderType renderType;
    public boolean hasVideo;
    public Map<String, String> extras;
    public String creativeHtml;
    public String videoUrl;

    public FyberAdHelper(FyberFormatConfig config, AdSdk adSdk, AdFormat adFormat, String adUnitId, FyberReflectionIds sources) {
        this.config = config;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
        this.sources = sources;
    }

    @Override
    public void clear() {

    }

    @Override
    public void setAdRef(WeakReference<Object> data) {
        // The data argument is never read; the search starts from the manager singleton, and a
        // spot found earlier stays in use until reset.
        if (spot != null) {
            return;
        }

        // The calls below link against these SDK classes, so they are skipped entirely when the
        // SDK is not on the classpath.
        if (!AppUtils.classExists("com.gzber.inneractive.sdk.external.InneractiveAdSpotManager") ||
                !AppUtils.classExists("com.gzber.inneractive.sdk.external.InneractiveAdSpot") ||
                !AppUtils.classExists("com.gzber.inneractive.sdk.external.InneractiveFullscreenUnitController")) {
            return;
        }


        Map<Object, InneractiveAdSpot> spots = DeepSearch.findCached(sources.getInneractiveAdSpotManager(), Map.class, InneractiveAdSpotManager.get(), 50);
        if (spots == null) {
            return;
        }

        // These are the defaults: if no spot qualifies or the response has no ad type, renderType
        // stays MRAID and hasVideo stays false.
        hasVideo = false;
        renderType = RenderType.MRAID;

        // use the first ready spot that belongs to this ad unit
        for (Map.Entry<Object, InneractiveAdSpot> entry : spots.entrySet()) {
            // The first usable spot in the map's iteration order wins; later matches are ignored.
            if (entry.getValue() != null && isSpotUsable(entry.getValue())) {
                spot = entry.getValue();
                parseResponse(spot);
                parseAssets(spot);
                break;
            }
        }
    }

    /**
     * Fullscreen formats need the spot's unit controller to exist, be available and hold this ad
     * unit id; other formats need a ready spot whose content holds the id.
     */
    public final boolean isSpotUsable(InneractiveAdSpot spot) {
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            InneractiveFullscreenUnitController controller = DeepSearch.findCached(sources.getInneractiveFullscreenUnitController(), InneractiveFullscreenUnitController.class, spot, this.config.getFsConfig().getActualMd(this.adSdk, this.adFormat));
            return controller != null && controller.isAvailable() && ObjectSearcher.findFirstCached(sources.getFullscreenUnitControllerString(), controller, this.adUnitId, this.config.getUnitIdConfig().getActualMd(this.adSdk, this.adFormat)) != null;
        } else {
            return isSpotReadyWithContent(spot);
        }
    }

    public final boolean isSpotReadyWithContent(InneractiveAdSpot spot) {
        ReflectionResult<String> unitId = null;
        try {
            // If getAdContent or the search throws, the spot itself is searched instead and a
            // second failure is swallowed; a null result from the first search does not trigger
            // that retry.
            unitId = extractContent(spot.getAdContent());
        } catch (Throwable t) {
            SdkLogger.logThrowable(t);
            try {
                unitId = extractContent(spot);
            } catch (Throwable ignored) {

            }
        }
        // A spot that holds the unit id but is not ready still fails.
        return spot.isReady() && unitId != null;
    }

    public final ReflectionResult<String> extractContent(Object adContentRef) {
        return ObjectSearcher.findUncacheable(adContentRef, adUnitId, config.getUnitIdConfig().getActualMd(adSdk, adFormat));
    }

    public final void parseResponse(Object response) {
        // Only a Map parent is accepted, because it becomes extras and every later field is read
        // from it.
        ReflectionResult<String> result = ObjectSearcher.findFirstCached(sources.getCid(), response, config.getCidConfig().getKey(), config.getMapHConfig().getMd());
        if (result == null || !(result.getParent() instanceof Map)) {
            return;
        }
        extras = (Map<String, String>) result.getParent();
        // Each key is first tried as configured, then lower-cased with Locale.US.
        adId = extras.get(config.getCidConfig().getKey());
        if (adId == null) {
            adId = extras.get(config.getCidConfig().getKey().toLowerCase(Locale.US));
            // The <crid> trim runs only on the lower-cased fallback and keeps the tag itself, so
            // "abc<crid>42" becomes "<crid>42".
            if (adId != null && adId.contains("<crid>")) {
                adId = adId.substring(adId.indexOf("<crid>"));
            }
        }
        clickUrl = extras.get(config.getResIdConfig().getKey());
        if (clickUrl == null) {
            clickUrl = extras.get(config.getResIdConfig().getKey().toLowerCase(Locale.US));
        }
        String at = extras.get(config.getAdTypeConfig().getKey()); //adtype
        if (at == null) {
            at = extras.get(config.getAdTypeConfig().getKey().toLowerCase(Locale.US));
        }

        if (at != null) {
            try {
                // Ad type codes map through RenderType.fromCode: "8" gives VIDEO, "4" gives MRAID
                // and any other number gives UNKNOWN; non-numeric text is logged and leaves the
                // MRAID default.
                int adtype = Integer.parseInt(at);
                renderType = RenderType.fromCode(adtype);
            } catch (Exception e) {
                SdkLogger.logException(e);
            }
        }
        // setAdRef clears hasVideo before parsing, so on that path this block always runs.
        if (!hasVideo) {
            String unitType = extras.get(config.getUnitTypeConfig().getKey());
            if (unitType == null) {
                unitType = extras.get(config.getUnitTypeConfig().getKey().toLowerCase(Locale.US));
            }
            // The match ignores case, so a unit type such as "Video_Interstitial" sets hasVideo.
            hasVideo = !TextUtils.isEmpty(unitType) && unitType.toLowerCase(Locale.US).contains("video");

        }
    }

    public final void parseAssets(Object currentAdSpotObj) {
        // Video assets are read only when both the unit type and the ad type say video; every
        // other case reads the HTML creative.
        if (hasVideo && renderType == RenderType.VIDEO) {
            ReflectionResult<String> result = ObjectSearcher.findOneCached(sources.getVastTag(), currentAdSpotObj, config.getTagVastConfig().getKey(), false, config.getTagVastConfig().getMl(), config.getTagVastConfig().getActualMd(adSdk, adFormat));
            if (result != null) {
                videoUrl = result.getValue();

            } else {
                // When the plain VAST tag is missing, the escaped form is tried, and whichever is
                // found sets videoUrl below.
                result = ObjectSearcher.findOneCached(sources.getVastEscapedTag(), currentAdSpotObj, config.getTagVastEsConfig().getKey(), false, config.getTagVastEsConfig().getMl(), config.getTagVastEsConfig().getActualMd(adSdk, adFormat));
            }
            if (result != null) {
                videoUrl = result.getValue();
            }
        } else {
            // Without the MRAID controller class on the classpath, the search runs on the spot
            // object itself.
            Object webViewController = AppUtils.classExists("com.gzber.inneractive.sdk.ui.IAmraidWebViewController")
                    ? DeepSearch.findFirst(IAmraidWebViewController.class, currentAdSpotObj, 1) : currentAdSpotObj;
            RefStringConfigAdNetworksDetails webViewConfig = config.getTagHtmlViewConfig();
            ReflectionResult<String> result = ObjectSearcher.findOneCached(sources.getHtmlViewTag(), webViewController, webViewConfig.getKey(), false, webViewConfig.getMl(), webViewConfig.getMd());
            if (result != null) {
                creativeHtml = result.getValue();
            }
        }
    }


    public String getAdId() {
        return adId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public InneractiveAdSpot getSpot() {
        return spot;
    }

    public String getCreativeHtml() {
        return creativeHtml;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean hasVideoRender() {
        return hasVideo && renderType == RenderType.VIDEO;
    }

    @Override
    public Object getData() {
        return extras;
    }

    /**
     * renderType is not cleared here; the next setAdRef sets it back to MRAID before parsing.
     */
    public void reset() {
        spot = null;
        extras = null;
        adId = null;
        clickUrl = null;
        creativeHtml = null;
        videoUrl = null;
        hasVideo = false;
    }

    public enum RenderType {
        MRAID(0x4),
        VIDEO(0x8),
        UNKNOWN(0);

        public final int code;

        RenderType(int code) {
            this.code = code;
        }

        /**
         * A linear scan over the three constants; an unmatched code yields UNKNOWN, and so does
         * code 0.
         */
        public static RenderType fromCode(int code) {
            for (RenderType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

}
