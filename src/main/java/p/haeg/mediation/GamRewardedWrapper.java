/*
 * Wraps a rewarded ad for AdSdk.GAM, resolving its creative id lazily through a
 * CidResolvingConfigBase and caching the result. resolveValue searches the ad for a raw cid string
 * and keeps the text after '=' in the first match of the current cid regex; a non-empty cached id
 * short-circuits later calls. onAdLoaded passes the wrapper's view reference to the
 * AdViewDataHolder, whose data backs resolveJsonValue, and clears the cache so the next
 * resolveValue recomputes. Unit id, placement and size come from AdInfo2.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

    public class GamRewardedWrapper extends AdBase {

        public final AdInfo2 adConfig;
        public final CidResolvingConfigBase adResolver;
        public final AdViewDataHolder adHelper;
        /**
         * Null or empty means unresolved, so an empty extracted value triggers a fresh lookup on
         * every call.
         */
        public String cachedAdId;

        public GamRewardedWrapper(Object adObject, AdInfo2 adConfig, CidResolvingConfigBase adResolver, AdFormat adFormat, AdObjectType adObject2) {
            setViewRef(new WeakReference<>(adObject));
            this.adConfig = adConfig;
            this.adResolver = adResolver;
            this.adHelper = new AdViewDataHolder(adResolver, adConfig.getSdkOrigin(), adFormat, adObject2);
        }

        @Override
        public String resolveValue(Object adObject) {
            if (!TextUtils.isEmpty(cachedAdId)) {
                return cachedAdId;
            }
            // The lookup always uses AdFormat.REWARDED with the configured SDK origin; a null
            // result leaves the cache as it was.
            String cid = adResolver.resolveCid(adObject, getConfiguredAdSdk(), AdFormat.REWARDED);
            if (cid != null) {
                cachedAdId = extractValue(cid);
            }
            return cachedAdId;
        }

        /**
         * Example: if the regex matches "cid=123", splitting on '=' gives ["cid","123"] and
         * returns "123"; a match without '=' gives one element and null. Only the first match
         * counts, and the pattern is compiled on each call.
         */
        public final String extractValue(String str) {
            Pattern pattern = Pattern.compile(adResolver.getCurrentCid().getReg());
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                if (matcher.group(0) != null) {
                    String[] sep = matcher.group(0).split("=");
                    return sep.length > 1 ? sep[1] : null;
                }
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
            return adConfig.getDefaultId();
        }

        @Override
        public String getPlacement() {
            return adConfig.getCreativeId();
        }

        @Override
        public AdSizes getAdFormatConfig() {
            return adConfig.getOrCreateSize(AdFormat.REWARDED);
        }

        @Override
        public AdSdk getConfiguredAdSdk() {
            return adConfig.getSdkOrigin();
        }


        @Override
        public void onAdLoaded(Object object) {
            // The holder reads from the wrapper's own weak view reference, not from the object
            // passed in.
            if (adHelper != null && getViewRef() != null) {
                adHelper.setAdRef(getViewRef());
            }
            // Clearing the cache makes the next resolveValue extract the id for the newly loaded
            // ad.
            cachedAdId = null;


        }

        /**
         * Also drops the cached id, so a later resolveValue starts a new lookup.
         */
        @Override
        public void releaseResources() {
            super.releaseResources();
            cachedAdId = null;
            adConfig.clear();
        }
    }
