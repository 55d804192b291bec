/*
 * Parses the player section of an ad-format JSON block into RefPlayerConfigAdNetworksDetails
 * entries keyed by name, then answers player config lookups by owner. The constructor reads
 * jsonObject[adFormat].player once. getPlayerConfigFor picks the owner's entry, else the first
 * stored entry, else a default RefPlayerConfigBase, so lookups always return a config object.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson
import org.json.JSONObject

open class PlayerConfigParser(
    jsonObject: JSONObject?,
    val adFormat: String?
) {

    /**
     * Filled only during construction; subclasses can read it through protected access.
     */
    protected val playerDetailsByKey: MutableMap<String, RefPlayerConfigAdNetworksDetails> =
        mutableMapOf()

    init {
        jsonObject?.optJSONObject(adFormat)?.optJSONObject("player")?.let {
            try {
                val keys = it.keys().asSequence().toList()
                // When base is the only key, the whole player object is parsed as one config and
                // stored under none. For example, {"base":{...}} yields one entry under none,
                // while {"ad":{...},"base":{...}} yields two entries named ad and base.
                if (keys.size == 1 && keys.contains("base")) {
                    playerDetailsByKey["none"] = parsePlayerDetails(it)
                } else {
                    it.keys().forEach { key ->
                        playerDetailsByKey[key] = parsePlayerDetails(it.optJSONObject(key))
                    }
                }
            } catch (e: Exception) {
                // A parse error is logged and leaves the map holding only the entries added before
                // it.
                SdkLogger.logException(e)
            }
        }
    }

    @Throws(IllegalAccessException::class)
    fun parsePlayerDetails(playerJsonDetails: JSONObject?): RefPlayerConfigAdNetworksDetails {
        val parsedPlayerObject =
            Gson().fromJson(playerJsonDetails?.toString(), RefPlayerConfigAdNetworksDetails::class.java)
        // setup runs on the parsed object before it is handed back.
        parsedPlayerObject?.setup()
        return parsedPlayerObject
    }

    fun getPlayerConfig(adDataType: ResponseType): RefPlayerConfigBase {
        return getPlayerConfigFor(adDataType, PlayerConfigOwner.AD)
    }

    fun getPlayerConfigFor(adDataType: ResponseType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return if (playerDetailsByKey.containsKey(playerConfigOwner.configName)) {
            playerDetailsByKey[playerConfigOwner.configName]?.getPlayerConfig(adDataType)
        } else {
            // With no entry for the owner's configName, as in the single-base case that stores
            // only none, the first stored entry answers instead.
            playerDetailsByKey.values.firstOrNull()?.getPlayerConfig(adDataType)
        } ?: RefPlayerConfigBase()
    }
}
