package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd
import java.lang.ref.WeakReference

/**
 * What the BidMachine rewarded verifiers read from the loaded BidMachineAd: the creative id of its
 * auction result. Ready once that id is known; BidMachineRewardedFactory then picks
 * BidMachineRewardedAdapter, else BidMachineRewardedProvider.
 */
class BidMachineRewardedHandler(
    private val adFormat: AdFormat,
    private val config: RewardedPollerConfig
) : BaseMetaDataExtractor<Any>() {

    private var creativeId = ""

    /**
     * Runs once per ad: a non-blank creative id means it already ran. The class check keeps
     * BidMachineAd untouched when BidMachine is absent.
     */
    override fun setAdRef(adRef: WeakReference<Any>) {
        if (creativeId.isNotBlank()) return
        if (!AppUtils.classExists("io.bidmachine.BidMachineAd")) return
        val ad = adRef.get() as? BidMachineAd ?: return
        creativeId = ad.auctionResult?.creativeId.orEmpty()
    }

    fun isReady(): Boolean = creativeId.isNotBlank()

    override fun getPlacementId(): String = creativeId

    override fun getCreativeId(): String = creativeId

    override fun getAdType(): AdType = AdType.MRAID

    override fun getData(): Any? = null

    override fun clear() {
    }

    override fun release() {
        creativeId = ""
    }
}
