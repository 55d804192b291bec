package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd
import java.lang.ref.WeakReference

/**
 * What the BidMachine banner and interstitial verifiers read from the loaded BidMachineAd: the
 * creative id of its auction result. The creative is an HTML page shown in a WebView (MRAID).
 */
class BidMachineExtractor(private val adFormat: AdFormat, private val config: BidMachineFormatConfig) :
    BaseMetaDataExtractor<Any>() {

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
