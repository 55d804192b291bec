package p.haeg.mediation

import org.json.JSONObject

/**
 * Passes the given AdMob JSON to AdNetworkConfig3 with the "banner" section name.
 */
class AdMobBannerObject(adMobObj: JSONObject?) : AdNetworkConfig3(adMobObj, "banner") {
}
