package p.haeg.mediation

import org.json.JSONObject

/**
 * MyTarget's rewarded section: the search depth of the rewarded ad ("obj"), its data ("data") and
 * the player settings the rewarded video tracker reads ("ex_obj", "ex_dpc").
 */
class MyTargetRewardedConfig(obj: JSONObject) : ExoPlayerConfig(obj, "rewarded") {
    fun getObjectDetails() = objDetails
}
