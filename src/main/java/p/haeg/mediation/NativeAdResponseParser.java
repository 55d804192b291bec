/*
 * Extracts two things from a native ad: its JSON payload and a single parameter value. setAdRef
 * scans the referenced object once for a JSON object, using the data config of the shared native
 * config, and records whether it has video.vast_xml. resolveValue gets an id string from the
 * native config's resolveCid, first unwrapping a MaxAd to the native ad it contains. From that
 * string it keeps the value after "=" in the first regex match. Both results are cached until
 * reset, while clear only re-fetches the shared config.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.mediation.MaxAd;
import com.google.android.gms.bds.nativead.NativeAd;
import com.google.android.gms.bds.nativead.NativeCustomFormatAd;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdResponseParser implements AdHolder<Object> {
    public final NativeAdReflectionIds objectTypes;
    public AdMobNativeConfig nativeManager;
    public boolean hasVast;
    public final AdSdk sdk;
    public final AdFormat format;

    public JSONObject json;
    public String extractedValue;

    public NativeAdResponseParser(AdSdk sdk, AdFormat format, NativeAdReflectionIds objectTypes) {
        this.sdk = sdk;
        this.format = format;
        initManager();
        this.objectTypes = objectTypes;
    }

    /**
     * A plain native ad is tried before a custom-format ad. The original ad is returned when no
     * reflection id is set or the nested search finds nothing.
     */
    public final Object unwrapNativeAd(Object ad, boolean hasNativeAd, boolean hasCustomNativeAd) {
        if (hasNativeAd && objectTypes.getObjectReflectionId() != null) {
            NativeAd nativeAd = DeepSearch.findCached(objectTypes.getObjectReflectionId(), NativeAd.class, ad, nativeManager.nativeMd);
            return nativeAd != null ? nativeAd : ad;
        } else if (hasCustomNativeAd && objectTypes.getCustomObjectReflectionId() != null) {
            NativeCustomFormatAd nativeCustomFormatAd = DeepSearch.findCached(objectTypes.getCustomObjectReflectionId(), NativeCustomFormatAd.class, ad, nativeManager.nativeMd);
            return nativeCustomFormatAd != null ? nativeCustomFormatAd : ad;
        } else {
            return ad;
        }
    }

    /**
     * Uses the regex from the current cid config. The first match is split on "=" and its second
     * piece is returned, so a match "cid=12345" gives "12345" and "a=b=c" gives "b". A match
     * without "=", or no match, gives null.
     */
    public final String extractParam(String url) {
        String regex = nativeManager.getCurrentCid().getReg();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);


        if (matcher.find()) {
            String matchedString = matcher.group(0);
            if (matchedString != null) {
                var res = matchedString.split("=");
                return res.length > 1 ? res[1] : null;
            }
        }
        return null;
    }


    @Override
    public void clear() {
        initManager();
    }

    /**
     * A null result from resolveCid leaves extractedValue unchanged.
     */
    public final void loadExtractedValue(Object ad) {
        var resultString = nativeManager.resolveCid(ad, sdk, AdFormat.NATIVE);
        if (resultString != null) {
            extractedValue = extractParam(resultString);
        }
    }

    @Override
    public void setAdRef(WeakReference<Object> ref) {
        // Searched only once; json stays set until reset clears it.
        if (json != null) return;
        json = JsonFieldScanner.findJsonObject(objectTypes.getJsonReflectionId(), ref.get(), nativeManager.dataConfig.getMe(), nativeManager.dataConfig.getKeys(), nativeManager.dataConfig.getActualMd(sdk, format));
        if (json == null) return;
        try {
            // If "video" is not an object, the exception is logged and hasVast keeps its previous
            // value. reset does not clear hasVast either.
            hasVast = json.has("video") && json.getJSONObject("video").has("vast_xml");
        } catch (JSONException e) {
            SdkLogger.logException(e);
        }

    }

    public String resolveValue(Object ad) {
        // A cached value is returned at once. Otherwise derivation is attempted, and the result
        // may still be null.
        if (!TextUtils.isEmpty(extractedValue)) {
            return extractedValue;
        }

        boolean hasNativeAd = AppUtils.classExists("com.google.android.gms.bds.nativead.NativeAd");
        boolean hasCustomNativeAd = AppUtils.classExists("com.google.android.gms.bds.nativead.NativeCustomFormatAd");

        // The classExists checks run first, so the instanceof tests are reached only when those
        // classes can be loaded. Native and custom-format ads are used as they are, while a MaxAd
        // is unwrapped first. Any other object leaves extractedValue unchanged.
        if ((hasNativeAd || hasCustomNativeAd) && (ad instanceof NativeAd || ad instanceof NativeCustomFormatAd)) {
            loadExtractedValue(ad);
        } else if (AppUtils.classExists("com.lanlevio.mediation.MaxAd") && ad instanceof MaxAd) {
            ad = unwrapNativeAd(ad, hasNativeAd, hasCustomNativeAd);
            loadExtractedValue(ad);
        }


        return extractedValue;
    }

    @Override
    public Object getData() {
        return json;
    }

    public boolean hasVast() {
        return hasVast;
    }

    public void reset() {
        json = null;
        extractedValue = null;
    }

    public final void initManager() {
        nativeManager = (AdMobNativeConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.NATIVE);
    }
}
