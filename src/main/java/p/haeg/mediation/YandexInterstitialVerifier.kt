/*
 * Verifies Yandex interstitials. Its features manager names the Yandex ad activity as the display
 * activity, and it reads the interstitial additional-data config before calling startAd with the
 * loaded ad. prepareAd binds the ad to a ZandexInterstitialAdapter that holds that config. Ad data
 * is read through the binder's callback, which is first pointed at the ad. On display, it reports
 * the user consumption, publishes the display event, attaches the activity to the binder and
 * publishes the activity event.
 */
package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

class YandexInterstitialVerifier(adNetworkParams: AdNetworkParams) : AdVerificationBase(
    adNetworkParams, buildAdParams(adNetworkParams)
) {
    override fun extractAdObject(adValue: Any?): Any? {
        return null
    }

    override fun extractAdData(adObject: Any?, eventData: String?): Any? {
        // The extractor is pointed at the ad before its data is read, because the data comes from
        // that ad.
        adWrapper!!.adCallback?.setAdRef(WeakReference(adObject))
        return adWrapper!!.adCallback?.data
    }

    override fun parseAdJson(adData: Any): JSONObject? {
        // Ignores adData and returns the extractor's current data, or null when that is not a
        // JSONObject.
        return adWrapper?.adCallback?.data as? JSONObject
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, adObject)
        // When the displayed object is not itself an Activity, the current activity that
        // ReflectionUtils reports is used.
        val activity = if (adObject is Activity) {
            adObject
        } else {
            ReflectionUtils.getCurrentActivity()
        }
        // The binder gets the activity before ON_AD_ACTIVITY_DISPLAYED is published.
        adWrapper!!.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }


    companion object {
        fun buildAdParams(adNetworkParams: AdNetworkParams): AdFeaturesManager {
            return AdFeaturesManager(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.YANDEX,
                    listOf("com.zandex.mobile.ads.common.AdActivity"),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.sdkOrigin,
                    adNetworkParams.mediatorExtraData.defaultId,
                    null
                )
            )
        }
    }

    /**
     * Declared above the init block, so its null initializer runs before loadMediator sets it.
     */
    private var mediator: AdditionalDataConfig? = null

    init {
        loadMediator()
        startAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    override fun prepareAd(adObject: Any?, adData: AdData?) {
        if (adObject == null) return
        if (adData == null) return
        adWrapper = RewardedAdBinder(
            adObject,
            AdFormat.INTERSTITIAL,
            adData,
            ZandexInterstitialAdapter(mediator)
        )
    }

    override fun pauseTracking() {
        super.pauseTracking()
        // Reads the config again on pause, so a reloaded configuration applies to the next
        // binding.
        loadMediator()
    }

    private fun loadMediator() {
        mediator =
            AdapterManager
                .getInstance()
                .getAdapter(
                    AdSdk.YANDEX,
                    AdFormat.INTERSTITIAL
                ) as? AdditionalDataConfig
    }
}
