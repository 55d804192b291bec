/*
 * Builds the InMobi interstitial config from the "interstitial" section through AdMobConfig.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class InMobiInterstitialConfig(adMobObj: JSONObject) :
    AdMobConfig(adMobObj, "interstitial")
