package p.haeg.mediation

import org.json.JSONObject

/**
 * Reads the "banner" section of the given JSON through MyTargetFormatConfig.
 */
class BannerJsonConfig(obj: JSONObject) : MyTargetFormatConfig(obj, "banner")
