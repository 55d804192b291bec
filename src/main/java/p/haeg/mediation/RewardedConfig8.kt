package p.haeg.mediation

import org.json.JSONObject

/**
 * Reads the "rewarded" section; configJson may be null.
 */
class RewardedConfig8(
    configJson: JSONObject?,
) : BaseAdConfig(configJson, "rewarded")
