/*
 * Wraps Yandex rewarded ad loading so the SDK handles each load before the publisher hears of it.
 * The internal load listener, handed out by getInternalListener, stores the loaded ad weakly,
 * attaches the event listener and resolves an ad network adapter on a coroutine. Only after that
 * coroutine finishes is the publisher's own load listener told of the ad, on the main thread.
 * Shown, clicked and dismissed events then go to the resolved adapter, while failures to show,
 * impressions and rewards are only logged.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.zandex.mobile.ads.common.AdError
import com.zandex.mobile.ads.common.AdRequestError
import com.zandex.mobile.ads.common.ImpressionData
import com.zandex.mobile.ads.rewarded.Reward
import com.zandex.mobile.ads.rewarded.RewardedAd
import com.zandex.mobile.ads.rewarded.RewardedAdEventListener
import com.zandex.mobile.ads.rewarded.RewardedAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class YandexRewardedAdapter(mediationParams: MediationParams) : AdAdapterBase<RewardedAd>(mediationParams) {

    private var externalLoadListener: RewardedAdLoadListener? = null

    init {
        // The publisher's listener is kept only if it is a RewardedAdLoadListener; otherwise it is
        // null and load results are not passed on.
        externalLoadListener = mediationParams.publisherListener as? RewardedAdLoadListener
        initialize()
    }

    private val internalLoadListener = object : RewardedAdLoadListener {
        override fun onAdFailedToLoad(error: AdRequestError) {
            // Load failures are logged and forwarded to the external listener.
            SdkLogger.logSevere("Yandex onAdFailedToLoad -> ${error.code} | ${error.adUnitId}")
            externalLoadListener?.onAdFailedToLoad(error)
        }

        override fun onAdLoaded(rewarded: RewardedAd) {
            resetState()
            adReference = WeakReference(rewarded)

            rewarded.setAdEventListener(eventListener)

            // The rewarded parameter keeps the ad strongly reachable, so adReference.get() is
            // non-null here and the !! in createMediationData holds.
            val yandexMediationData = createMediationData(adReference.get(), null, null)
            val adEventLoadListener = createAdNetworkParams(
                rewarded,
                yandexMediationData,
                "YandexMediationAdapter"
            )

            adEventLoadListener.scope.launch {
                adLoadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(adEventLoadListener)
                // When the ad is skipped, adEventListener is not set, so later show, click and
                // dismiss events reach no adapter.
                if (shouldSkipAd(adLoadResult, AdFormat.REWARDED)) {
                    return@launch
                }
                adEventListener = adLoadResult?.adapter
                adEventListener?.onAdLoaded(adLoadResult?.ensureAdObject())
            }.invokeOnCompletion {
                CoroutineHolder.defaultScope.launch(Dispatchers.Main) {
                    externalLoadListener?.onAdLoaded(rewarded)
                }
            }
        }
    }

    private val eventListener = object : RewardedAdEventListener {
        override fun onAdClicked() {
            adEventListener?.onAdClicked()
            SdkLogger.logConfig("Yandex onAdClicked")
        }

        override fun onAdDismissed() {
            adEventListener?.onAdClosed()
            SdkLogger.logConfig("Yandex onAdDismissed")
        }

        override fun onAdFailedToShow(adError: AdError) {
            SdkLogger.logConfig("Yandex onAdFailedToShow")
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            SdkLogger.logConfig("Yandex onAdImpression")
        }

        override fun onAdShown() {
            adEventListener?.onAdDisplayed(adReference.get())
            SdkLogger.logConfig("Yandex onAdShown")
        }

        override fun onRewarded(reward: Reward) {
            SdkLogger.logConfig("Yandex onRewarded -> ${reward.amount} | ${reward.type}")
        }
    }

    fun createMediationData(adView: RewardedAd?, creativeId: String?, excludedData: Any?): AdInfo {
        // Records the ad unit id on the adapter as a side effect before the AdInfo is built.
        adUnitId = adView?.info?.adUnitId
        return AdInfo(
            AdSdk.YANDEX,
            adView!!,
            AdFormat.REWARDED,
            adUnitId
        )
    }

    override fun getInternalListener(): RewardedAdLoadListener? = internalLoadListener

    fun onAdStart() {
        // Do nothing
    }

    fun onAdStop() {
        // Do nothing
    }
}
