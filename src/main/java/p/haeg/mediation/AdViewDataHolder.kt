/*
 * Holds one string taken from an ad object: setAdRef fills it once from the config's tag details,
 * getData returns it and clear empties it so the next setAdRef can extract again.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdViewDataHolder(
    private val config: CidResolvingConfigBase?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val refId: AdKey
) : AdHolder<Any> {

    private var data: String? = null

    override fun getData(): String? {
        return data
    }

    override fun clear() {
        data = null
    }

    override fun setAdRef(adView: WeakReference<Any>) {
        // Extraction runs only while no non-blank value is held and a config exists; if the ad was
        // already collected, or tagDetails is null, the held value stays as it was.
        if (data.isNullOrBlank() && config != null) {
            val adObject = adView.get() ?: return
            config.tagDetails?.run {
                this@AdViewDataHolder.data = JsonFieldScanner.findJsonObject(
                    refId, adObject, me, keys, getActualMd(mediationSdk, adFormat)
                )?.optString(value)
            }
        }
    }
}
