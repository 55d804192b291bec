package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import org.json.JSONObject

class AppLovinRewardedConfig(json: JSONObject) : AppLovinFullscreenConfigBase(json, "rewarded"),
    DimensionsProvider {

    private val config = RicConfig(json, "rewarded")
    private val playerConfig = PlayerConfigParser(json, "rewarded")
    override fun getWidth(): Int = config.getWidth()
    override fun getHeight(): Int = config.getHeight()
    override fun getMargin(): Int = config.getMargin()

    /** The player settings of the section's "player" object for the ad's response type. */
    fun getPlayerConfig(responseType: ResponseType): RefPlayerConfigBase = playerConfig.getPlayerConfig(responseType)

    var details: RefStringConfigAdNetworksDetails? = null
        private set

    // The base constructor's loadConfigs ran before the initializer above set details back to null.
    init {
        loadDetails()
    }

    /**
     * Details are loaded after the base configs.
     */
    override fun loadConfigs() {
        super.loadConfigs()
        loadDetails()
    }

    private fun loadDetails() {
        jsonConfig.optJSONObject("rm")?.let {
            details = gson.fromJson<RefStringConfigAdNetworksDetails>(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
        // After this call details is never null. A missing "rm" object or a null parse result
        // leaves a default instance.
        if (details == null) {
            details = RefStringConfigAdNetworksDetails()
        }
    }

}
