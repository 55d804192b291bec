package p.haeg.mediation

import org.json.JSONObject

/**
 * Passes the given AdMob JSON to AdNetworkConfig with the "banner" section name.
 */
class AdMobBannerObject(adMobObj: JSONObject?) : AdNetworkConfig3(adMobObj, "banner") {
}
