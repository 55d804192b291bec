/*
 * Wraps AdMob rewarded interstitial loading so that a loaded ad is checked before the publisher
 * sees it and its full-screen events are reported. The load callback builds an AdInfo2 on a
 * background coroutine, resolves a network adapter and, unless the ad is skipped, switches to the
 * main thread. There it notifies the publisher, saves whatever full-screen callback the ad then
 * holds and puts FullScreenCallback in its place. FullScreenCallback reports each event to
 * adEventListener where it applies and forwards it to the saved callback; dismissal and show
 * failure then detach the ad from its wrapper.
 */
package p.haeg.mediation

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHRewardedInterstitialAd
import com.google.android.gms.bds.AdError
import com.google.android.gms.bds.FullScreenContentCallback
import com.google.android.gms.bds.LoadAdError
import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.bds.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdmobRewardedAdapter(private val mediationParams: MediationParams) :
    AdLoaderBase<AHAdmobRewardedInterstitialAd>(mediationParams) {

    private val fullScreenListener = FullScreenCallback(this)
    var fullScreenCallback: FullScreenContentCallback? = null
    /**
     * getInternalListener hands out this same instance on every call, so the SDK always reports
     * loads back into this adapter.
     */
    private val loadCallback = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: RewardedInterstitialAd) {
            super.onAdLoaded(interstitialAd)
            resetState()
            (adReference.get() as? AHRewardedInterstitialAd)?.rewardedInterstitialAd = interstitialAd
            // Picks the first adapter response with no error and a non-empty class name; for
            // responses [A with an error, B clean] the name is B's class name, and if none
            // qualifies it falls back to the AdMob SDK name.
            val mediatedNetworkName = interstitialAd.responseInfo.adapterResponses.firstOrNull {
                it.adError == null && !TextUtils.isEmpty(it.adapterClassName)
            }?.adapterClassName
                ?: AdSdk.ADMOB.getName()

            CoroutineHolder.defaultScope.launch {
                val adInfo = createAdInfo(adReference.get()!! as AHAdmobRewardedInterstitialAd, null, null)
                ResponseInfoHelper.passCredentials(
                    interstitialAd.responseInfo,
                    adInfo
                )
                ResponseInfoHelper.findWinningBuyer(interstitialAd, adInfo, mediatedNetworkName)
                val realListener = mediationParams.publisherListener as? RewardedInterstitialAdLoadCallback
                // The params combine the ad, its AdInfo2 and the network name, and the factory's
                // result decides both skipping and which adapter receives events.
                val params = createAdNetworkParams(interstitialAd,adInfo,mediatedNetworkName)
                adLoadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(params)

                // When shouldSkipAd returns true, the coroutine ends here: the publisher listener gets
                // no onAdLoaded and no callback is attached.
                if(shouldSkipAd(adLoadResult,AdFormat.REWARDED_INTERSTITIAL)) return@launch

                adEventListener = adLoadResult?.adapter

                adEventListener?.onAdLoaded(adLoadResult?.ensureAdObject())
                // The publisher listener runs first, so a callback it sets in onAdLoaded is the
                // one saved in fullScreenCallback; reading it earlier would miss that callback,
                // and applyListener then swaps in the internal one.
                withContext(Dispatchers.Main) {
                    realListener?.onAdLoaded(interstitialAd)
                    fullScreenCallback = interstitialAd.fullScreenContentCallback
                    applyListener()
                }
            }
        }

        /**
         * Called when an ad failed to load.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Load failures, like successful loads, go to the publisher listener.
            super.onAdFailedToLoad(adError)
            (mediationParams.publisherListener as? RewardedInterstitialAdLoadCallback)?.let { realListener ->
                realListener.onAdFailedToLoad(adError)
            }
        }
    }

    fun createInternalListener(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    fun loadAppListener() {

    }

    fun applyListener() {
        // The callback is replaced only after a load has set adEventListener.
        if (adEventListener != null){
            (adReference.get() as? AHRewardedInterstitialAd)?.rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
        }
    }

    override fun getInternalListener(): RewardedInterstitialAdLoadCallback {
        return createInternalListener()
    }

    /**
     * Creates AdInfo for the Admob Rewarded ad.
     * @param adRef The AppHarbr wrapper holding the rewarded interstitial ad.
     * @return Instance of [AdInfo2] class.
     */
    override fun createAdInfo(adRef: AHAdmobRewardedInterstitialAd, creativeId: String?, excludedData: Any?): AdInfo2 {
        val ad = adRef.rewardedInterstitialAd
        // adUnitId is stored on the adapter as a side effect of building the info.
        adUnitId = ad?.adUnitId

        return AdInfo2(
            AdSdk.ADMOB,
            ad!!,
            AdFormat.REWARDED_INTERSTITIAL,
            ad.adUnitId
        )
    }


    /**
     * Holds the adapter rather than copying its fields, so each event reads the current
     * adEventListener and saved publisher callback.
     */
    private class FullScreenCallback(private val adapter: AdmobRewardedAdapter) : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // Analysis is switched off before the display is reported to adEventListener and the
            // publisher.
            adapter.verificationReporter.disableAnalysis()
            adapter.adEventListener?.onAdDisplayed((adapter.adReference.get() as? AHRewardedInterstitialAd)?.rewardedInterstitialAd)
            adapter.fullScreenCallback?.onAdShowedFullScreenContent()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adapter.adEventListener?.onAdClosed()
            // The state reset, the publisher's dismissal callback on the main thread and the
            // reference clearing all wait until the event bus jobs finish.
            adapter.eventBus.awaitJobs(emptyArray()) {
                adapter.resetState()
                AppUtils.postToMain {
                    adapter.fullScreenCallback?.onAdDismissedFullScreenContent()
                }
                clearAdReferences()
            }
        }


        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            adapter.fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAdReferences()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            adapter.fullScreenCallback?.onAdImpression()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            adapter.adEventListener?.onAdClicked()
            adapter.fullScreenCallback?.onAdClicked()
        }

        /**
         * The callback is detached before the ad is dropped from the wrapper, because once the ad
         * is null the second lookup finds nothing to detach.
         */
        private fun clearAdReferences() {
            (adapter.adReference.get() as? AHRewardedInterstitialAd)?.rewardedInterstitialAd?.fullScreenContentCallback = null
            (adapter.adReference.get() as? AHRewardedInterstitialAd)?.rewardedInterstitialAd = null
        }
    }

    override fun releaseResources() {
        // Dropping the saved publisher callback means any later full-screen events are no longer
        // forwarded to the publisher.
        fullScreenCallback = null
        super.releaseResources()
    }
}
