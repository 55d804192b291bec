/*
 * Keeps a wrapper script fetched from the remote endpoint or read back from the cached
 * "wrapper.js" file. Before storing it, the script's "#{cfg}" placeholder is filled with a JSON
 * config. storeConfig and clearCallback both pass script text to injectConfig, which is the only
 * place wrapperScript is set. hasValidConfig and getWrapperScript report the result, and
 * isCacheFresh decides from the last update time whether the cache still counts as current.
 */
package p.haeg.mediation

import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class WrapperScriptCache : AbstractConfigService(
    CacheConfig(
        fileNameToCache = "wrapper.js",
        configEndPoint = RemoteScriptCall(
            AdPayload(false),
            Any::class.java,
            null
        ),
        lastCachingTimePrefKey = "sdk_w_last_update",
        existencePrefKey = "ge_sdk_w_exist"
    )
) {

    private var wrapperScript: String? = null
    private val enabled = AtomicBoolean(true)

    override fun isEnabled(): Boolean = enabled.get()

    /**
     * True only after injectConfig has stored a non-empty script.
     */
    override fun hasValidConfig() = !wrapperScript.isNullOrEmpty()

    override fun decodeRawData(rawData: String): String {
        return rawData
    }

    override fun isValidJson(decodedData: String): Boolean {
        return true
    }

    override fun disable() {
        enabled.set(false)
    }

    fun getWrapperScript(): String? = wrapperScript

    override fun getExpiryTime(): Long {
        return 0L
    }

    override fun isCacheFresh(): Boolean {
        val currentTime = System.currentTimeMillis()
        val lastSuccessfulUpdate = LocalStorage.getInstance().getLong("sdk_w_last_update", 0)
        // Falls back to 432000 * 1000 milliseconds when "w_delay_time" is absent.
        val delayTime = SdkHolder.sdkConfigHolder.getJsonObject("w_s").optLong("w_delay_time", 432000 * 1000)
        // True while the elapsed time is below the delay: last update 1000, now 5000 and delay
        // 10000 give 4000 < 10000, so fresh.
        val expired = currentTime - lastSuccessfulUpdate < delayTime
        return expired
    }

    fun injectConfig(wrapperJS: String) {
        // An empty script leaves any earlier wrapperScript in place.
        if (wrapperJS.isNotEmpty()) {
            val wrapperConf = SdkHolder.sdkConfigHolder.getJsonObject("w_s").optJSONObject("c") ?: JSONObject()

            wrapperConf.let {
                it.put("debug", false)
                it.put(
                    "autoMute",
                    (SdkManager.sdkConfiguration?.isAutoMuteEnabled() ?: false) && SdkHolder.blockListConfig.isApsEnabled()
                )
                val format = it.toString()
                // Only the first "#{cfg}" is replaced, case-insensitively, with the config JSON
                // text.
                wrapperScript = wrapperJS.replaceFirst("#{cfg}", format, true)
            }
        }
    }

    override fun clearCallback() {
        super.clearCallback()

        val wrapperJS: String = LocalStorage.getInstance().readFile("wrapper.js", "ge_sdk_w_exist")
        injectConfig(wrapperJS)
    }

    override fun onConfigCached() {}

    override fun storeConfig(decodedStreamInMemoryData: String?) {
        var wrapperJS = decodedStreamInMemoryData
        // With no new data, the cached file is used only if its existence flag is set; otherwise
        // nothing is stored.
        if (wrapperJS.isNullOrEmpty()) {
            if (LocalStorage.getInstance().getBoolean("ge_sdk_w_exist", false)) {
                wrapperJS = LocalStorage.getInstance().readFile("wrapper.js", "ge_sdk_w_exist")
            } else {
                return
            }
        }
        if (wrapperJS.isEmpty()) {
            return
        }
        injectConfig(wrapperJS)
    }

    override fun onConfigApplied() {}

}
