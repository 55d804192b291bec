/*
 * Relays a rewarded interstitial ad's load and full-screen events between the ad, an internal
 * adapter and the publisher's callbacks. On load, adLoadCallback stores the ad, then builds AdData
 * in a default-scope coroutine and resolves an adapter. Unless shouldSkipAd reports the ad as
 * handled, it forwards the load to the publisher on Main. It then saves the ad's own full-screen
 * callback and puts FullScreenCallback in its place, which informs the adapter and relays each
 * event to the saved callback. Dismissal and failure to show both detach the ad from this
 * listener.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHRewardedInterstitialAd
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.bds.AdError
import com.google.android.gms.bds.FullScreenContentCallback
import com.google.android.gms.bds.LoadAdError
import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GamRewardedInterstitialAdapter(
    private val mediationParams: MediationParams,
) : AdLoaderBase<AHGAMRewardedInterstitialAd>(
    mediationParams
) {

    /**
     * Holds the publisher's own full-screen callback, which FullScreenCallback relays to;
     * releaseResources clears it.
     */
    var fullScreenCallback: FullScreenContentCallback? = null

    private val adLoadCallback = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            resetState()
            adReference.get()?.rewardedInterstitialAd = ad

            // Example: responses [A with an error, B with class name "x.B"] give "x.B". If every
            // response failed or lacks a class name, the GAM name is used.
            val adapterName = ad.responseInfo.adapterResponses
                .firstOrNull {
                    it.adError == null && it.adapterClassName.isNullOrEmpty().not()
                }?.adapterClassName ?: AdSdk.GAM.getName()

            CoroutineHolder.defaultScope.launch {
                val adData = createAdData(adReference.get()!!, null, null)

                ResponseInfoHelper.passCredentials(ad.responseInfo, adData)
                ResponseInfoHelper.findWinningBuyer(ad, adData, adapterName)
                val loadCallback = mediationParams.publisherListener as? RewardedInterstitialAdLoadCallback
                val adPayLoad = createAdNetworkParams(ad, adData, adapterName)
                adLoadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(adPayLoad)

                // When shouldSkipAd returns true, the publisher gets no onAdLoaded and the ad
                // keeps its original callback.
                shouldSkipAd(adLoadResult, AdFormat.REWARDED_INTERSTITIAL).let { isHandled ->
                    if (isHandled.not()) {
                        adEventListener = adLoadResult?.adapter
                        adEventListener?.onAdLoaded(adLoadResult?.ensureAdObject())
                        // The publisher callback and the listener binding run on the main thread.
                        withContext(Dispatchers.Main) {
                            loadCallback?.onAdLoaded(ad)
                            // This is read after the publisher's onAdLoaded, so a callback the
                            // publisher sets there is the one that events are relayed to.
                            fullScreenCallback = ad.fullScreenContentCallback
                            bindFullScreenListener()
                        }
                    }
                }
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            val loadCallback = mediationParams.publisherListener as? RewardedInterstitialAdLoadCallback
            loadCallback?.onAdFailedToLoad(loadAdError)
        }
    }

    private val fullScreenContentListener = FullScreenCallback()

    inner class FullScreenCallback : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            adEventListener?.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adEventListener?.onAdClosed()
            // Resetting state, posting the publisher's dismiss callback to the main thread and
            // clearing the ad references all run inside the block given to awaitJobs, after the
            // adapter has already received onAdClosed.
            eventBus.awaitJobs(emptyArray()) {
                resetState()
                AppUtils.postToMain {
                    fullScreenCallback?.onAdDismissedFullScreenContent()
                }
                clearAdReferences()
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAdReferences()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // Analysis is disabled before the adapter is told the ad is displayed.
            verificationReporter.disableAnalysis()
            adEventListener?.onAdDisplayed(adReference.get()?.rewardedInterstitialAd)
            fullScreenCallback?.onAdShowedFullScreenContent()
        }

        private fun clearAdReferences() {
            // The callback is detached before the ad is dropped, so the ad no longer calls into
            // this listener.
            adReference.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adReference.get()?.rewardedInterstitialAd = null
        }
    }

    fun createAdData(view: AHGAMRewardedInterstitialAd, creativeId: String?, excludedData: Any?): AdData {
        val rewardedInterstitialAd = (view as AHRewardedInterstitialAd).rewardedInterstitialAd
        // Also stores the ad's unit id in adUnitId before building AdData.
        adUnitId = rewardedInterstitialAd?.adUnitId
        return AdData(
            AdSdk.GAM,
            rewardedInterstitialAd!!,
            AdFormat.REWARDED_INTERSTITIAL,
            rewardedInterstitialAd.adUnitId,
        )
    }

    fun onAdReady() {
    }

    fun bindFullScreenListener() {
        // Attached only when an adapter was resolved; otherwise the ad keeps the publisher's
        // callback.
        adEventListener?.let {
            adReference.get()?.rewardedInterstitialAd?.fullScreenContentCallback = fullScreenContentListener
        }
    }

    override fun getInternalListener(): RewardedInterstitialAdLoadCallback {
        // Returns the same adLoadCallback instance every time.
        return getLoadCallback()
    }

    fun getLoadCallback(): RewardedInterstitialAdLoadCallback {
        return adLoadCallback
    }

    override fun releaseResources() {
        // Cleared before the superclass release, so FullScreenCallback no longer relays to the
        // publisher.
        fullScreenCallback = null
        super.releaseResources()
    }

}
