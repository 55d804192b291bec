package p.haeg.mediation

import org.json.JSONObject

/**
 * A downloaded configuration whose root JSON a JsonConfigReader reads.
 */
interface BlacklistSource {
    fun getConfigJson(): JSONObject
}
