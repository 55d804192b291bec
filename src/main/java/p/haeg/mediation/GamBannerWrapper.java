/*
 * Adapts a GAM banner to the AbstractAdSpec contract, with an AdViewDataHolder supplying the JSON
 * data. The creative id is cached in cachedId: onAdLoaded seeds it from the config's pickIdForSdk.
 * resolveValue falls back to the parser's resolveCid and the regex in extractId only while the
 * cache is empty. releaseResources resets the cache, so a later resolveValue resolves the id
 * again.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamBannerWrapper extends AbstractAdSpec {

    public final AdViewDataHolder gamWrapper;

    public final WeakReference<Object> adRef;

    public final AdInfo2 adConfig;

    public String cachedId;

    public final CidResolvingConfigBase adParser;

    public GamBannerWrapper(Object ad, AdInfo2 adConfig, CidResolvingConfigBase adParser) {
        this.adRef = new WeakReference<>(ad);
        this.adConfig = adConfig;
        this.adParser = adParser;
        this.gamWrapper = new AdViewDataHolder(adParser, adConfig.getSdkOrigin(), AdFormat.BANNER, AdObjectType.GAM_BANNER_JSON);
    }

    @Override
    public String resolveValue(Object ad) {
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        // A null result leaves cachedId unchanged, so the method then returns null or an empty
        // string.
        String resolvedCid = adParser.resolveCid(ad, getConfiguredAdSdk(), AdFormat.BANNER);
        if (resolvedCid != null) {
            cachedId = extractId(resolvedCid);
        }
        return cachedId;
    }

    /**
     * Takes the first match of the current cid's pattern and returns the text after its first
     * equals sign. A match "cid=123" splits into ["cid","123"] and gives "123", while "cid="
     * splits into ["cid"] and gives null. Only the second piece is kept, so "a=b=c" gives "b".
     */
    public final String extractId(String rawId) {
        Pattern pattern = Pattern.compile(adParser.getCurrentCid().getReg());
        Matcher matcher = pattern.matcher(rawId);
        if (matcher.find() && matcher.group(0) != null) {
            String[] sep = matcher.group(0).split("=");
            return sep.length > 1 ? sep[1] : null;
        }
        return null;
    }

    @Override
    public AdHolder<?> getAdCallback() {
        return gamWrapper;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public String resolveJsonValue() {
        return gamWrapper == null ? null : gamWrapper.getData();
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
        return adConfig.getDefaultId();
    }

    @Override
    public String getPlacement() {
        return adConfig.getCreativeId();
    }

    @Override
    public ViewGroup getContainer() {
        return adConfig.getAdObjectRef() instanceof ViewGroup ? (ViewGroup) adConfig.getAdObjectRef() : null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public AdSizes getAdFormatConfig() {
        return adConfig.getOrCreateSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getConfiguredAdSdk() {
        return adConfig.getSdkOrigin();
    }

    @Override
    public void onAdLoaded(Object o) {
        if (gamWrapper != null) {
            gamWrapper.setAdRef(adRef);
        }
        // Runs after the holder receives the reference and overwrites any earlier cachedId.
        cachedId = adConfig.pickIdForSdk(getConfiguredAdSdk(), getAdSdk());
    }

    @Override
    public void releaseResources() {
        // The listener is removed and the reference cleared only when the ad is a ViewGroup.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        cachedId = null;
        adConfig.clear();
    }
}
