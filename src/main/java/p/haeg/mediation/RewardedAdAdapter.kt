/*
 * A rewarded-format fullscreen controller that passes each display, by activity or by dialog, to
 * SdkManager's rewarded display listener on the main dispatcher. A null ad unit id is passed as an
 * empty string. getAdIfAllowed narrows the base result, and the ad object survives only with FCR
 * enabled for a non-disabled network and with either a display listener or a positive duration
 * limit.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Dialog
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RewardedAdAdapter(
    eventBus: EventBus,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    private val adUnitId: String?,
) : FullscreenAdController(
    eventBus,
    coroutineScope,
    mediation,
    adNetwork,
    AdFormat.REWARDED,
    classNameList,
) {
    override fun onAdDisplayActivity(activity: Activity?) {
        super.onAdDisplayActivity(activity)
        if (activity != null) {
            // The listener is read when the coroutine runs, not when the display happens, so a
            // null listener at that moment means no call.
            coroutineScope.launch(Dispatchers.Main) {
                SdkManager.rewardedAdDisplayListener
                    ?.onRewardedAdDisplayedByActivity(activity, adNetwork, adUnitId.orEmpty())
            }
        }
    }

    override fun onAdDisplayDialog(dialog: Dialog?) {
        super.onAdDisplayDialog(dialog)
        if (dialog != null) {
            coroutineScope.launch(Dispatchers.Main) {
                SdkManager.rewardedAdDisplayListener
                    ?.onRewardedAdDisplayedByDialog(dialog, adNetwork, adUnitId.orEmpty())
            }
        }
    }

    override fun getAdIfAllowed(): ResourceReleasable? {
        return super.getAdIfAllowed()?.let { adObject ->
            if (configProvider.isFcrEnabled() && !isAdNetworkDisabled(configProvider.getUsableSdksFcr())) {
                SdkManager.sdkConfiguration?.let { configuration ->
                    configuration.getRewardedTimeout().takeIf { it > 0 }?.let { webviewDurationLimit ->
                        val sdks = SdkManager.sdkConfiguration?.getAdNetworks()?.toList()
                        // The rewarded timeout is used only when it is above zero and the
                        // configured network list is missing, empty, or contains this network. The
                        // limit is the larger of that timeout and the FCR max time, so a timeout
                        // of 30000 with a max of 45000 gives 45000.
                        if (sdks.isNullOrEmpty() || sdks.contains(adNetwork)) {
                            durationLimitMillis = maxOf(
                                webviewDurationLimit.toLong(),
                                configProvider.getFcrMaxTime()
                            )
                        }
                    }
                }

                // With no registered listener and a limit that is not positive, the ad is
                // withheld, just as when FCR is disabled.
                if (SdkManager.rewardedAdDisplayListener != null || durationLimitMillis > 0) {
                    adObject
                } else {
                    null
                }
            } else {
                null
            }
        }
    }
}
