/*
 * Extends a MyTarget format config with two ExoPlayer sections, parsed from its config JSON with
 * Gson after the base config loads.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails

import org.json.JSONObject

open class ExoPlayerConfig(obj: JSONObject, adFormat: String) : MyTargetFormatConfig(obj, adFormat) {

    /**
     * Both lateinit fields are set only by loadConfig, and reading them earlier throws
     * UninitializedPropertyAccessException. A missing "ex_obj" or "ex_dpc" key, or no config JSON,
     * yields a default-constructed object rather than leaving the field unset.
     */
    lateinit var exoplayer: RefGenericConfigAdNetworksDetails
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails

    override fun loadConfig() {
        super.loadConfig()
        parseDynamicPollerConfig()
        parseExoplayerConfig()
    }

    fun parseExoplayerConfig() {
        exoplayer = this.configJson?.optJSONObject("ex_obj")?.let { jsonObject ->
            gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: run {
            RefGenericConfigAdNetworksDetails()
        }
    }

    fun parseDynamicPollerConfig() {
        exoplayerDynamicPoller = this.configJson?.optJSONObject("ex_dpc")?.let { jsonObject ->
            gson.fromJson(jsonObject.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: run {
            RefDynamicPollerConfigAdNetworksDetails()
        }
    }
}
