/*
 * Pulls the ad markup and creative id of a Moloco fullscreen rewarded ad out of its bid response.
 * setAdRef locates a cached response string inside the ad object by reflection, using the key and
 * md from the config's dataConfig. It then keeps the first bid's crid and adm. The getters only
 * return what setAdRef stored, so they are empty or null until it succeeds.
 */
package p.haeg.mediation

import com.moloco.sdk.publisher.FullscreenAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class MolocoRewardedHandler(private val config: LegacyAdConfig?) :
    BaseMetaDataExtractor<Any>() {
    private var adMarkup: String? = null
    private var creativeId: String = ""

    override fun clear() {
    }

    override fun setAdRef(adView: WeakReference<Any>) {
        // Runs extraction only while no markup is held; optString returns "" for a missing adm,
        // which leaves it blank, so a later call tries again.
        if (adMarkup.isNullOrBlank()) {
            // Checked before the cast so the Moloco class is only referenced when it is present at
            // runtime.
            if (AppUtils.classExists("com.moloco.sdk.publisher.FullscreenAd")) {
                val fullscreenAd = adView.get() as? FullscreenAd ?: return
                val stringDetails = config?.dataConfig ?: return
                val data = ObjectSearcher.findFirstCached(
                    AdKey.MOLOCO_REWARDED_DATA,
                    fullscreenAd,
                    stringDetails.key,
                    stringDetails.md
                )?.value
                data?.let {
                    val adJson = JSONObject(it)
                    val seatbid = adJson.optJSONArray("seatbid")
                    // Takes seatbid[0].bid[0]; later bids are ignored.
                    val bid = seatbid?.getJSONObject(0)?.getJSONArray("bid")?.getJSONObject(0)
                    bid?.let {
                        creativeId = it.optString("crid")
                        adMarkup = it.optString("adm")
                    }
                }
            }
        }
    }

    override fun getAdType(): AdType = AdType.VIDEO

    override fun getPlacementId(): String {
        return creativeId
    }

    override fun getData(): String? {
        return adMarkup
    }

    override fun getAdConfig(): AdFormatClass? {
        return null
    }

    /**
     * Clears only the markup, so the next setAdRef runs extraction again while the old creativeId
     * stays until it is overwritten.
     */
    override fun release() {
        adMarkup = null
    }
}
