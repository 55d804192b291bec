/*
 * Reads the "native" format config through BigoFormatConfig and adds a landing-page details object
 * parsed from the "l_page" key.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class LandingPageConfig(obj: JSONObject?) : BigoFormatConfig(obj, "native") {
    /**
     * Set only by parseAllDetails; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var landingPage: RefGenericConfigAdNetworksDetails

    override fun parseAllDetails() {
        super.parseAllDetails()
        parseLandingPage()
    }

    private fun parseLandingPage() {
        val parsedDetails =
            json?.optJSONObject("l_page")?.let { jsonObject ->
                gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails::class.java)
            }
        // Falls back to a default instance when json is null or has no "l_page" object.
        landingPage = parsedDetails ?: RefGenericConfigAdNetworksDetails()
    }
}
