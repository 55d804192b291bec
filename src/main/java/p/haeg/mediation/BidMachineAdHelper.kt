/*
 * Finds the BidMachineAd object inside a loaded ad through a cached deep search, using metadata
 * from the BidMachine adapter config for the given format.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd

internal object BidMachineAdHelper {

    fun findAdObject(adFormat: AdFormat, ad: Any?): Any? {

        // Returns early when the SDK class is absent at runtime, before BidMachineAd::class is
        // touched.
        if (!AppUtils.classExists("io.bidmachine.BidMachineAd")) {
            return null
        }

        val config = AdapterManager.getInstance().getAdapter(AdSdk.BID_MACHINE, adFormat)

        // The search gets null metadata when the adapter is not an BidMachineFormatConfig.
        return DeepSearch.findCached(
            AdObjectType.BID_MACHINE_AD_OBJECT,
            BidMachineAd::class.java,
            ad,
            (config as? BidMachineFormatConfig)?.objConfig?.getMd()
        )
    }

}
