package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class BigoAdWrapper(ad: Any, val adFormat: AdFormat, mediatorExtraData: MediatorExtraData, var extractor: BaseMetaDataExtractor<Any>) : AdInstanceProvider,  AdBase() {

    private val mediatorExtraData :MediatorExtraData

    init {
        this.mediatorExtraData = mediatorExtraData
        // Only a weak reference is held, so this wrapper does not keep the ad alive.
        viewRef = WeakReference(ad)
    }

    override fun resolveValue(objectToSearch: Any?) = extractor.placementId

    override val adCallback: AdHolder<Any>
        get() = extractor

    override fun getAdInstance() = extractor.adConfig

    override fun resolveJsonValue(): String? {
        return extractor.tagId
    }

    override val adSdk: AdSdk
        get() = AdSdk.BIGO_ADS
    /**
     * Always an empty string for this network.
     */
    override val networkName: String?
        get() = ""
    override val adType: AdType
        get() = extractor.adType
    override val configuredAdSdk: AdSdk
        get() = mediatorExtraData.sdkOrigin
    override val adUnitId: String
        get() = mediatorExtraData.adUnitId
    override val placement: String?
        get() = mediatorExtraData.creativeId
    /**
     * Null when the stored ad object reference is not a ViewGroup.
     */
    override val container: ViewGroup?
        get() = mediatorExtraData.getAdObjectRef() as? ViewGroup
    override val template: String
        get() = extractor.creativeId
    override val adFormatConfig: AdFormatConfig
        get() = mediatorExtraData.getAdSize(adFormat)
    override fun onAdLoaded(data: Any?) {
        // Does nothing once releaseResources() has nulled viewRef; the data argument is not used.
        this.viewRef?.let { extractor.setAdRef(it) }
    }

    override fun onReset() {
        extractor.clear()
    }



    override fun releaseResources() {
        super.releaseResources()
        this.viewRef?.clear()
        // Nulling viewRef makes a later onAdLoaded a no-op.
        viewRef = null
        mediatorExtraData.clear()
        extractor.release()
    }
}
