/*
 * Prebid's banner config section, read from its "banner" key.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class PrebidBannerConfig(obj: JSONObject) : AdDetailsConfig(obj, "banner")
