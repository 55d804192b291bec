/*
 * Interstitial ad config built from a JSON object, passing "interstitial" to BaseAdConfig.
 */
package p.haeg.mediation

import org.json.JSONObject

class InterstitialJsonParams(obj: JSONObject) : BaseAdConfig(obj, "interstitial")
