/*
 * Detects when an ad activity appears and then looks for its video player surface. startPolling
 * uses a given activity directly; with none, it polls ReflectionUtils.getCurrentActivity through a
 * DynamicPoller. Either path ends in onActivityDisplayed, which hands an AdActivity to
 * metaDataBridge, publishes ON_AD_ACTIVITY_DISPLAYED and starts a second poller. That poller
 * searches the activity for a TextureView.SurfaceTextureListener and publishes
 * ON_AD_PLAYER_DATA_READY when it finds one. Both pollers share the caller's scope, do their work
 * on Dispatchers.Default and deliver results on Dispatchers.Main.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.TextureView
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.android.gms.bds.AdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class AdMobGamPoller(
    private var activityPoller: RefDynamicPollerConfigAdNetworksDetails,
    private var exoplayerPoller: RefDynamicPollerConfigAdNetworksDetails?,
    private val exoplayerMetaData: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
    private val metaDataBridge: AdWrapper
) {

    /**
     * Returns null when exoplayerMetaData is absent and also when the search throws; the exception
     * is logged, not rethrown, so a failing search looks like nothing found.
     */
    private fun findSurfaceListener(activity: Activity?): Any? {
        try {
            exoplayerMetaData?.let {
                return DeepSearch.findFirst(
                    TextureView.SurfaceTextureListener::class.java,
                    activity,
                    it.md
                )
            }
        } catch (e: Exception) {
            SdkLogger.logException(e)
        }
        return null
    }

    private fun onActivityDisplayed(activity: Activity, pollerPrefKey: String) {
        if (activity is AdActivity) {
            metaDataBridge.onActivityAttached(activity)
        }
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        // The exoplayer stats key is passed on here, so the player poller records its stats under
        // a different key from the activity poller.
        startExoplayerPolling(activity, pollerPrefKey)
    }

    internal fun startPolling(
        activity: Activity?,
        activityPollerPrefKey: String,
        exoplayerPollerPrefKey: String,
    ) {
        // onActivityDisplayed returns Unit, never null, so the elvis branch runs only when
        // activity itself is null.
        activity?.let {
            onActivityDisplayed(it, exoplayerPollerPrefKey)
        } ?: startPollingWithoutActivity(activityPollerPrefKey, exoplayerPollerPrefKey)
    }

    private fun startPollingWithoutActivity(
        activityPollerPrefKey: String,
        exoplayerPollerPrefKey: String,
    ) {
        // Destructuring is positional: the first three components become initial delay, maximum
        // duration and delay multiplier, in that order.
        val (initialDelayMs, maxDurationMs, delayMultiplier) = activityPoller
        DynamicPoller.create(
            dynamicPollerParams = PollerConfig(
                initialDelayMs,
                maxDurationMs,
                delayMultiplier,
                coroutineScope = coroutineScope,
                pollerDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = activityPollerPrefKey,
                description = "Admob_GAM Activity",
            ),
            content = { ReflectionUtils.getCurrentActivity() },
            callback = { activity ->
                activity?.let {
                    onActivityDisplayed(it, exoplayerPollerPrefKey)
                }
            },
        )
    }

    private fun startExoplayerPolling(activity: Activity?, pollerPrefKey: String) {
        // The player poller starts only when both exoplayer settings exist and muting is allowed;
        // otherwise the activity event is the only result.
        if (exoplayerPoller == null || exoplayerMetaData == null || !AdMuter.isMutingAllowed) return
        // exoplayerPoller is a mutable property, so Kotlin cannot smart-cast it after the null
        // check, hence the assertion.
        val config = exoplayerPoller!!
        val (initialDelayMs, maxDurationMs, delayMultiplier) = config
        DynamicPoller.create(
            dynamicPollerParams = PollerConfig(
                initialDelayMs,
                maxDurationMs,
                delayMultiplier,
                coroutineScope = coroutineScope,
                pollerDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                sharedPrefKeyForStats = pollerPrefKey,
                description = "Admob_GAM Exoplayer"
            ),
            content = {
                findSurfaceListener(activity)
            },
            callback = {
                it?.let {
                    eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                }
            }
        )
    }
}
