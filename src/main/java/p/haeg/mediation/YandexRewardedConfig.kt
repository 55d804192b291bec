/*
 * Yandex rewarded config: passes its JSON and "rewarded" to AdditionalConfigBase.
 */
package p.haeg.mediation

import org.json.JSONObject

class YandexRewardedConfig(json: JSONObject) : AdditionalConfigBase(json,"rewarded")
