/*
 * Reads one ad format's section of a JSON config into typed details. The constructor selects the
 * object under the adFormat key, and the init block then runs every parser, each turning one
 * sub-object into its type with Gson. When their key is missing, web view and prebid details keep
 * default instances, while dialog, event and ad object details stay null. The prebid details are
 * exposed through dataProvider, and player config lookups go through the parent parser.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Parses the web view, dialog, event, ad object and prebid configurations
 * of one ad format from JSON.
 *
 * @param obj JSON object containing the ad configuration
 * @param adFormat The ad format identifier for the configuration
 */
open class AdDetailsConfig(obj: JSONObject?, adFormat: String) :
    PlayerConfigParser(obj, adFormat), PlayerConfigProvider {


    var dialogDetails: RefGenericConfigAdNetworksDetails? = null
    var eventDetails: RefGenericConfigAdNetworksDetails? = null
    var adDetails: RefGenericConfigAdNetworksDetails? = null

    private val gson = GsonBuilder().create()
    /**
     * This is an empty object when obj is null or has no adFormat key, so the parsers find no
     * keys. It is null when the value under adFormat is not a JSON object, so every ?. call skips
     * parsing.
     */
    private var configJson: JSONObject? = obj?.takeIf { it.has(adFormat) }?.optJSONObject(adFormat) ?: JSONObject()

    var webViewDetails: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    var prebidConfig: PrebidConfigDetails = PrebidConfigDetails()

    /**
     * This must stay below gson, configJson and the defaults above, because Kotlin runs
     * initializers in declaration order. An earlier init would see unset fields, and its parsed
     * webViewDetails and prebidConfig would be overwritten by the defaults.
     */
    init {
        parseAll()
    }


    /**
     * Returns whatever prebidConfig holds at call time, either the parsed value or the default.
     */
    override val dataProvider: PrebidConfigDetails
        get() = prebidConfig


    /**
     * Read from this format's "player" section; a default config when it has none.
     */
    override fun getPlayerConfig(
        adDataType: ResponseType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return getPlayerConfigFor(adDataType, playerConfigOwner)
    }

    private fun parseWebViewDetails() {
        configJson?.optJSONObject("wv")?.let { ahbObject ->
            webViewDetails =
                gson.fromJson(ahbObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseDialogDetails() {
        configJson?.optJSONObject("a_dialog")?.let { dialogObject ->
            dialogDetails =
                gson.fromJson(dialogObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

     fun parseEventDetails() {
        configJson?.optJSONObject("event")?.let { eventObject ->
            eventDetails =
                gson.fromJson(eventObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseAdDetails() {
        configJson?.optJSONObject("ad_obj")?.let { adObject ->
            adDetails =
                gson.fromJson(adObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseAll() {
        parseWebViewDetails()
        parseDialogDetails()
        parseEventDetails()
        parseAdDetails()
        parsePrebidConfig()
    }

    private fun parsePrebidConfig() {
        configJson?.optJSONObject("prebid_cfg")?.let { prebidConfigObject ->
            prebidConfig =
                gson.fromJson(prebidConfigObject.toString(), PrebidConfigDetails::class.java)
        }
    }
}
