package p.haeg.mediation

import org.json.JSONObject

/**
 * Binds the network config to its "native" format key.
 */
internal class NativeConfig2(obj: JSONObject) :
    AdNetworkConfig9(obj, "native")
