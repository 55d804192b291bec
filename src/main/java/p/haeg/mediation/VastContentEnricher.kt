/*
 * Unwraps VAST XML held in a CDATA section of an ad payload's content, then strips that content.
 * The unwrapping writes back into the same JSONObject, so strip sees the updated value.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class VastContentEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) :
    BaseEnricher(coroutineDispatcher),
    ParamsEnricher {

    private fun extractVastContent(obj: JSONObject?): JSONObject? {
        obj?.let {
            val content = it.optString("ge_vast_content", "")
            // Only content that contains the closing "</tns:Ad>" tag is unwrapped; anything else
            // is left as is.
            if (content.contains("</tns:Ad>")) {
                val indexCData: Int = content.indexOf("<![CDATA[")
                if (indexCData >= 0) {
                    // Uses the first "]]>" after the start. For
                    // "<tns:Ad><![CDATA[<VAST/>]]></tns:Ad>", indexCData is 8 and endCData is 24,
                    // so the substring from 17 to 24 is "<VAST/>".
                    val endCData: Int = content.indexOf("]]>")
                    // 9 is the length of "<![CDATA["
                    return it.put(
                        "ge_vast_content",
                        XmlUrlParser.unescapeXml(AppUtils.safeSubstring(content, indexCData + 9, endCData))
                    )
                }
            }
        }
        return obj
    }

    override fun enrich(
        params: AdPayload,
        dataEnricherCallback: EnrichedParamsListener
    ) {
        enrichWith(
            params,
            dataEnricherCallback,
            ContentType.CONTENT to {
                // The return value is ignored because the change is made in place on
                // params.content, which must happen before strip reads it.
                extractVastContent(params.content)
                strip(params.content)
            }
        )
    }
}
