/*
 * Extracts and caches two strings for a banner using the UNITY banner config. The first is a tag
 * found in the ad object, with the config's regex match stripped. The second is a cid found among
 * URLs pulled from the banner, narrowed to the text after '='. Both searches go through
 * ObjectSearcher.findOneCached with keys and depths from UnityBannerConfig. Cached values
 * short-circuit later calls; reset() nulls only the cid pair, and nothing in this class clears the
 * tag. clear() loads the current config from AdapterManager instead of dropping cached values.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

    public class UnityBannerIdResolver implements AdHolder<Object> {

        public final AdSdk adSdk;
        public String cid = null;
        public String parsedCid = null;
        public String tag = null;

        public UnityBannerConfig config;

        public UnityBannerIdResolver(UnityBannerConfig config, AdSdk adSdk) {
            this.config = config;
            this.adSdk = adSdk;
        }

        public String resolveTag(Object ref) {
            // An empty tag counts as unresolved, so the search repeats.
            if (!TextUtils.isEmpty(this.tag)) {
                return this.tag;
            }

            ReflectionResult<String> tagResult = ObjectSearcher.findOneCached(
                    AdObjectType.UNITY_BANNER_TAG,
                    ref,
                    this.config.getTagConfig().getKey(),
                    false,
                    this.config.getTagConfig().getMl(),
                    this.config.getTagConfig().getActualMd(adSdk, AdFormat.BANNER)
            );
            if (tagResult == null) {
                return null;
            }
            String rawTag = tagResult.getValue();
            // replaceFirst removes only the first regex match; e.g. if the regex matched "ab" in
            // "ab12", the tag becomes "12".
            this.tag = rawTag.replaceFirst(this.config.getTagConfig().getReg(), "");
            return this.tag;
        }

        /**
         * Example: a first match "cid=42" splits into ["cid","42"] and gives "42", while a match
         * without '=' gives null. A null input, as left by a failed cid search, returns null.
         */
        public final String extractValue(String input) {
            if (input == null) {
                return null;
            }
            Pattern pattern = Pattern.compile(this.config.getCidConfig().getReg());
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()) {
                if (matcher.group(0) != null) {
                    String[] sep = matcher.group(0).split("=");
                    return sep.length > 1 ? sep[1] : null;
                }
            }
            return null;
        }

        @Override
        public Object getData() {
            return null;
        }

        @Override
        public void clear() {
            // Only the config is refreshed; cid, parsedCid and tag keep their values.
            refreshConfig();
        }

        @Override
        public void setAdRef(WeakReference<Object> bannerWeakReference) {
            // The raw cid is searched for only while it is null, so a failed search is retried on
            // the next setAdRef.
            if (this.cid == null) {
                // The search runs over URLs extracted from the banner to the configured depth, not
                // over the banner object itself.
                ReflectionResult<String> cidResult = ObjectSearcher.findOneCached(
                        AdObjectType.UNITY_BANNER_CID,
                        UrlExtractor.extractUrlsWithDepth(bannerWeakReference.get(), this.config.getUrlsConfig().getActualMd(adSdk, AdFormat.BANNER)),
                        this.config.getCidConfig().getKey(),
                        false,
                        this.config.getCidConfig().getMl(),
                        this.config.getCidConfig().getActualMd(adSdk, AdFormat.BANNER)
                );
                this.cid = (cidResult != null) ? cidResult.getValue() : null;
            }

            // Parsing repeats on each call while parsedCid is null, e.g. when the cid is still
            // missing or the regex did not match.
            if (this.parsedCid == null) {
                this.parsedCid = extractValue(this.cid);
            }
        }

        public String getParsedCid() {
            return this.parsedCid;
        }

        public void reset() {
            this.cid = null;
            this.parsedCid = null;
        }

        public final void refreshConfig() {
            // The cast assumes the Unity banner entry is an UnityBannerConfig.
            this.config = (UnityBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.BANNER);
        }
    }
