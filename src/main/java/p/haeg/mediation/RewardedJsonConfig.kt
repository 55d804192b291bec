package p.haeg.mediation

import org.json.JSONObject

/**
 * This is AdNetworkConfig2 with the fixed "rewarded" argument, taking the same JSON object.
 */
class RewardedJsonConfig(obj: JSONObject) : AdNetworkConfig2(obj, "rewarded")
