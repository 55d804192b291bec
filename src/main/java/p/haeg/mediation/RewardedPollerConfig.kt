/*
 * Extends the rewarded config so that, after the base parsing, it also reads the "mp_pol" object
 * into poller details through gson.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import org.json.JSONObject

class RewardedPollerConfig(
    configJson: JSONObject?,
) : BidMachineFormatConfig(configJson, "rewarded") {

    lateinit var playerPoller: RefDynamicPollerConfigAdNetworksDetails

    override fun parseConfigs() {
        super.parseConfigs()
        loadPollerDetails()
    }

    private fun loadPollerDetails() {
        // A null config or a missing key gives a default-constructed object, so playerPoller is
        // set once parseConfigs has run.
        playerPoller = configJson?.optJSONObject("mp_pol")?.let {
            gson.fromJson(
                it.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
