/*
 * Extracts metadata from a BidMachine NativeAd: its creative ID, whether it holds video, and an
 * event-data map found inside the ad object by the configured search key. The format config is
 * fetched from AdapterManager on creation and again on clear(). release() drops only the extracted
 * data and creative ID.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.gson.Gson
import io.bidmachine.nativead.NativeAd
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class BidMachineNativeAd : BaseMetaDataExtractor<Any>() {

    var adMachineConfig: BidMachineFormatConfig? = null
    private var creativeId = ""
    private var adType: AdType = AdType.NORMAL
    private var data: JSONObject? = null

    override fun getAdType(): AdType = adType

    override fun getData(): JSONObject? = data

    override fun getPlacementId(): String = creativeId

    override fun getCreativeId(): String = creativeId

    init {
        loadConfig()
    }

    override fun clear() {
        loadConfig()
    }

    override fun release() {
        data = null
        creativeId = ""
    }

    override fun getAdConfig(): AdFormatClass = AdFormatClass.NATIVE_AD

    fun loadConfig() {
        adMachineConfig = AdapterManager.getInstance().getAdapter(
            AdSdk.BID_MACHINE,
            AdFormat.NATIVE
        ) as? BidMachineFormatConfig
    }

    override fun setAdRef(adView: WeakReference<Any>) {
        // Once a creative ID has been extracted, later calls are no-ops until release(). An ad
        // whose auction result yields no ID stays retryable. adType is only ever set to VIDEO
        // here.
        if (creativeId.isNotBlank()) return
        if (!AppUtils.classExists("io.bidmachine.nativead.NativeAd")) return
        val adHolder = (adView.get() as? NativeAd) ?: return
        creativeId =
            adHolder.getAuctionResult()?.getCreativeId().orEmpty()
        if (adHolder.hasVideo()) {
            adType = AdType.VIDEO
        }
        adMachineConfig?.dataConfig?.let {
            val eventData = ObjectSearcher.findUncacheable(adHolder, it.key, it.md)?.parent
            data = (eventData as? Map<*, *>)?.let { map -> JSONObject(Gson().toJson(map).toString()) }
        }
    }

}
