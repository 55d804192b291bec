/*
 * Builds rewarded-interstitial settings from a JSON block. The constructor narrows configJson to
 * the "rewardedinterstitial" object when there is one, then runs parseConfig, which fills the tag,
 * generic, activity-poller and exoplayer-poller details from the sub-objects "tag", "obj", "adpc"
 * and "epdpc". A missing sub-object yields a default-constructed details object, so every lateinit
 * field here is set once construction finishes.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

open class RewardedInterstitialConfig(adMobObj: JSONObject?, reflectionId: AdKey) :
    CidResolvingConfigBase(reflectionId, adMobObj, "rewardedinterstitial") {
    init {
        // When the key is absent or does not hold an object, configJson is left as it was before
        // this block.
        if (adMobObj?.optJSONObject("rewardedinterstitial") != null) {
            configJson = adMobObj.optJSONObject("rewardedinterstitial")
        }
        parseConfig()
    }
    /**
     * It is final and called from init, so subclasses cannot change what runs during construction.
     * The loaders read configJson after super.parseConfig has run, and nothing here catches a Gson
     * parse failure, so one would escape the constructor.
     */
    final override fun parseConfig() {
        super.parseConfig()
        loadTagConfig()
        loadGenericConfig()
        loadActivityPollerConfig()
        loadExoplayerPollerConfig()
    }

    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails

    fun loadActivityPollerConfig() {
        val pollerJson = configJson.optJSONObject("adpc")
        activityDynamicPoller = if (pollerJson == null) {
            RefDynamicPollerConfigAdNetworksDetails()
        } else {
            gson.fromJson(
                pollerJson.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    fun loadExoplayerPollerConfig() {
        val pollerJson = configJson.optJSONObject("epdpc")
        exoplayerDynamicPoller = if (pollerJson == null) {
            RefDynamicPollerConfigAdNetworksDetails()
        } else {
            gson.fromJson(
                pollerJson.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    fun loadGenericConfig() {
        genericConfig = configJson.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadTagConfig() {
        tagDetails = configJson.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
    }

    lateinit var activityDynamicPoller: RefDynamicPollerConfigAdNetworksDetails

    lateinit var genericConfig: RefGenericConfigAdNetworksDetails
}
