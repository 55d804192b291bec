/*
 * Wraps an interstitial ad object, held only through a weak reference, and derives two identifiers
 * from it, cached in adId and jsonAdId. resolveValue gets a raw string from the config's
 * resolveCid and cuts the id out of it with the current regex. resolveJsonValue scans the wrapped
 * object for a JSON object and reads a configured key from it. onAdLoaded drops the JSON cache,
 * recomputes it, then replaces adId with the provider's pick. releaseResources clears both caches
 * and the provider.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdMobInterstitialWrapper extends AdBase {

    public final AdInfo2 adProvider;
    public final AdMobInterstitialConfig config;
    /**
     * Cached result of resolveValue; a non-empty value short-circuits later calls until onAdLoaded
     * replaces it or releaseResources nulls it.
     */
    public String adId;
    public String jsonAdId;


    public AdMobInterstitialWrapper(Object interstitialAd, AdInfo2 adProvider, AdMobInterstitialConfig config) {
        super();
        this.setViewRef(new WeakReference<>(interstitialAd));
        this.adProvider = adProvider;
        this.config = config;
        init();
    }

    public final void init() {
    }

    @Override
    public AdHolder getAdCallback() {
        return null;
    }

    @Override
    public void onReset() {

    }

    @Override
    public String resolveValue(Object instance) {
        if (!TextUtils.isEmpty(adId)) return adId;

        // Prefers the weakly held wrapped ad; the caller's instance is used only when that
        // reference is null or has been cleared.
        Object adInstance = getView() != null ? getView() : instance;
        String clipId = config.resolveCid(adInstance, getConfiguredAdSdk(), AdFormat.INTERSTITIAL);
        // A null raw string leaves adId as it was, so the method returns null or whatever
        // onAdLoaded stored earlier.
        if (clipId != null) {
            adId = parseAdId(clipId);
        }
        return adId;

    }

    public final String parseAdId(String adId) {
        int tryCount = 0;
        String finalValue = null;
        Pattern dataPattern = Pattern.compile(config.getCurrentCid().getReg());
        while (tryCount <= 10 && !dataPattern.matcher(adId).find()) {
            tryCount++;
        }

        // Group 0 is the whole match, and the part between the first and second '=' is returned.
        // For example, the match "id=123" yields "123", while "id=" splits to a single element and
        // yields null.
        Matcher matcher = dataPattern.matcher(adId);
        if (matcher.find()) {
            String reg = matcher.group(0);
            if (reg != null) {
                String[] split = reg.split("=");
                finalValue = split.length > 1 ? split[1] : null;
            }
        }
        return finalValue;
    }

    @Override
    public String resolveJsonValue() {
        // An empty cached string counts as not cached and triggers a fresh scan.
        if (!TextUtils.isEmpty(jsonAdId)) return jsonAdId;

        int maxEntries = config.getTagDetails().getMe();
        List<String> keys = config.getTagDetails().getKeys();
        int defaultMatchDepth = config.getTagDetails().getActualMd(adProvider.getSdkOrigin(), AdFormat.INTERSTITIAL);

        JSONObject jsonObject = JsonFieldScanner.findJsonObject(AdObjectType.ADMOB_INTERSTITIAL_JSON, getView(), maxEntries, keys, defaultMatchDepth);
        // Nothing is cached on a miss, so the next call scans again.
        if (jsonObject == null) return null;

        String valueKey = config.getTagDetails().getValue();
        // With a null fallback, a missing key yields null, which is cached as null and therefore
        // rescanned on the next call.
        String appOpenJson = jsonObject.optString(valueKey, null);

        jsonAdId = appOpenJson;
        return jsonAdId;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    public String getNetworkName() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adProvider.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adProvider.getCreativeId();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adProvider.getOrCreateSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adProvider.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object instance) {
        // The cache is nulled first so that the following resolveJsonValue call rescans the newly
        // loaded ad instead of returning the old value.
        jsonAdId = null;
        // trigger re-calc json
        resolveJsonValue();
        // adId is replaced directly, bypassing the regex path in resolveValue.
        adId = adProvider.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        adId = null;
        jsonAdId = null;
        adProvider.clear();
    }


}
