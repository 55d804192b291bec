/*
 * Holds the rewarded section of a network config. The constructor takes the "rewarded" object of
 * the given JSON as configJson and then runs parseConfig. parseConfig runs the base parsing and
 * then uses Gson to fill the tag, "obj", "adpc", "epdpc" and "prebid_epdpc" details from
 * configJson. Each of these falls back to an empty details object when its key is missing. Width,
 * height and margin come from a separate RicConfig built on the same JSON and section name.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

class AdMobGamRewardedConfig(adMobObj: JSONObject?) : CidResolvingConfigBase(
    AdKey.GAM_REWARDED_CID,
    adMobObj, "rewarded"
), DimensionsProvider {
    private val rewardedParams = RicConfig(adMobObj, "rewarded")
    lateinit var objConfig: RefGenericConfigAdNetworksDetails
        private set
    lateinit var epdpcConfig: RefDynamicPollerConfigAdNetworksDetails
        private set
    lateinit var adpcConfig: RefDynamicPollerConfigAdNetworksDetails
        private set
    private lateinit var prebidEpdpcConfig: RefDynamicPollerConfigAdNetworksDetails

    init {
        // configJson is replaced only when the input has a "rewarded" object. Otherwise it keeps
        // the value the base constructor left, and the loaders read that value.
        adMobObj?.takeIf { it.optJSONObject("rewarded") != null }?.let {
            configJson = adMobObj.optJSONObject("rewarded")
        }
        // This runs after configJson is chosen, because every loader below reads from it.
        parseConfig()
    }

    override fun getWidth(): Int = rewardedParams.getWidth()
    override fun getHeight(): Int = rewardedParams.getHeight()
    override fun getMargin(): Int = rewardedParams.getMargin()

    override fun parseConfig() {
        // The base parsing runs first. loadTag then assigns tagDetails, so the value from the
        // "tag" key is the one that is kept.
        super.parseConfig()
        loadTag()
        loadObj()
        loadAdpc()
        loadEpdpc()
        loadPrebidEpdpc()
    }

    private fun loadAdpc() {
        // A missing or non-object "adpc" entry gives a default details object instead of null. The
        // other loaders follow the same rule for their own keys.
        adpcConfig = configJson.optJSONObject("adpc")?.toString()
            ?.let {
                gson.fromJson(
                    it,
                    RefDynamicPollerConfigAdNetworksDetails::class.java
                )
            }
            ?: RefDynamicPollerConfigAdNetworksDetails()
    }

    private fun loadEpdpc() {
        epdpcConfig = configJson.optJSONObject("epdpc")?.toString()
            ?.let {
                gson.fromJson(
                    it,
                    RefDynamicPollerConfigAdNetworksDetails::class.java
                )
            }
            ?: RefDynamicPollerConfigAdNetworksDetails()
    }

    private fun loadPrebidEpdpc() {
        // This follows the same pattern for the "prebid_epdpc" key and writes the private
        // prebidEpdpcConfig field.
        prebidEpdpcConfig = configJson.optJSONObject("prebid_epdpc")?.toString()
            ?.let {
                gson.fromJson(
                    it,
                    RefDynamicPollerConfigAdNetworksDetails::class.java
                )
            }
            ?: RefDynamicPollerConfigAdNetworksDetails()
    }

    private fun loadObj() {
        objConfig = configJson.optJSONObject("obj")?.toString()
            ?.let { gson.fromJson(it, RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }

    private fun loadTag() {
        // tagDetails is a base-class field, and this assignment replaces it.
        tagDetails = configJson.optJSONObject("tag")?.toString()
            ?.let { gson.fromJson(it, RefJsonConfigAdNetworksDetails::class.java) }
            ?: RefJsonConfigAdNetworksDetails()
    }
}
