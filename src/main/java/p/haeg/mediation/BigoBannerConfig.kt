package p.haeg.mediation

import org.json.JSONObject

/**
 * Bigo's banner section: the search depth of the banner's WebView ("wv") and of its data ("data").
 */
class BigoBannerConfig(obj: JSONObject?) : BigoFormatConfig(obj, "banner")
