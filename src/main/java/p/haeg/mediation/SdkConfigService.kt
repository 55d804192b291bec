/*
 * Keeps the SDK config as a JSONObject and answers per-ad-SDK and per-mediation lookups from it.
 * The response carries URL-encoded JSON in its "json" field, which decodeRawData unpacks before
 * the base class caches and stores it. As a BlacklistSource it reports enabled until disable is
 * called.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class SdkConfigService : AbstractConfigService(
    CacheConfig(
        "sdk_c.json",
        SdkConfigRequest(AdPayload(false), Any::class.java, null),
        "sdk_c_last_update",
        "ge_sdk_c_exist"
    )
), BlacklistSource {
    private var configJson = JSONObject()
    /**
     * Starts true; disable sets it false, and no shown code sets it back.
     */
    private val fetching = AtomicBoolean(true)
    /**
     * Gives null when "adSdks" is missing or has no entry under the SDK's lower-case name; a
     * non-object "adSdks" value throws, which is logged and also gives null.
     */
    fun getAdSdkConfig(adSdk: AdSdk) = try {
        if (configJson.has("adSdks")) configJson.getJSONObject("adSdks")
            .optJSONObject(adSdk.lowerCaseName) else null
    } catch (error: JSONException) {
        SdkLogger.logException(error)
        null
    }

    override fun isEnabled(): Boolean = fetching.get()

    fun getMediationConfig(adSdk: AdSdk) = try {
        if (configJson.has("mediations")) configJson.getJSONObject("mediations")
            .optJSONObject(adSdk.lowerCaseName) else null
    } catch (error: JSONException) {
        SdkLogger.logException(error)
        null
    }

    override fun getExpiryTime(): Long = 0

    override fun decodeRawData(rawData: String): String {
        // For example {"json":"%7B%22a%22%3A1%7D"} decodes to {"a":1}; a missing or empty field
        // throws.
        val json = JSONObject(rawData).optString("json", "")
        if (json.length > 0) {
            val decodedData = URLDecoder.decode(json, "utf-8")
            LocalStorage.getInstance().putString(
                "sdk_last_version", "2.19.2"
            )
            return decodedData
        } else {
            throw Exception(
                "Can not decode SDKConfig, something is wrong with config [" + rawData +
                        "] or with key [json]"
            )
        }
    }

    override fun disable() = fetching.set(false)

    override fun storeConfig(decodedStreamInMemoryData: String?) {
        // Without fresh data, fall back to the cached config file if one was stored
        val allData = if (decodedStreamInMemoryData.isNullOrEmpty()) {
            // With no existence flag it returns and keeps the previous configJson.
            if (!LocalStorage.getInstance().getBoolean("ge_sdk_c_exist", false)) return
            LocalStorage.getInstance().readFile("sdk_c.json", "ge_sdk_c_exist")
        } else {
            decodedStreamInMemoryData
        }

        if (allData.isEmpty()) return

        try {
            configJson = JSONObject(allData)
        } catch (e: JSONException) {
            LocalStorage.getInstance()
                .remove("ge_sdk_c_exist")
            LocalStorage.getInstance()
                .remove("sdk_c_last_update")
            configJson = JSONObject()
            SdkLogger.logException(e)
        }
    }

    override fun getConfigJson(): JSONObject = configJson

    override fun hasValidConfig(): Boolean {
        // Needs more than 12 top-level keys; an empty object after a failed parse fails this
        // check.
        return configJson.length() > 12
    }

    override fun isValidJson(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun onConfigApplied() = Unit
    override fun onConfigCached() = Unit

    override fun isCacheFresh(): Boolean {
        val lastFetchTime =
            LocalStorage.getInstance().getLong("sdk_c_last_update", 0L)
        val delay =
            SdkHolder.sdkConfigHolder.getLong("delay_time", 259200000)
        // With no stored time the last update reads 0, so the elapsed time is the whole epoch
        // time, which exceeds the default delay and marks the cache stale.
        return System.currentTimeMillis() - lastFetchTime < delay
    }
}
