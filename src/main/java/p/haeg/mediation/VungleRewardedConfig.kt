/*
 * Reads Vungle's "rewarded" section through BaseAdConfig.
 */
package p.haeg.mediation

import org.json.JSONObject

class VungleRewardedConfig(
    configJson: JSONObject?,
) : BaseAdConfig(configJson, "rewarded")
