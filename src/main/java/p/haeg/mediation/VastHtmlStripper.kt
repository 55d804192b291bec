/*
 * Removes each HTMLResource block from the ge_vast_content string of a JSON params object and
 * writes the result back into that same object. strip is a thin wrapper over the extension, and a
 * null object passes through as null.
 */
@file:JvmName("VastHtmlStripper")

package p.haeg.mediation

import org.json.JSONObject

fun strip(params: JSONObject?): JSONObject? {
    var modifiedParams = params

    modifiedParams = modifiedParams.stripHtmlResources()

    return modifiedParams
}

fun JSONObject?.stripHtmlResources(): JSONObject? {
    return this?.also { params ->
        val vastContent = params.optString("ge_vast_content", "")
        // The lazy .*? ends each match at the first closing tag; . does not cross line breaks, so
        // only single-line blocks match.
        val htmlResourcePattern = Regex("<HTMLResource>.*?</HTMLResource>")
        val updatedVastContent = vastContent.replace(htmlResourcePattern, object: (MatchResult) -> CharSequence {
            override fun invoke(result: MatchResult): CharSequence {
                val replacement = result.value
                return replacement.replace(replacement, "")
            }
        })
        params.put("ge_vast_content", updatedVastContent)
    }
}
