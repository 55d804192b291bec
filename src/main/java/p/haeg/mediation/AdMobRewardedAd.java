/*
 * Wraps a rewarded ad and reads two values from it on demand, caching each. resolveValue asks the
 * config for a raw cid string and keeps the part after '=' in the first regex match.
 * resolveJsonValue finds a JSON object under the view and reads one configured field from it.
 * onAdLoaded clears both caches and fills the JSON value again, and releaseResources clears both
 * caches and the ad data. Unit id, placement and size all come from adData.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdMobRewardedAd extends AdBase {

    public final CidResolvingConfigBase config;
    public final AdInfo2 adData;

    public String cachedValue;
    public String cachedJsonValue;

    public AdObjectType key;

    public AdMobRewardedAd(Object ad, AdInfo2 adData, CidResolvingConfigBase config, AdObjectType key) {
        setViewRef(new WeakReference<>(ad));
        this.adData = adData;
        this.config = config;
        this.key = key;
    }


    @Override
    public String resolveValue(Object ad) {
        // An empty string counts as not cached, so a cid that resolved to empty or null is looked
        // up again on every call.
        if (!TextUtils.isEmpty(cachedValue)) {
            return cachedValue;
        }

        String extractedCid = config.resolveCid(ad, getConfiguredAdSdk(), AdFormat.REWARDED);
        if (extractedCid != null) {
            cachedValue = extractMatch(extractedCid);
        }

        return cachedValue;
    }

    /**
     * The pattern is compiled on each call. Example: if the match is "cid=abc", splitting on '='
     * gives ["cid","abc"] and "abc" is returned. A match without '=' returns null, and "a=b=c"
     * returns "b".
     */
    public final String extractMatch(String input) {
        Pattern regex = Pattern.compile(config.getCurrentCid().getReg());
        Matcher matcher = regex.matcher(input);
        if (matcher.find() && matcher.group(0) != null) {
            String[] sep = matcher.group(0).split("=");
            return sep.length > 1 ? sep[1] : null;
        }
        return null;
    }

    @Override
    public AdHolder getAdCallback() {
        return null;
    }


    @Override
    public void onReset() {
    }

    @Override
    public String resolveJsonValue() {
        if (!TextUtils.isEmpty(cachedJsonValue)) {
            return cachedJsonValue;
        }
        JSONObject field = JsonFieldScanner.findJsonObject(key, getView(), config.getTagDetails().getMe(),
                config.getTagDetails().getKeys(),
                config.getTagDetails().getActualMd(adData.getSdkOrigin(), AdFormat.REWARDED));
        if (field == null) {
            return null;
        }

        // An empty field value is stored but not treated as cached, since the check at the top
        // treats empty as missing.
        this.cachedJsonValue = field.optString(config.getTagDetails().getValue(), null);
        return cachedJsonValue;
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
        return adData.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adData.getCreativeId();
    }

    @Override
    public AdSizes getAdFormatConfig() {
        return this.adData.getOrCreateSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adData.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Both caches are cleared first so values read from a previous ad are never returned for
        // the new one.
        this.cachedValue = null;
        this.cachedJsonValue = null;
        resolveJsonValue();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        this.cachedValue = null;
        this.cachedJsonValue = null;
        this.adData.clear();
    }
}
