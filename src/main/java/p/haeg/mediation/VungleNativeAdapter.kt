package p.haeg.mediation

import org.json.JSONObject

/**
 * Vungle's native section: the search depth of the native ad ("obj").
 */
class VungleNativeAdapter(obj: JSONObject?) : BaseAdConfig(obj, "native")
