/*
 * Loads a JSON blacklist configuration through the AbstractConfigService cache, then exposes its
 * domain lists and feature settings. The cache uses file bl_ge.txt, timestamp key bl_last_update
 * and existence flag ge_bl_exist. storeConfig parses fresh decoded data, or the cached file, into
 * root and splits out clkDomains, domains and sdk_settings. Every getter reads only these
 * in-memory objects, so each returns its default until storeConfig has parsed valid JSON.
 * Base-class lifecycle hooks flip LocalStorage client flags and the isRunning and isReady atomics.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class BlacklistConfig : AbstractConfigService(
    CacheConfig(
        "bl_ge.txt",
        JsonCacheLoader( SdkSettings.settings.getClientKey(), AdPayload(false), Any::class.java, null ),
        "bl_last_update",
        "ge_bl_exist"
    )
), BlacklistSource {

    /**
     * root holds the whole parsed document; the next three are children taken from it and replaced
     * together on each successful parse.
     */
    private var root = JSONObject()
    private var domains = JSONObject()
    private var clkDomains = JSONObject()
    private var sdkSettings = JSONObject()
    /**
     * Exposed by getActiveFlag as the same instance, so callers see onConfigApplied clear it.
     */
    private val isRunning = AtomicBoolean(true)
    private val isReady = AtomicBoolean(true)

    override fun isReady() = isReady.get()

    /**
     * Default 7200000 ms, which is two hours; isCacheFresh reads the same key and default.
     */
    override fun getExpiryTime(): Long = SdkHolder.sdkConfigHolder.getLong("b_delay_time", 7200000L)

    override fun decodeRawData(rawData: String) = rawData

    override fun markNotReady() {
        isReady.set(false)
    }

    override fun storeConfig(decodedStreamInMemoryData: String?) {
        // A null input is treated like an empty string.
        var json = decodedStreamInMemoryData.orEmpty()

        // With no fresh data, the cached file is read only if an earlier run marked it as
        // existing.
        if (json.isEmpty()) {
            if (!LocalStorage.getInstance().getBoolean("ge_bl_exist", false)) return
            json = LocalStorage.getInstance().readFile("bl_ge.txt", "ge_bl_exist")
        }

        // If both sources are empty, the previously parsed objects stay in place.
        if (json.isEmpty()) return
        try {
            root = JSONObject(json)
            clkDomains = getOrCreateJsonObject(root, "clkDomains")
            domains = getOrCreateJsonObject(root, "domains")
            sdkSettings = getOrCreateJsonObject(root, "sdk_settings")

        } catch (e: Exception) {
            root = JSONObject()
            SdkLogger.logException(e)
        }
    }

    override fun getConfigJson() = root

    override fun hasValidConfig(): Boolean {
        // Valid when domains alone has entries, or when root and clkDomains both do; for example,
        // {"clkDomains":{"a":1}} passes, while {"x":1} fails.
        return (root.length() > 0 && clkDomains.length() > 0) || domains.length() > 0
    }

    override fun isValidJson(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun onConfigApplied() = synchronized(this) {
        isRunning.set(false)
    }

    /**
     * Reverses the client flags that onFailureStop sets.
     */
    override fun onConfigCached() {
        LocalStorage.getInstance().putBoolean("client_active", true)
        LocalStorage.getInstance().remove("client_last_key")
    }

    override fun onFailureStop() {
        super.onFailureStop()
        // Marks the cache as absent so that storeConfig no longer falls back to bl_ge.txt.
        LocalStorage.getInstance().putBoolean("ge_bl_exist", false)
        LocalStorage.getInstance().putBoolean("client_active", false)
        LocalStorage.getInstance().putString("client_last_key", SdkSettings.settings.getClientKey())
    }

    override fun isCacheFresh(): Boolean {
        val last = LocalStorage.getInstance()
            .getLong("bl_last_update", 0L)
        val cacheMs = SdkHolder.sdkConfigHolder
            .getLong("b_delay_time", 7200000L)
        // If bl_last_update was never written, last is 0, the difference is the full epoch time,
        // and the cache counts as stale.
        return (System.currentTimeMillis() - last) < cacheMs
    }

    fun isFcEnabled(): Boolean {
        // The feature getters all follow one pattern: they read sdk_settings.ff.<feature>.<field>,
        // and a missing level at any depth yields the default.
        return sdkSettings.optJSONObject("ff")?.optJSONObject("fc")
            ?.optBoolean("e", false)
            ?: false
    }

    fun getFcMaxTime(): Long {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("fc")
            ?.optLong("mt", 15L)
            ?: 15L
    }

    fun getUsableSdksFc(): List<AdSdk> {
        return try {
            val usableSdks = mutableListOf<AdSdk>()
            sdkSettings.optJSONObject("ff")?.optJSONObject("fc")?.optJSONArray("usan")?.also { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    // Each array entry must be an integer SDK code, which AdSdk.valueFrom maps to
                    // an AdSdk; a missing array gives an empty list.
                    val sdkCode = jsonArray.get(i) as Int
                    val adSdk = AdSdk.valueFrom(sdkCode)
                    usableSdks.add(adSdk)
                }
            }
            usableSdks.toList()
        } catch (e: JSONException) {
            SdkLogger.logException(e)
            emptyList()
        }
    }
    fun getUsableSdksFcr(): List<AdSdk> {
        return try {
            val usableSdks = mutableListOf<AdSdk>()
            sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")?.optJSONArray("usan")?.also { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    val sdkCode = jsonArray.get(i) as Int
                    val adSdk = AdSdk.valueFrom(sdkCode)
                    usableSdks.add(adSdk)
                }
            }
            usableSdks.toList()
        } catch (e: JSONException) {
            SdkLogger.logException(e)
            emptyList()
        }
    }

    fun getDomains() = domains

    internal fun getExtraSettings(): JSONObject? {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("x")
    }

    fun getClkDomains() = clkDomains
    internal fun getActiveFlag() = isRunning

    internal fun isAnalyticsEnabled(): Boolean {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("ana")
            ?.optBoolean("e", false)
            ?: false
    }

    fun getAnaMinCount(): Int {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("ana")
            ?.optInt("mna", 1000)
            ?: 1000
    }

    fun getAnaMaxOffset(): Int {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("ana")
            ?.optInt("mof", 7)
            ?: 7
    }

    fun isFcrEnabled(): Boolean {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")
            ?.optBoolean("e", false)
            ?: false
    }

    fun getFcrMaxTime(): Long {
        return sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")
            ?.optLong("mt", 20L)
            ?: 20L
    }

    fun isScEnabled() : Boolean =
        sdkSettings.optJSONObject("ff")?.optJSONObject("sc")
            ?.optBoolean("e", false)
            ?: false

    // Reads ff.sc.t (24 by default if missing)
    fun getScTimeout() : Int =
        sdkSettings.optJSONObject("ff")?.optJSONObject("sc")
            ?.optInt("t", 24)
            ?: 24
    // Reads ff.aps.e (false by default if missing)
    fun isApsEnabled(): Boolean =
        sdkSettings.optJSONObject("ff")?.optJSONObject("aps")
            ?.optBoolean("e", false)
            ?: false


    /**
     * Returns the child object if the key holds one; otherwise it returns a new empty object that
     * is not attached to jsonObj. A key holding a non-object value raises JSONException, which is
     * reported and logged.
     */
    internal fun getOrCreateJsonObject(jsonObj: JSONObject, jsonKey: String): JSONObject {
        synchronized(this) {
            try {
                if (jsonObj.has(jsonKey)) return jsonObj.getJSONObject(jsonKey)
            } catch (e: JSONException) {
                CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null)
                SdkLogger.logException(e)
            }
            return JSONObject()
        }
    }
}
