/*
 * Process-wide entry point that starts the SDK, reacts to the configuration result, and routes ad
 * queries and cleanup to one of two stores. initialize starts the scheduler, the crash handler and
 * ANR watching. It then calls startInitialization, which stores the listener and asks SdkHolder to
 * initialize with initCallback. The result code decides what happens next: feature setup and a
 * success call to the listener, or cleared views and a dropped listener. Each ad-facing method
 * checks isMediationIntegrated to choose between adQualityManager and adEventsStore.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.ConfigurationHolder
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHRewardedAdDisplayListener
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers

object SdkManager {

    /**
     * Cleared on the main thread after a reported success or on FAILURE_AND_STOP. initializeOnce
     * reuses whatever value is still stored.
     */
    var initListener: OnAppHarbrInitializationCompleteListener? = null

    var sdkConfiguration: AHSdkConfiguration? = null
    var rewardedAdDisplayListener: AHRewardedAdDisplayListener? = null

    /**
     * Set true on SUCCESS and SUCCESS_PERIODIC and false on FAILURE_AND_STOP. Together with
     * initRequested it decides isIdle.
     */
    val initializing = AtomicBoolean(false)
    /**
     * Claimed through compareAndSet in initializeOnce, so concurrent callers start at most one
     * request. It is reset after any non-null result.
     */
    val initRequested = AtomicBoolean(false)
    val adEventsStore = AdObjectRegistry<DirectAdHook>()
    val adQualityManager = AdQualityAdapterManager()
    /**
     * Read by initializeOnce and logAutoPlaySettings.
     */
    val sdkReady = AtomicBoolean(false)

    val eventBus = EventBus(CoroutineHolder.defaultScope)

    /**
     * Given to the uncaught exception handler. onComplete sends crashes saved earlier, and onError
     * wraps the throwable in an Exception for the crash reporter.
     */
    val eventBusListener = object : UncaughtExceptionHandler.ErrorCallback {
        override fun onComplete() {
            CrashReporter.INSTANCE.reportSavedCrashes(null)
        }

        override fun onError(exception: Throwable) {
            CrashReporter.INSTANCE.handleCrash(Exception(exception))
        }
    }

    private val initCallback = object : ConfigCallback {
        override fun onResult(result: ResultCode?) {
            // A null result is ignored completely, so initRequested stays set.
            result?.let {
                // Settings are reloaded for every non-null result before branching.
                AppConfig.loadSettings()
                when (it) {
                    ResultCode.SUCCESS_PERIODIC -> {
                        initializing.set(true)
                        // A periodic success only drops stored ad references. It skips feature
                        // setup and the listener.
                        clearAdReferences()
                    }

                    ResultCode.FAILURE_AND_STOP -> {
                        initializing.set(false)
                        clearAllViews()
                        AppUtils.runOnMainThread {
                            initListener = null
                        }
                    }

                    ResultCode.SUCCESS -> {
                        initializing.set(true)
                        AdMuter.muteAds()
                        AdapterManager.instance.reload()
                        loadConfiguration()
                        initFeatureHandlers()
                        clearAdReferences()
                        logAutoPlaySettings()
                        eventBusListener.onComplete()
                        RequestManager.instance.flushRequests()
                        AbNormalDataSender.launchSend(Dispatchers.IO)
                        // The listener hears success only when mediation is integrated. Otherwise
                        // it stays stored.
                        AppUtils.runOnMainThread {
                            if (adQualityManager.isMediationIntegrated()) {
                                initListener?.onSuccess()
                                initListener = null
                            }
                        }
                    }

                    else -> {}
                }
                // Cleared for every non-null result, including codes with no branch, so a later
                // initializeOnce can claim it again.
                initRequested.set(false)
            }
        }
    }

    /**
     * A null ad yields UNKNOWN. Without mediation integration, a String is looked up as an ad unit
     * id and any other object as the ad itself.
     */
    fun resolveAdResult(ad: Any?, adFormat: AdFormat): AdResult {
        return if (ad != null) {
            if (adQualityManager.isMediationIntegrated()) {
                adQualityManager.directMediationAdReferences.getAdResult(ad, adFormat)
            } else {
                if (ad is String) {
                    adEventsStore.getAdResultByUnitId(ad, adFormat)
                } else {
                    adEventsStore.getAdResult(ad, adFormat)
                }
            }
        } else {
            AdResult(AdStateResult.UNKNOWN)
        }
    }

    private fun loadConfiguration() {
        // A null configuration keeps the previous sdkConfiguration.
        ConfigurationHolder.getConfiguration()?.let { config ->
            sdkConfiguration = config
        }
    }

    fun initialize(
        appLaunchTime: Long,
        initializationListener: OnAppHarbrInitializationCompleteListener?
    ) {
        setEnabled(false)
        Scheduler.start(Dispatchers.IO)
        // The default uncaught exception handler is installed on the main thread inside a
        // SafeTask.
        TaskExecutor.instance.executeOnMain(SafeTask { setExceptionHandler() })
        // Main-thread stalls are reported as the SDK's or the app's, by the main thread's frames.
        AnrWatchDog.start { anr ->
            val type = if (CrashReporter.INSTANCE.isFromSdk(Exception(anr))) ErrorType.SDK_ANR else ErrorType.APP_ANR
            CrashReporter.INSTANCE.reportThrowable(anr, "saved_exception", type, "anr", null)
        }
        AbNormalDataSender.scheduleSend(appLaunchTime)
        // Runs last, after the scheduler, crash handling and the ANR watchdog are started.
        startInitialization(initializationListener)
    }

    private fun setExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(
            UncaughtExceptionHandler(eventBusListener)
        )
    }

    private fun startInitialization(initializationListener: OnAppHarbrInitializationCompleteListener?) {
        initListener = initializationListener
        // Results arrive in initCallback.onResult.
        SdkHolder.initialize(Dispatchers.IO, Dispatchers.Main, initCallback)
    }

    fun notifyAdUnit(adUnitId: String?, adFormat: AdFormat) {
        // A null ad unit id does nothing.
        adUnitId?.let {
            if (adQualityManager.isMediationIntegrated()) {
                adQualityManager.directMediationAdReferences.notifyAdUsed(it, adFormat)
            } else {
                adEventsStore.notifyAdUsed(it, adFormat)
            }
        }
    }

    fun removeBannerViews(listOfViews: List<ViewGroup>) {
        adQualityManager.removeBannerViews(listOfViews)
        // Both stores receive the same list.
        adEventsStore.updateBannerViews(listOfViews)
    }

    fun setEnabled(enable: Boolean) {
    }

    fun destroyAd(ad: Any?, adFormat: AdFormat) {
        // A null ad does nothing. Banners are also destroyed in AdLifecycleRegistry, and every
        // format is removed from both stores.
        ad?.let {
            if (adFormat == AdFormat.BANNER) {
                AdLifecycleRegistry.destroyAd(it)
            }
            adQualityManager.removeAd(adFormat, it)
            adEventsStore.releaseAd(adFormat, it)
        }
    }

    private fun clearAdReferences() {
        // Runs on SUCCESS and SUCCESS_PERIODIC and empties the mediation references and the direct
        // registry.
        adQualityManager.directMediationAdReferences.destroyAllAds()
        adEventsStore.destroyAllAds()
    }

    /**
     * Returns false when there is no configuration or no debug settings.
     */
    fun isBlockAllEnabled() = sdkConfiguration?.getDebugSettings()?.let { config ->
        config.isBlockAll()
    } ?: false

    fun isDebugEnabled() = sdkConfiguration?.getDebugSettings()?.isDebug() ?: false

    private fun initFeatureHandlers() {
        DeepSearch.clear()
        JsonFieldScanner.noop()
        ObjectSearcher.init()
    }

    fun initializeOnce() {
        // Runs only while the SDK is not ready and no request is pending, using the listener
        // stored earlier, which may already be null.
        if (!sdkReady.get() && initRequested.compareAndSet(false, true)) {
            startInitialization(initListener)
            Scheduler.start(Dispatchers.IO)
        }
    }

    fun clearAllViews() {
        // Called on FAILURE_AND_STOP to release views and ads from both stores.
        adQualityManager.removeAllViews()
        adEventsStore.releaseAllAds()
    }

    fun logAutoPlaySettings() {
        // Reports only when running in the configured process and sdkReady is set.
        if (AppUtils.isProcessRunning(AppHarbr.getContext(), AppConfig.processName) && sdkReady.get()) {
            ImpressionReporter.reportWithId(
                ErrorType.PIMP,
                "pimp",
                buildString {
                    append("Auto play sound: featureFlag ")
                    append(SdkHolder.blockListConfig.isApsEnabled())
                    append(", publisher muted flag ")
                    append(sdkConfiguration?.isMuted())
                    append("\nInterstitial Ad Time Limit: featureFlag ")
                    append(SdkHolder.blockListConfig.isFcEnabled())
                    append("Rewarded Ad Time Limit: featureFlag ")
                    append(SdkHolder.blockListConfig.isFcrEnabled())
                    append(", publisher Interstitial Timeout ")
                    // A missing timeout, or one of zero or less, prints None. For example, a
                    // timeout of 0 gives "publisher Interstitial Timeout None".
                    append(sdkConfiguration?.getInterstitialTimeout()?.takeIf { it > 0 } ?: "None")
                    append("\n, publisher Rewarded Timeout ")
                    append(sdkConfiguration?.getRewardedTimeout()?.takeIf { it > 0 } ?: "None")
                    append("\nNetwork Sdk Versions: ")
                    append(
                        AdapterRegistry.getAdapters().entries.joinToString(", ") { "${it.key} = ${it.value.getLazyVersionValue()}" }
                    )
                }
            )
        }
    }

    /**
     * Because initializing stays true after either success code, this is true only before any
     * success or after FAILURE_AND_STOP, with no request pending.
     */
    fun isIdle() = !initializing.get() && !initRequested.get()
    /**
     * Returns null when mediation is not integrated.
     */
    fun getMediatedAdQualityManager() = if (adQualityManager.isMediationIntegrated()) adQualityManager else null
}
