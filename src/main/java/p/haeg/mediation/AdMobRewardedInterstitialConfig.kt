/*
 * Rewarded interstitial config, built from the given JSON and tagged
 * GAM_REWARDED_INTERSTITIAL_CID.
 */
package p.haeg.mediation

import org.json.JSONObject

class AdMobRewardedInterstitialConfig(adMobObj: JSONObject) : RewardedInterstitialConfig(adMobObj, AdObjectType.GAM_REWARDED_INTERSTITIAL_CID)
