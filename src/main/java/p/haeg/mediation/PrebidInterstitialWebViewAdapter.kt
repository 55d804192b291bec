/*
 * Tracks a Prebid interstitial shown in a WebView inside a Prebid AdInterstitialDialog, taking its
 * reflection cache keys from reflectionIdParams. Construction runs setupAd. When the ad loads, the
 * WebView is found in the ad view and attached to displayTracker. When it is displayed, the dialog
 * is found and published as ON_AD_DIALOG_DISPLAYED. Closing the ad releases the
 * PlayerConfigFactory behind getPlayerConfig and dataProvider, and releaseResources unsubscribes
 * the dialog close handler.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

internal class PrebidInterstitialWebViewAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : BaseFullscreenAdapter(
    adNetworkParams,
    AdFeaturesManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            emptyList(),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.sdkOrigin,
            adNetworkParams.mediatorExtraData.adUnitId,
            null
        )
    ),
    false
), PlayerConfigProvider {

    override fun getPlayerConfig(
        adDataType: ResponseType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase = playerConfig.getPlayerConfig(adDataType, playerConfigOwner)

    /**
     * Declared above the init block, so both this and viewTracker are set before setupAd runs,
     * because property initializers and init blocks run in source order.
     */
    private val playerConfig =
        PlayerConfigFactory(adNetworkParams)
    private val viewTracker = DialogCloseHandler(adNetworkParams)

    init {
        setupAd(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null,
            FileUrlDataEnricher()
        )
    }

    override val dataProvider: PrebidConfigDetails get() = playerConfig.dataProvider

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Runs only when the config has WebView details; the callback's safe cast drops any result
        // that is not a WebView.
        dataProvider.let { config ->
            config.webView?.let { detailsRef ->
                DeepSearch.findCachedAsync(
                    reflectionIdParams.webView,
                    WebView::class.java,
                    adNetworkView,
                    detailsRef.md
                ) {
                    (it as? WebView)?.let { webView -> displayTracker.attachView(webView) }
                }
            }
        }
    }

    override fun onAdDisplayed(adView: Any?) {
        super.onAdDisplayed(adView)
        // Checked first because the AdInterstitialDialog class literal below cannot be loaded when
        // that Prebid class is absent.
        if (AppUtils.classExists("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            dataProvider.adDialog?.let { configDetails ->
                reflectionIdParams.androidDialog.let {
                    DeepSearch.findCachedAsync(
                        it, AdInterstitialDialog::class.java,
                        adView, configDetails.md,
                    ) { dialog ->
                        onDialogDisplayed(configDetails, dialog)
                    }
                }
            }
        }
    }

    /**
     * adWrapper stays null without in-app bidding.
     */
    override fun prepareAd(adView: Any?, mediatorExtraData: AdData?) {
        adWrapper = adNetworkParams.inAppBidding?.let {
            PrebidAdInfo(it, adNetworkParams.adHolder as PrebidMetaDataExtractor, mediatorExtraData)
        }
    }

    private fun onDialogDisplayed(
        configDetails: RefGenericConfigAdNetworksDetails,
        dialog: Any?
    ) {
        // A search that found nothing publishes no event.
        if (dialog == null) return
        eventListener.publish(
            AdEvent.ON_AD_DIALOG_DISPLAYED,
            dialog,
        )
    }

    fun stopViewTracking() {
        viewTracker.unsubscribe()
    }

    /**
     * Closing the ad releases playerConfig, the source of getPlayerConfig and dataProvider.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        stopPlayerTracking()
    }

    fun stopPlayerTracking() {
        playerConfig.release()
    }

    override fun releaseResources() {
        super.releaseResources()
        stopViewTracking()
    }
}
