package p.haeg.mediation

import org.json.JSONObject

/**
 * Reads the "banner" section of the given object.
 */
internal class BannerJsonConfig2(obj: JSONObject) : AdDetailsConfig(obj, "banner")
