/*
 * Passes the AdMob config object and the "rewarded" section key to AdMobConfig.
 */
package p.haeg.mediation

import org.json.JSONObject

internal class InMobiRewardedConfig(adMobObj: JSONObject?) : AdMobConfig(adMobObj, "rewarded") {

}
