/*
 * Holds creative metadata pulled from an ad object. The first setAdRef call uses the JSON search
 * settings in InMobiFormatConfig to find a JSON object inside the referenced ad. It then caches
 * that object together with its pubContent, impressionId and a creative id. The creative id
 * prefers a macro value nested under metaInfo.omsdkInfo.macros and otherwise keeps the top-level
 * creativeId string. Once metaInfo is set, later setAdRef calls do nothing until clearMetadata
 * nulls the cached fields; clear() leaves them untouched.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

    public class CreativeMetaHelper implements AdHolder<Object> {
        public final AdObjectType requestType;
        public final InMobiFormatConfig adConfig;
        public final AdSdk adSdk;
        public final AdFormat adFormat;
        public JSONObject metaInfo;
        public String impressionId;
        public String creativeId;
        public String pubContent;

        public CreativeMetaHelper(InMobiFormatConfig adConfig, AdSdk adSdk, AdFormat adFormat, AdObjectType requestType) {
            this.adConfig = adConfig;
            this.adSdk = adSdk;
            this.adFormat = adFormat;
            this.requestType = requestType;
        }

        @Override
        public Object getData() {
            return metaInfo;
        }

        @Override
        public void clear() {

        }

        @Override
        public void setAdRef(WeakReference<Object> bannerRef) {
            // The lookup runs only while nothing is cached, so the first successful search wins.
            if (metaInfo == null) {
                // Without a config or its JSON settings there is nothing to search with, so every
                // field stays null and a later call can try again.
                if (adConfig == null || adConfig.getJsonConfig() == null) {
                    return;
                }
                metaInfo = JsonFieldScanner.findJsonObject(requestType, bannerRef.get(),
                        adConfig.getJsonConfig().getMe() ,
                        adConfig.getJsonConfig().getKeys(),
                        adConfig.getJsonConfig().getActualMd(adSdk, adFormat));
                // A failed search also leaves metaInfo null, so the next setAdRef retries.
                if (metaInfo == null) {
                    return;
                }
                pubContent = metaInfo.optString("pubContent");
                // optString yields an empty string rather than null for a missing key, so a
                // missing top-level creativeId becomes "" unless a macro overrides it.
                parseMetaInfo(metaInfo.optJSONObject("metaInfo"), metaInfo.optString("creativeId"));
                impressionId = metaInfo.optString("impressionId");
            }
        }

        /**
         * The passed id is stored first, so every early return keeps it, and only a non-empty
         * macro replaces it. Example: macros {"#CREATIVE_ID":"", "$CREATIVE_ID":"abc"} give "abc";
         * with both empty, the passed id stays.
         */
        public final void parseMetaInfo(JSONObject metaInfo, String creativeId) {
            this.creativeId = creativeId;
            if (metaInfo == null) {
                return;
            }
            JSONObject omsdkInfo = metaInfo.optJSONObject("omsdkInfo");
            if (omsdkInfo == null) {
                return;
            }
            JSONObject macros = omsdkInfo.optJSONObject("macros");
            if (macros == null) {
                return;
            }
            String creativeIdFromMacro = macros.optString("#CREATIVE_ID");
            // TextUtils.isEmpty treats null and "" alike, so the '#' key is tried before the '$'
            // key.
            if (TextUtils.isEmpty(creativeIdFromMacro)) {
                creativeIdFromMacro = macros.optString("$CREATIVE_ID");
                if (TextUtils.isEmpty(creativeIdFromMacro)) {
                    return;
                }
            }
            this.creativeId = creativeIdFromMacro;
        }

        public String getCreativeId() {
            return creativeId;
        }

        public String getImpressionId() {
            return impressionId;
        }

        public String getPubContent() {
            return pubContent;
        }

        public void clearMetadata() {
            this.metaInfo = null;
            this.impressionId = null;
            this.creativeId = null;
            this.pubContent = null;
        }
    }
