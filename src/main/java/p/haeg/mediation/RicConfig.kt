/*
 * Reads three integers from the "ric" object under the given ad format key of the config. A
 * missing config, format or "ric" object gives 0.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class RicConfig(configJson: JSONObject?, adFormat: String) : DimensionsProvider {

    private var ricJson = configJson?.optJSONObject(adFormat)?.optJSONObject("ric")

    /**
     * optInt also returns 0 when a key is missing from a "ric" object that exists.
     */
    override fun getWidth(): Int = ricJson?.optInt("pre_ri_md") ?: 0

    override fun getHeight(): Int = ricJson?.optInt("l_md") ?: 0

    override fun getMargin(): Int = ricJson?.optInt("ri_md") ?: 0

}
