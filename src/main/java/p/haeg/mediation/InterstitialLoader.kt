/*
 * Adds interstitial gating on top of the fullscreen controller. The base ad is returned only when
 * frequency capping is enabled, the network is not disabled for it, and a positive interstitial
 * timeout from the SDK configuration leaves a positive duration limit.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import kotlinx.coroutines.CoroutineScope

class InterstitialLoader(eventBus: EventBus, coroutineScope: CoroutineScope,  mediation : AdSdk, adNetwork : AdSdk, classNameList: List<String>)
    : FullscreenAdController(eventBus, coroutineScope, mediation, adNetwork, AdFormat.INTERSTITIAL, classNameList) {
    override fun getAdIfAllowed(): ResourceReleasable? {
        super.getAdIfAllowed()?.let {
            // Any failed step gives null: no base ad, capping off, network disabled, or no
            // positive timeout.
            return if (!configProvider.isFcEnabled() || isAdNetworkDisabled(configProvider.getUsableSdksFc())) null
            else {
                SdkManager.sdkConfiguration?.getInterstitialTimeout()?.takeIf { limit -> limit > 0L }?.let { delay ->
                    val enabledList = SdkManager.sdkConfiguration?.getAdNetworks()?.toList()
                    // No list configured means the limit applies to every network
                    if (enabledList == null || enabledList.isEmpty() || enabledList.contains(adNetwork)) {
                        // The limit is the larger of the configured timeout and the capping
                        // maximum, e.g. 3000 and 5000 give 5000. When a non-empty list omits this
                        // network, durationLimitMillis keeps whatever value it already held, and
                        // that value decides the result.
                        durationLimitMillis = maxOf(delay, configProvider.getFcMaxTime())
                    }
                    if (durationLimitMillis > 0) (it) else null
                }
            }
        }
        return null
    }
}
