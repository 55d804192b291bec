/*
 * Passes a JSON object and the label banner to the shared additional-config base.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class BannerJsonAd(obj: JSONObject) : AdditionalConfigBase(obj, "banner")
