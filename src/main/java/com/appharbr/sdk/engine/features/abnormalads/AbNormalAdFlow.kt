package com.appharbr.sdk.engine.features.abnormalads

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat
import p.haeg.mediation.AbNormalAdManager
import p.haeg.mediation.AdEvent
import p.haeg.mediation.AdPayload
import p.haeg.mediation.EventBusParams
import p.haeg.mediation.EventsDataProvider
import p.haeg.mediation.ResourceReleasable
import p.haeg.mediation.SdkSettings

/**
 * The abnormal-ad flow of one full-screen ad: once the ad is displayed and its params are ready,
 * it keeps the ad's row in the abnormal-ad store up to date (display, clicks, block, close). A row
 * that is never closed or blocked is marked killed at the next start-up and uploaded.
 */
internal class AbNormalAdFlow(private val adFormat: AdFormat) {

    /** Only full-screen ads are tracked; other formats get no flow. */
    fun create(): ResourceReleasable? = if (adFormat.isFullScreenFormat) Flow(adFormat) else null

    private class Flow(private val adFormat: AdFormat) : ResourceReleasable, EventsDataProvider {
        override val eventsData: MutableList<EventBusParams<*>> = mutableListOf()
        private var payload: AdPayload? = null
        private var ad: AbNormalAd? = null
        private var displayTime = -1L

        override fun fillEventsData() {
            eventsData.add(EventBusParams(AdEvent.ON_PARAMS_READY, ::onParamsReady))
            eventsData.add(EventBusParams(AdEvent.ON_AD_DISPLAYED, ::onAdDisplayed))
            eventsData.add(EventBusParams(AdEvent.ON_AD_CLICKED, ::onAdClicked))
            eventsData.add(EventBusParams(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
            eventsData.add(EventBusParams(AdEvent.ON_AD_CLOSED, ::onAdClosed))
        }

        private fun onParamsReady(adPayload: AdPayload?) {
            payload = adPayload
            save()
        }

        private fun onAdDisplayed(any: Any?) {
            if (displayTime < 0) displayTime = System.currentTimeMillis()
            save()
        }

        private fun onAdClicked(any: Any?) {
            ad?.let { it.clicked = true; it.clicks = it.clicks + 1 }
            save()
        }

        private fun onAdBlocked(reasons: Array<AdBlockReason>) {
            ad?.let { row ->
                row.blocked = true
                row.block_time = System.currentTimeMillis()
                row.blocked_triggers = (row.blocked_triggers ?: emptySet()) + reasons.map { it.id }
            }
            save()
        }

        private fun onAdClosed(any: Any?) {
            ad?.let { it.closed = true; it.end_time = System.currentTimeMillis() }
            save()
        }

        /** The row is written once the ad is displayed and its params are known; later events update it. */
        private fun save() {
            val adPayload = payload ?: return
            if (displayTime < 0) return
            val row = ad ?: AbNormalAd().also {
                it.pimp_id = SdkSettings.settings.getPimp()
                it.imp_id = adPayload.uuid.toString()
                it.creative_id = adPayload.generateCid()
                it.unit_id = adPayload.adUnit ?: ""
                it.ad_format = adFormat.id
                it.ad_format_class = adPayload.adFormatClass?.typeId ?: -1
                it.ad_network = adPayload.mediator?.id ?: -1
                it.ad_network_ver = adPayload.getSdkVersion(adPayload.mediator)
                it.blocked_triggers = emptySet()
                it.display_time = displayTime
                it.end_time = -1L
                it.return_time = -1L
                it.block_time = -1L
                ad = it
            }
            AbNormalAdManager.getInstance().onAdDisplayed(row)
        }

        override fun releaseResources() {
            payload = null
            ad = null
        }
    }
}
