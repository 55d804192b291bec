package p.haeg.mediation

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/**
 * Reads the Nimbus bid that won the ad's auction (from the app's in-app bidding answers, for the ad's format and
 * mediation ad unit): its creative id and markup. A VAST markup is checked by the handler, any other by the banner
 * adapter.
 */
class NimbusDataExtractor(private val adNetworkParams: AdNetworkParams) : AdHolder<InAppBidding> {

    var creativeId: String = ""
        private set

    var markup: String? = null
        private set

    /** True when the winning bid is a VAST creative. */
    var handler: Boolean = false
        private set

    val adType: AdType
        get() = if (handler) AdType.VIDEO else AdType.MRAID

    override fun getData(): String? = markup

    override fun setAdRef(adRef: WeakReference<InAppBidding>) {
        val bid = NimbusResponseResolver.getNimbusResponseFromExtra(adRef.get(), adNetworkParams.mediatorExtraData)?.bid
            ?: return
        creativeId = bid.crid ?: ""
        markup = bid.markup
        handler = bid.markup?.contains("<VAST") == true
    }

    fun extractValue(): String = creativeId

    fun getTemplate(): String? = markup

    fun extractJsonValue(): String = markup ?: ""

    override fun clear() {
        creativeId = ""
        markup = null
        handler = false
    }
}
