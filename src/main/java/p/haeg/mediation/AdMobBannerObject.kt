package p.haeg.mediation

import org.json.JSONObject

/**
 * Passes the given AdMob JSON to InMobiFormatConfig with the "banner" section name.
 */
class AdMobBannerObject(adMobObj: JSONObject?) : InMobiFormatConfig(adMobObj, "banner") {
}
