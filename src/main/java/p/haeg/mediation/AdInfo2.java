/*
 * Holds what is known about one loaded ad. The origin SDK, format, default id and price are fixed
 * at construction, and the ad object is held weakly. Other fields are filled in later through
 * setters: bundle, extras, size, SDK, ad unit id, mediation and creative ids, and a strong ad
 * object. Size comes either from setSize or from extras that carry both width and height.
 * resolveAdId picks an id by precedence from bundle, mediation id and default id. clear() drops
 * the mutable references.
 */
package p.haeg.mediation;

import android.os.Bundle;
import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

// Mutable ad descriptor that carries SDK metadata, bundle, IDs, and extracted fields.
public class AdInfo2 {

    public final AdFormat format;
    /**
     * Weak so the descriptor does not keep the ad reachable; adObject is a separate strong
     * reference set through setAdObject.
     */
    public final WeakReference<Object> adRef;
    public final AdSdk originSdk;
    public Map<String, Object> extras;
    public Bundle bundle;
    public AdSizes size;
    /**
     * Starts as NONE and setSdk never stores null; it is separate from originSdk, which is fixed
     * at construction.
     */
    public AdSdk sdk = AdSdk.NONE;
    public final String defaultId;
    public String adUnitId;
    public Object adObject;
    public String mediationId;
    public String creativeId;
    public final Double price;

    public AdInfo2(AdSdk sdk, Object adObject, AdFormat format) {
        this(sdk, adObject, format, null, null, null);
    }

    public AdInfo2(AdSdk sdk, Object adObject, AdFormat format, String defaultId) {
        this(sdk, adObject, format, defaultId, null, null);
    }

    public AdInfo2(AdSdk adSdk, Object adObject, AdFormat format, String defaultId, String adUnitId, Double price) {
        this.originSdk = adSdk;
        this.adRef = new WeakReference<>(adObject);
        this.format = format;
        // Stored as an empty string rather than null, so resolveAdId's last fallback is never
        // null.
        this.defaultId = defaultId != null ? defaultId : "";
        this.adUnitId = adUnitId;
        this.price = price;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setSdk(AdSdk sdk) {
        this.sdk = sdk != null ? sdk : AdSdk.NONE;
    }

    public void setAdObject(Object adWrapper) {
        this.adObject = adWrapper;
    }

    public void setExtras(Map<String, Object> extras, AdFormat format) {
        this.extras = extras;
        // A size is derived only when both keys are present, otherwise any earlier size is kept;
        // for example extras {width=320, height=50} gives AdSizes(format, 320, 50).
        if (this.extras != null && this.extras.containsKey("width") && this.extras.containsKey("height")) {
            size = new AdSizes(format, this.extras.get("width"), this.extras.get("height"));
        }
    }

    public void setSize(AdSizes size) {
        this.size = size;
    }

    /**
     * Returns a new default AdSizes without storing it, so each call while size is null creates
     * another object.
     */
    public AdSizes getOrCreateSize(AdFormat format) {
        if (size == null) {
            return new AdSizes(format);
        }
        return size;
    }

    public String pickIdForSdk(AdSdk sdk, AdSdk sdkToUse) {
        // Returns adUnitId only when both arguments are the same enum constant, otherwise null.
        return sdk == sdkToUse ? adUnitId : null;
    }

    public AdSdk getSdk() {
        return sdk;
    }

    public void setMediationId(String mediationId) {
        this.mediationId = mediationId;
    }

    public String getMediationId() {
        return mediationId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getDefaultId() {
        return defaultId;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public Object getAdObject() {
        return adObject;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Object getAdObjectRef() {
        return adRef.get();
    }

    public AdFormat getFormat() {
        return format;
    }

    public AdSdk getSdkOrigin() {
        return originSdk;
    }

    public boolean hasCreativeId() {
        return !TextUtils.isEmpty(creativeId);
    }

    /**
     * Precedence is bundle value for the key, then a non-empty mediationId, then defaultId, and a
     * null key is looked up as "". The bundle value is cast to String, so a non-String entry
     * throws ClassCastException. Example: no bundle, mediationId "" and defaultId "x" give "x".
     */
    public String resolveAdId(String bundleKey) {
        String key = bundleKey != null ? bundleKey : "";
        Bundle info = getBundle();
        String value = info != null ? (String) info.get(key) : null;
        if (value != null) return value;
        return !TextUtils.isEmpty(getMediationId()) ? getMediationId() : getDefaultId();
    }

    /**
     * format, originSdk, defaultId, price, sdk and size keep their values. extras is emptied in
     * place, which also empties the map the caller passed to setExtras, since that reference was
     * stored directly.
     */
    public void clear() {
        if (adRef != null) {
            adRef.clear();
        }
        bundle = null;
        adObject = null;
        adUnitId = null;
        if (extras != null) {
            extras.clear();
        }
        bundle = null;
        mediationId = null;
        creativeId = null;
    }
}
