/*
 * Wraps a Prebid interstitial that Google Ad Manager renders as an MRAID web page so the shared
 * fullscreen adapter can track it. Construction registers the Prebid feature set with the ad
 * activity class name as the display screen, then runs setupAd with the loaded ad. When the ad
 * loads, the creative's WebView is searched for in the ad view and handed to displayTracker. When
 * it is displayed, the showing activity goes to the ad wrapper and is published. One
 * PlayerConfigFactory backs both getPlayerConfig and dataProvider, and pauseTracking releases it.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidGamInterstitialMraidAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseFullscreenAdapter(
    adNetworkParams,
    AdFeaturesManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            listOf("com.google.android.gms.bds.AdActivity"),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.sdkOrigin,
            adNetworkParams.mediatorExtraData.defaultId,
            null
        )
    ),
    false
), PlayerConfigProvider {

    private val configProvider = PlayerConfigFactory(adNetworkParams)

    init {
        setupAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            FileUrlDataEnricher()
        )
    }

    override fun getPlayerConfig(
        adDataType: ResponseType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return configProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override val dataProvider
        get() = configProvider.dataProvider

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no WebView details in the config, no search runs and no view is attached to
        // displayTracker.
        dataProvider.webView?.let {
            DeepSearch.findCachedAsync(
                AdObjectType.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.md,
                displayTracker::attachView
            )
        }
    }

    /**
     * adWrapper stays null when there is no in-app bidding; adHolder must be a
     * PrebidMetaDataExtractor or the cast throws.
     */
    override fun prepareAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adWrapper = adNetworkParams.inAppBidding?.let {
            PrebidAdInfo(
                it,
                adNetworkParams.adHolder as PrebidMetaDataExtractor,
                mediatorExtraData,
            )
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        resetState()
    }

    fun resetState() {
        configProvider.release()
    }

    override fun onAdDisplayed(adNetworkDisplayObject: Any?) {
        super.onAdDisplayed(adNetworkDisplayObject)
        // When the display object is not an Activity, the current activity is looked up instead
        // and used for both the wrapper and the published event.
        val activity = if (adNetworkDisplayObject is Activity)
            adNetworkDisplayObject
        else ReflectionUtils.getCurrentActivity()
        adWrapper?.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }
}
