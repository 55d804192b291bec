package p.haeg.mediation

import org.json.JSONObject

/**
 * Base of the per-format network configs: each is built from a network's config object and the key of its ad
 * format's section, which the subclass reads.
 */
open class ConfigBase(obj: JSONObject?, adFormat: String?)
