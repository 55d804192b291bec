/*
 * Finds a creative id and a tag for an interstitial ad object, using the config that
 * AdapterManager returns for UNITY and INTERSTITIAL. setAdRef starts an async chain. URLs are
 * extracted from the object graph and searched for the configured cid key, then the match is
 * stored in pendingData and the id parsed from it goes into cachedId. fetchTag runs synchronously
 * and caches its result. reset() clears pendingData and cachedId but not cachedTag, and clear()
 * only reloads the config.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Loads and caches Unity interstitial creative IDs and source tags.
public class UnityInterstitialLoader implements AdHolder<Object> {
    public final AdSdk adSdk;
    /**
     * volatile because it is written inside the async search callback and read through getData.
     */
    public volatile String pendingData = null;
    public UnityInterstitialConfig adapter;
    public volatile String cachedId;
    public String cachedTag = null;

    public UnityInterstitialLoader(AdSdk adSdk) {
        this.adSdk = adSdk;
        initAdapter();
    }

    // Extracts the raw creative/source tag reference from the Unity wrapper object.
    public String fetchTag(Object adObject) {
        // reset() and clear() leave cachedTag alone, so once it is non-empty it is returned for
        // every later object.
        if (!TextUtils.isEmpty(cachedTag)) return cachedTag;
        ReflectionResult<String> res = ObjectSearcher.findOneCached(
                AdObjectType.UNITY_INTERSTITIAL_TAG,
                adObject,
                adapter.getTagConfig().getKey(),
                false,
                adapter.getTagConfig().getMl(),
                adapter.getTagConfig().getActualMd(adSdk, AdFormat.INTERSTITIAL)
        );
        if (res == null) return null;
        String tag = res.getValue();
        // Removes the first match of the configured regex; with regex "^x:" the value "x:abc"
        // becomes "abc".
        cachedTag = tag.replaceFirst(adapter.getTagConfig().getReg(), "");
        return cachedTag;
    }

    // Returns the value after '=' in the first match of the configured pattern.
    public final String extractId(String wf) {
        if (wf == null) return null;
        // Compiled on each call from the current config, so a config reloaded by clear() takes
        // effect immediately.
        Pattern pattern = Pattern.compile(adapter.getCidConfig().getReg());
        Matcher matcher = pattern.matcher(wf);
        if (matcher.find() && matcher.group(0) != null) {
            // A match "cid=123" gives "123"; "cid=1=2" gives "1", since only the second piece is
            // taken; a match without '=' gives null.
            String[] sep = matcher.group(0).split("=");
            return sep.length > 1 ? sep[1] : null;
        }
        return null;
    }

    // Reloads the adapter configuration.
    @Override
    public void clear() {
        initAdapter();
    }

    // Starts async id/reference extraction from the Unity interstitial object graph.
    @Override
    public void setAdRef(WeakReference<Object> objectWeakReference) {
        // Starts only while nothing is stored, and a null search result leaves pendingData null,
        // so a later call searches again.
        if (pendingData == null) {
            UrlExtractor.extractUrlsAsync(
                    objectWeakReference.get(),
                    adapter.getUrlsConfig().getActualMd(adSdk, AdFormat.INTERSTITIAL),
                    (Set<String> urls) -> {
                        ObjectSearcher.findAsync(
                                AdObjectType.UNITY_INTERSTITIAL_CID,
                                urls,
                                adapter.getCidConfig().getKey(),
                                adapter.getCidConfig().getMl(),
                                adapter.getCidConfig().getActualMd(adSdk, AdFormat.INTERSTITIAL),
                                (ReflectionResult<String> reflectionResult) -> {
                                    this.pendingData = reflectionResult != null ? reflectionResult.getValue() : null;
                                    // The first non-null id is kept until reset(), while
                                    // pendingData is overwritten by every callback.
                                    if (this.cachedId == null) {
                                        this.cachedId = extractId(this.pendingData);
                                    }
                                }
                        );
                    }
            );
        }
    }

    @Override
    public Object getData() {
        return pendingData;
    }

    public String getCachedId() {
        return cachedId;
    }

    public void reset() {
        pendingData = null;
        cachedId = null;
    }

    public final void initAdapter() {
        // The cast assumes this config type for UNITY/INTERSTITIAL; every search reads this field,
        // so a reload changes later searches only.
        adapter = (UnityInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.INTERSTITIAL);
    }
}
