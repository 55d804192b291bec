/*
 * Builds an AdDetailsConfig from the given JSON with the fixed label "interstitial".
 */
package p.haeg.mediation

import org.json.JSONObject

class InterstitialJsonConfig(jObject: JSONObject) : AdDetailsConfig(jObject, "interstitial")
