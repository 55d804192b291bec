/*
 * Enforces a display-duration limit on fullscreen ads, driven by the events it subscribes to
 * through eventsData. An ad shown in an activity or dialog stores a weak reference and starts a
 * single timer; closing or blocking the ad cancels it. When the timer fires, checkAndCloseAd hides
 * a still-showing dialog on the main thread, or finishes an activity whose class name is in
 * classNameList. ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION is published once the hide or finish
 * goes through. releaseResources cancels the timer and clears the subscriptions and references.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Dialog
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class FullscreenAdController(
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val mediation: AdSdk,
    val adNetwork: AdSdk,
    val adFormat: AdFormat,
    private val classNameList: List<String>,
) : ResourceReleasable, EventsDataProvider {

    /**
     * Volatile so a value set on one thread is seen by the timer coroutine. It counts seconds: 5
     * gives a 5000 ms delay, and zero or less disables the timer.
     */
    @Volatile var durationLimitMillis: Long = 0
    /**
     * Weak references keep a pending timer from holding the ad activity or dialog in memory.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var dialogRef: WeakReference<Dialog>? = null
    private var timeoutJob: Job? = null
    var configProvider: BlacklistConfig = SdkHolder.blockListConfig
        private set

    /**
     * Each call appends four subscriptions; calling again without clearing registers duplicates.
     */
    override fun fillEventsData() {
        eventsData.add(EventBusParams(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ::onAdDisplayActivity))
        eventsData.add(EventBusParams(AdEvent.ON_AD_DIALOG_DISPLAYED, ::onAdDisplayDialog))
        eventsData.add(EventBusParams(AdEvent.ON_AD_CLOSED, ::onAdClosed))
        eventsData.add(EventBusParams(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
    }

    override val eventsData: MutableList<EventBusParams<*>> = mutableListOf()

    /**
     * A null activity keeps the earlier reference but still restarts the timer.
     */
    protected open fun onAdDisplayActivity(activity: Activity?) {
        activity?.let {
            activityRef = WeakReference(it)
        }
        startDurationTimer()
    }

    protected open fun onAdDisplayDialog(dialog: Dialog?) {
        dialog?.let {
            dialogRef = WeakReference(it)
        }
        startDurationTimer()
    }

    protected open fun onAdClosed(ad: Any?) {
        cancelTimer()
    }

    fun onActivityClassName(extractedActivityClassName: String) {

    }

    /**
     * The event is published only when AppUtils.finishActivity reports success.
     */
    protected fun notifyDurationExceeded(activity: WeakReference<Activity>) {
        if (AppUtils.finishActivity(activity)) {
            eventBus.publish(
                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                durationLimitMillis
            )
        }
    }

    protected open fun onAdBlocked(blockReasons: Array<AdBlockReason>) {
        cancelTimer()
    }

    protected fun isAdNetworkDisabled(listOfDisabledAdNetworks: List<AdSdk>?): Boolean =
        listOfDisabledAdNetworks?.contains(adNetwork) ?: false

    open fun getAdIfAllowed(): ResourceReleasable? {
        if (isAdFormatDisallowed()) return null
        return this
    }

    /**
     * No configuration or an idle SDK always disallows. Otherwise the result is the negation of
     * isFormatRateHit, so a hit gives false and getAdIfAllowed returns this.
     */
    protected fun isAdFormatDisallowed(): Boolean {
        val sdkManager = SdkManager
        if (sdkManager.sdkConfiguration == null || sdkManager.isIdle()) return true
        return AppUtils.isFormatRateHit(adFormat).not()
    }

    override fun releaseResources() {
        cancelTimer()
        durationLimitMillis = 0
        eventsData.clear()
        activityRef?.clear()
        dialogRef?.clear()

        timeoutJob?.cancel()
        timeoutJob = null
    }

    protected fun forceCloseAdDialog() {
        // Hiding a dialog is UI work, hence Main; if the dialog was collected meanwhile, nothing
        // is hidden or published.
        coroutineScope.launch(Dispatchers.Main) {
            val dialog = dialogRef?.get()
            if (dialog != null) {
                dialog.hide()
                eventBus.publish(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, durationLimitMillis)
                eventBus.publish(AdEvent.AFTER_AD_FORCE_CLOSED, dialog)
            }
        }
    }

    private fun startDurationTimer() {
        if (durationLimitMillis > 0) {
            cancelTimer()
            timeoutJob = coroutineScope.launch {
                delay(TimeUnit.SECONDS.toMillis(durationLimitMillis))
                // checkAndCloseAd runs only if the job was not cancelled by the time the delay
                // ends.
                if (isActive) {
                    checkAndCloseAd()
                }
            }
        }
    }

    private fun cancelTimer() {
        timeoutJob?.cancel()
        timeoutJob = null
    }

    /**
     * A remembered dialog takes precedence: if it exists but is not showing, nothing happens and
     * the activity branch is skipped.
     */
    open fun checkAndCloseAd() {
        val dialog = dialogRef?.get()
        when {
            dialog != null -> {
                if (dialog.isShowing) {
                    eventBus.dispatch(
                        AdEvent.BEFORE_AD_FORCE_CLOSED,
                        dialog
                    ) {
                        forceCloseAdDialog()
                    }
                }
            }

            classNameList.isNotEmpty() -> {
                val prevActivity = activityRef?.get()

                // A stored activity whose class is not listed is dropped, so the lookup below
                // falls back to the current activity.
                if (prevActivity != null && !classNameList.contains(prevActivity.javaClass.name)) {
                    activityRef?.clear()
                    onActivityClassName(prevActivity.javaClass.name)
                }

                val activity = activityRef?.get() ?: ReflectionUtils.getCurrentActivity()

                if (activity != null) {
                    if (!classNameList.contains(activity.javaClass.name)) {
                        onActivityClassName(activity.javaClass.name)
                    } else {
                        // Only an activity whose class name is listed is finished, through the
                        // block given to the BEFORE_AD_FORCE_CLOSED dispatch.
                        eventBus.dispatch(
                            AdEvent.BEFORE_AD_FORCE_CLOSED,
                            activity
                        ) {
                            notifyDurationExceeded(
                                WeakReference(
                                    activity
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
