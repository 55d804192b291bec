/*
 * Adapts a GAM interstitial and derives its ad id. resolveValue returns a cached id when present;
 * otherwise it asks GamInterstitialConfig for a raw value and extracts the id with the current CID
 * regex. onAdLoaded overwrites the cache with the id AdInfo2 picks for the SDK pair.
 * releaseResources empties the cache so the next call resolves again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamInterstitialAd extends AdBase {

    public final AdInfo2 adData;
    public final GamInterstitialConfig adSource;
    public final AdViewDataHolder adHelper;
    public String cachedAdId;

    public GamInterstitialAd(Object ad, AdInfo2 adData, GamInterstitialConfig adSource) {
        this.setViewRef(new WeakReference<Object>(ad));
        this.adData = adData;
        this.adSource = adSource;
        // The view-data holder is built from the config with the INTERSTITIAL format and
        // GAM_INTERSTITIAL_JSON type.
        this.adHelper = new AdViewDataHolder(adSource, adData.getSdkOrigin(), AdFormat.INTERSTITIAL, AdObjectType.GAM_INTERSTITIAL_JSON);
    }

    @Override
    public String resolveValue(Object adObject) {
        // An empty cached id counts as missing, so resolution is retried.
        if (!TextUtils.isEmpty(cachedAdId)) {
            return cachedAdId;
        }

        String rawValue = adSource.resolveCid(adObject, getConfiguredAdSdk(), AdFormat.INTERSTITIAL);
        if (rawValue != null) {
            // A null raw value leaves the cache unchanged, so null is returned when nothing was
            // cached.
            cachedAdId = extractAdId(rawValue);
        }

        return cachedAdId;
    }

    public final String extractAdId(String rawValue) {
        // The regex is compiled on every call from the current CID config.
        Pattern pattern = Pattern.compile(adSource.getCurrentCid().getReg());
        Matcher matcher = pattern.matcher(rawValue);

        if (matcher.find() && matcher.group(0) != null) {
            String match = matcher.group(0);
            // Example: a match of "key=123" splits into ["key", "123"] and yields "123"; a match
            // with no "=" yields null.
            String[] parts = match.split("=");
            return parts.length > 1 ? parts[1] : null;
        }

        return null;
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return adHelper;
    }

    @Override
    public void onReset() {
    }

    @Override
    public String resolveJsonValue() {
        return adHelper != null ? adHelper.getData() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public String getNetworkName() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adData.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adData.getCreativeId();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adData.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObject) {

        if (adHelper != null && getViewRef() != null) {
            adHelper.setAdRef(getViewRef());
        }

        // Overwrites any id resolved earlier.
        this.cachedAdId = adData.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        cachedAdId = null;
        adData.clear();
    }
}
