/*
 * Connects a myTarget ad to AdInstanceProvider. The view given at construction is handed to the
 * NativeAdHandler only when onAdLoaded runs, so the handler-backed getters (type, template, JSON
 * value, placement id) depend on that call. Ids, container, size and configured SDK are read
 * directly from AdData.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * The myTarget ad's wrapper: holds the ad object only weakly and answers from its extractor (the
 * NativeAdHandler that reads the ad's banner) or the mediator extra data.
 */
internal class MyTargetExtractor(
    view: Any,
    private val adFormat: AdFormat,
    private val adData: AdData,
    private val adViewExtractor: NativeAdHandler
) : AdBase(), AdInstanceProvider {

    init {
        viewRef = WeakReference(view)
    }

    override fun onAdLoaded(data: Any?) {
        // The data argument is ignored: the handler receives the view captured at construction. If
        // viewRef is null, nothing is set.
        viewRef?.let { adViewExtractor.setAdRef(it) }
    }

    override fun getAdSdk(): AdSdk = AdSdk.MYTARGET

    override fun getAdType(): AdType = adViewExtractor.getAdType()

    override fun getAdCallback(): AdHolder<*> = adViewExtractor

    /**
     * A null adUnitId falls back to the mediator's defaultId.
     */
    override fun getAdUnitId(): String = adData.adUnitId ?: adData.defaultId

    override fun getPlacement(): String? = adData.creativeId

    override fun getContainer(): ViewGroup? = adData.adObjectRef as? ViewGroup

    /**
     * Template and resolveJsonValue both return the handler's tag id.
     */
    override fun getTemplate(): String? = adViewExtractor.getTagId()

    override fun onReset() {
        adViewExtractor.clear()
    }

    override fun getAdInstance(): AdFormatClass? = adViewExtractor.getAdConfig()

    override fun getAdFormatConfig(): AdSizes = adData.getOrCreateSize(adFormat)

    override fun getConfiguredAdSdk(): AdSdk = adData.sdkOrigin

    override fun getNetworkName(): Nothing? = null

    override fun resolveJsonValue(): String? = adViewExtractor.getTagId()

    override fun resolveValue(objectToSearch: Any?): String = adViewExtractor.getPlacementId()

    override fun releaseResources() {
        // Release order is the base first, then the handler, then adData.
        super.releaseResources()
        adViewExtractor.release()
        adData.clear()
    }
}
