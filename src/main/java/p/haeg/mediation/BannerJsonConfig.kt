package p.haeg.mediation

import org.json.JSONObject

/**
 * Reads the "banner" section of the given JSON through AdNetworkConfig9.
 */
class BannerJsonConfig(obj: JSONObject) : AdNetworkConfig9(obj, "banner")
