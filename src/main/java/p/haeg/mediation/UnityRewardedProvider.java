/*
 * Extracts identifiers from a Unity rewarded ad, using the rewarded config from AdapterManager. A
 * tag is found by ObjectSearcher and trimmed with a regex. A cid is searched asynchronously among
 * URLs pulled from the ad, and a rewarded id is parsed from it. All three are cached in fields.
 * clear only reloads the config, while reset empties the cid and the rewarded id.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityRewardedProvider implements AdHolder<Object> {

    public final AdSdk sdk;
    public UnityRewardedConfig adapterConfig;
    public String cachedTag = null;
    /**
     * Written from the search callback; volatile makes the new value visible to readers on other
     * threads.
     */
    public volatile String cachedCid = null;
    public volatile String rewardedId;

    public UnityRewardedProvider(AdSdk unity) {
        this.sdk = unity;
        initAdapter();
    }

    /**
     * An empty or null cached tag triggers a new search, and a failed search returns null without
     * caching, so the next call searches again.
     */
    public String fetchTag(Object ad) {
        if (!TextUtils.isEmpty(cachedTag)) {
            return cachedTag;
        }
        ReflectionResult<String> placementId = ObjectSearcher.findOneCached(AdObjectType.UNITY_REWARDED_TAG, ad,
                adapterConfig.getTagConfig().getKey(), false, adapterConfig.getTagConfig().getMl(),
                adapterConfig.getTagConfig().getActualMd(sdk, AdFormat.REWARDED));
        if (placementId == null) return null;
        // Only the first match of the configured regex is removed from the found value.
        cachedTag = placementId.getValue().replaceFirst(adapterConfig.getTagConfig().getReg(), "");
        return cachedTag;
    }

    /**
     * Uses the first regex match and returns the text after its first "=": a match "rid=abc" gives
     * "abc", "a=b=c" gives "b", and a match with no "=" gives null.
     */
    public final String extractValue(String cachedCid) {
        if (cachedCid == null) return null;
        Pattern r = Pattern.compile(adapterConfig.getCidConfig().getReg());
        Matcher m = r.matcher(cachedCid);
        if (m.find()) {
            String group = m.group(0);
            if (group != null) {
                String[] split = group.split("=");
                return split.length > 1 ? split[1] : null;
            }
        }
        return null;
    }


    @Override
    public void clear() {
        initAdapter();
    }

    @Override
    public void setAdRef(WeakReference<Object> weakReference) {
        // A search starts only while no cid is cached, so each call before the first result
        // arrives can start another search.
        if (cachedCid == null) {
            UrlExtractor.extractUrlsAsync(weakReference.get(),
                    adapterConfig.getUrlsConfig().getActualMd(sdk, AdFormat.REWARDED), (urls) ->
                            ObjectSearcher.findAsync(
                                    AdObjectType.UNITY_REWARDED_CID,
                                    urls,
                                    adapterConfig.getCidConfig().getKey(),
                                    adapterConfig.getCidConfig().getMl(),
                                    adapterConfig.getCidConfig().getActualMd(sdk, AdFormat.REWARDED),
                                    (data) -> {
                                        // A failed search stores null, and rewardedId is set only
                                        // if still empty, so the first extracted id is kept until
                                        // reset.
                                        String cid = (data != null) ? data.getValue() : null;
                                        cachedCid = cid;
                                        if (rewardedId == null) {
                                            rewardedId = extractValue(cid);
                                        }
                                    }
                            )
            );
        }
        // extractValue(null) returns null; the search callback also fills rewardedId once it has
        // set cachedCid.
        if (rewardedId == null) {
            rewardedId = extractValue(cachedCid);
        }
    }

    @Override
    public Object getData() {
        return cachedCid;
    }

    public String getRewardedId() {
        return rewardedId;
    }

    public void reset() {
        cachedCid = null;
        rewardedId = null;
    }

    /**
     * The cast fails if the manager holds a different config type for Unity rewarded.
     */
    public final void initAdapter() {
        this.adapterConfig = (UnityRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED);
    }

}
