/*
 * Binds the AdDetailsConfig parsing to the "rewarded" format name and adds nothing else.
 */
package p.haeg.mediation

import org.json.JSONObject

class RewardedConfig(obj: JSONObject) : AdDetailsConfig(obj, "rewarded")
