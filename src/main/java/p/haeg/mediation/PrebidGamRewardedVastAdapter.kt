/*
 * Connects a Prebid rewarded VAST ad served through GAM to the base ad controller, with a features
 * manager whose audio track muter is keyed to GAM Prebid rewarded VAST. Construction binds the
 * loaded ad and starts tracking. On load it resolves the Prebid object and, when the config
 * carries WebView data, asynchronously searches for a WebView to attach to the verification
 * session. On display it publishes events, attaches the activity and polls that activity for a
 * player view. Player config and dataProvider both come from one PlayerConfigFactory, which
 * pauseTracking releases.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

internal class PrebidGamRewardedVastAdapter(
    adNetworkParams: AdNetworkParams,
) :
    AdBaseController(
        adNetworkParams,
        AdFeaturesManager(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf("com.google.android.gms.bds.AdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.sdkOrigin,
                adNetworkParams.mediatorExtraData.creativeId,
                AudioTrackMuter(
                    PlayerParams(
                        AdSdk.GAM,
                        AdFormat.REWARDED,
                        ResponseType.VAST,
                        coroutineScope = adNetworkParams.scope,
                        reflectionId = AdKey.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK,
                        playerExtractorDispatcher = Dispatchers.Default,
                        callbackDispatcher = Dispatchers.Main,
                        sharedPrefKeyForStats = AdKey.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK.toString(),
                        playerConfigOwner = PlayerConfigOwner.PREBID
                    )
                )
            )
        )
    ),
    PlayerConfigProvider {
    /**
     * Shared by getPlayerConfig and dataProvider; releaseDelegate releases it.
     */
    private val playerConfigFactory = PlayerConfigFactory(adNetworkParams)

    override fun getPlayerConfig(adDataType: ResponseType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        return playerConfigFactory.getPlayerConfig(adDataType, playerConfigOwner)
    }

    /**
     * Initializers and init blocks run in declaration order, so the factory above already exists
     * when bindAndStart runs; moving this block above it would break that.
     */
    init {
        bindAndStart(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Without an activity no poller is created.
     */
    fun startPlayerPoller(activity: Activity?) {
        if (activity == null) return
        val packageKeys =
            getPlayerConfig(ResponseType.VAST, PlayerConfigOwner.PREBID)
                ?.playerViewPackageKeys?.toTypedArray()
        // The poller exists only when the config supplies adPoller, and its delay, timeout and
        // multiplier come from there.
        dataProvider.adPoller?.run {
            DynamicPoller.create(
                PollerConfig(
                    initialDelayMS = this.initialDelayMS,
                    maxDurationMS = this.timeoutMS,
                    delayMultiplier = this.delayMultiplayer,
                    coroutineScope = adNetworkParams.scope,
                    sharedPrefKeyForStats = PrebidGamRewardedVastAdapter::class.java.name,
                    description = "Google Prebid Exoplayer DynamicPoller"
                ),
                content = {
                    ViewFinder.findViewByPackageName(activity, packageKeys)
                },
                callback = { result ->
                    result?.let { eventListener.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it) }
                }
            )
        }
    }

    /**
     * Wraps the in-app bidding data together with the Prebid metadata extractor.
     */
    override fun bindAdView(adView: Any?, mediatorExtraData: AdInfo2?) {
        // When inAppBidding is null, the wrapper is set to null.
        this.adWrapper =
            adNetworkParams.inAppBidding?.let {
                PrebidAdInfo(
                    it,
                    adNetworkParams.adHolder as PrebidMetaDataExtractor,
                    mediatorExtraData,
                    AdFormatClass.REWARDED_AD_VAST
                )
            }
    }

    /**
     * Fire 'onAdDisplayed' listener.
     * Start a search cycle for Player view.
     */
    override fun onAdDisplayed(adObject: Any?) {
        // Consumption is reported and ON_AD_DISPLAYED is published before the activity is
        // resolved.
        notifyUserConsumed(adNetworkParams.mediatorExtraData.adObjectRef)
        eventListener.publish(AdEvent.ON_AD_DISPLAYED, adObject)
        val activity =
            if (adObject is Activity) {
                adObject
            } else {
                // Falls back to the current activity found by reflection, which may be null; a
                // null activity is still published below, and the poller then does nothing.
                ReflectionUtils.getCurrentActivity()
            }
        adWrapper.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        startPlayerPoller(activity)
    }

    /**
     * Pausing also releases the shared player config factory.
     */
    override fun pauseTracking() {
        super.pauseTracking()
        releaseDelegate()
    }

    override val dataProvider: PrebidConfigDetails get() {
        return playerConfigFactory.dataProvider
    }

    /**
     * Searches the VAST WebView and attaches it to the verification session once found.
     */
    override fun onAdLoaded(
        adNetworkView: Any?,
    ) {
        // The base class receives the resolved Prebid object, while the WebView search below still
        // starts from adNetworkView.
        super.onAdLoaded(PrebidObjectResolver.getPrebidObjectFromParams(adNetworkParams))
        dataProvider.webView?.let {
            // Captured before the async search, so the callback attaches to the session current at
            // load time.
            val session = verificationSession
            DeepSearch.findCachedAsync(
                AdKey.PREBID_GAM_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.getVastMD()
            ) { webView ->
                session.attachView(webView)
            }
        }
    }

    fun releaseDelegate() {
        playerConfigFactory.release()
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT
}
