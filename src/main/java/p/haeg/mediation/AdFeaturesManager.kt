/*
 * Builds, on construction, the list of feature flows for one ad: an abnormal-ad flow, a player
 * muter and, for interstitial or rewarded formats only, an ad loader. Each is added only when its
 * factory call returns non-null. Once the list is built, every flow that provides event data fills
 * that data and subscribes it to the shared event bus. The list is the only state: findController
 * and its helpers read it, while releaseAllFlows unsubscribes, releases and empties it, so later
 * lookups return null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAdFlow

class AdFeaturesManager(val featuresParams: FeaturesParams) {
    /**
     * Declared above the init block so it already exists when init adds to it, because Kotlin runs
     * property initializers and init blocks in source order.
     */
    private val flowList = mutableListOf<ResourceReleasable>()

    /**
     * Returns the first FullscreenAdController in insertion order, or null when none was added.
     */
    fun findController(): FullscreenAdController? {
        return flowList.filterIsInstance<FullscreenAdController>().getOrNull(0)
    }

    /**
     * Null means no controller was found; Unit means checkAndCloseAd ran.
     */
    fun runFirstRenderer(): Unit? {
        return findController()?.checkAndCloseAd()
    }

    fun hasRenderer(): Boolean {
        return findController() != null
    }

    fun releaseAllFlows() {
        flowList.forEach { flow ->
            if (flow is EventsDataProvider) {
                // The flow is unsubscribed before releaseResources runs, so the bus holds no
                // events data of a released flow.
                featuresParams.eventBus.unsubscribeAll(flow.eventsData)
            }
            flow.releaseResources()
        }
        // Clearing makes a second call a no-op, and later lookups find no controller.
        flowList.clear()
    }

    fun startAllFlows() {
        flowList.forEach { flow ->
            if (flow is EventsDataProvider) {
                // eventsData must be filled before it is handed to subscribeAll.
                flow.fillEventsData()
                featuresParams.eventBus.subscribeAll(flow.eventsData)
            }
        }
    }

    init {
        val abNormalAd = AbNormalAdFlow(featuresParams.adFormat).create()

        abNormalAd?.let {
            flowList.add(it)
        }

        PlayerEventsHandler(
            featuresParams.coroutineScope,
            featuresParams.eventBus,
            featuresParams.playerMuter
        ).resolveMuter()?.let {
            flowList.add(it)
        }

        // Any other format yields null and adds no loader, so the list holds at most three flows.
        when (featuresParams.adFormat) {
            AdFormat.INTERSTITIAL -> {
                InterstitialLoader(
                    featuresParams.eventBus,
                    featuresParams.coroutineScope,
                    featuresParams.mediationSdk,
                    featuresParams.adSdk,
                    featuresParams.displayActivityClassNameList
                )
            }

            AdFormat.REWARDED -> {
                RewardedAdAdapter(
                    featuresParams.eventBus,
                    featuresParams.coroutineScope,
                    featuresParams.mediationSdk,
                    featuresParams.adSdk,
                    featuresParams.displayActivityClassNameList,
                    featuresParams.adUnitId
                )
            }
            else -> {
                null
            }
        }?.getAdIfAllowed()?.let {
            flowList.add(it)
        }

        // Runs last so every flow added above gets subscribed.
        startAllFlows()
    }
}
