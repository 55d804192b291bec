package p.haeg.mediation

import org.json.JSONObject

/**
 * This is BigoFormatConfig with the fixed "rewarded" argument, taking the same JSON object.
 */
class RewardedJsonConfig(obj: JSONObject) : BigoFormatConfig(obj, "rewarded")
