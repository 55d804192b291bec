/*
 * Works out which ad network SDK served a mediated ad and builds the matching adapter for that
 * ad's format. resolveAndCreateAdapter keeps the SDK already stored in mediatorExtraData unless it
 * is NONE. In that case resolveSdk tries the configured specific ad networks first, then
 * AdapterManager, and reports the ad when both fail. The resolved SDK is written back into
 * mediatorExtraData.sdk before createAdapterForFormat runs, because every format builder switches
 * on that field. Most builders first try an in-app bidding provider and fall back to a per-SDK
 * switch. All lookups read the shared SdkManager.sdkConfiguration, which may be null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.bds.nativead.NativeAd
import com.google.android.gms.bds.nativead.NativeCustomFormatAd

object AdNetworkAdapterFactory {
    /**
     * True only for ADMOB or GAM, so a null SDK gives false.
     */
    private fun isAdmobOrGam(adSdk: AdSdk?) = adSdk == AdSdk.ADMOB || adSdk == AdSdk.GAM

    /**
     * Keeps the specific-network entries whose format map has adFormat and whose value for that
     * format contains the description, then uses the first entry in the map's iteration order.
     * Returns null when the configuration or its map is null, or when nothing matches.
     */
    private fun findSdkForDesc(
        fromMediationSdk: AdSdk,
        adNetworkAdapterDesc: String,
        adFormat: AdFormat
    ): AdSdk? {
        SdkManager.sdkConfiguration?.getSpecificAdNetworks()?.filter {
            it.value.containsKey(adFormat)
        }?.filter {
            it.value[adFormat]?.contains(adNetworkAdapterDesc) ?: false
        }?.entries?.iterator()?.apply {
            // This return, and the two below, leave findSdkForDesc itself, not just the apply
            // block.
            if (!hasNext()) return null
            next().also { entry ->
                if (isAdmobOrGam(fromMediationSdk) && isAdmobOrGam(entry.key)) {
                    return fromMediationSdk
                } else {
                    return entry.key
                }
            }
        }
        return null
    }

    /**
     * Returns null while SdkManager is idle. A bidding ad is credited to the mediating SDK with no
     * lookup. Otherwise the configured lookup comes first. AdapterManager's answer is kept only
     * when isFormatBlocked returns true for it; every other case ends as NONE.
     */
    fun resolveSdk(
        fromMediation: AdSdk,
        adUnitId: String,
        isBidding: Boolean,
        adNetworkDesc: String,
        adFormat: AdFormat
    ): AdSdk? {
        if (SdkManager.isIdle()) return null
        val resultSdk = when {
            isBidding -> fromMediation
            else -> findSdkForDesc(fromMediation, adNetworkDesc, adFormat)
                ?: AdapterManager.instance.resolveAdSdk(fromMediation, adNetworkDesc, adFormat)
                    ?.takeIf { isFormatBlocked(it, adFormat) }
                ?: AdSdk.NONE
        }

        // NONE is reported and becomes null. Any other SDK is returned only if AdapterManager
        // accepts its version for this format.
        return when (resultSdk) {
            AdSdk.NONE -> {
                reportUnsupportedNetwork(fromMediation, adUnitId, adNetworkDesc, adFormat)
                null
            }

            else -> if (AdapterManager.instance.isVersionSupported(
                    resultSdk,
                    adFormat
                )
            ) resultSdk else null
        }
    }

    /**
     * An SDK already set (not NONE) is used as is, without resolveSdk's idle and version checks.
     * For NONE, sdkOrigin acts as the mediator, defaultId as the ad unit, hasCreativeId() as the
     * bidding flag and tag as the network description.
     */
    fun resolveAndCreateAdapter(adNetworkParams: AdNetworkParams): AdLoadResult? {
        val resolvedSdk: AdSdk? = when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.NONE -> resolveSdk(
                adNetworkParams.mediatorExtraData.sdkOrigin,
                adNetworkParams.mediatorExtraData.defaultId,
                adNetworkParams.mediatorExtraData.hasCreativeId(),
                adNetworkParams.tag,
                adNetworkParams.mediatorExtraData.format
            )

            else -> adNetworkParams.mediatorExtraData.sdk
        }

        return when (resolvedSdk) {
            null, AdSdk.NONE -> {
                null
            }

            else -> {
                // Must happen before createAdapterForFormat, since the per-SDK switches read this
                // field rather than resolvedSdk.
                adNetworkParams.mediatorExtraData.sdk = resolvedSdk
                createAdapterForFormat(adNetworkParams)
            }
        }
    }

    private fun reportUnsupportedNetwork(
        fromMediation: AdSdk,
        adUnitId: String,
        adNetworkDesc: String,
        adFormat: AdFormat
    ) {
        // The message also records the initializing flag and whether AdapterManager holds any
        // adapter configs.
        val message = "Do not support Ad Network with this description: $adNetworkDesc" +
                "\n Is Initialization Done: ${SdkManager.initializing}" +
                "\n Adapter Loaded? ${AdapterManager.instance.hasAdapterConfigs()}"

        ImpressionReporter.reportWithInfo(
            ErrorType.AD_NETWORK_NOT_SUPPORTED,
            message,
            AdPayload(adUnitId, null).also {
                it.mediationSdk = fromMediation
                it.adFormat = adFormat
            }
        )
    }

    /**
     * True when any of this SDK's specific-network format maps has adFormat. False for a null
     * configuration or when the SDK has no entry.
     */
    private fun hasFormatForSdk(adSdk: AdSdk, adFormat: AdFormat): Boolean {
        val sdkMap = SdkManager.sdkConfiguration?.getSpecificAdNetworks()?.filter {
            it.key == adSdk
        }

        return sdkMap?.values
            ?.takeIf { it.isNotEmpty() }
            ?.any { it.containsKey(adFormat) } ?: false
    }

    private fun isSdkListed(adSdk: AdSdk): Boolean {
        val configuration = SdkManager.sdkConfiguration
        // With no configuration, a null array is passed to arrayContains.
        return AppUtils.arrayContains(configuration?.getAdNetworks(), adSdk)
    }

    /**
     * Returns true when there is no configuration. It returns false when the SDK is absent from
     * getAdNetworks or has the format among its specific networks. It returns true only in the
     * remaining case, where the SDK is listed but lacks this format.
     */
    private fun isFormatBlocked(adSdk: AdSdk, adFormat: AdFormat): Boolean {
        if (SdkManager.sdkConfiguration != null) {
            if (!isSdkListed(adSdk) || hasFormatForSdk(adSdk, adFormat)) {
                return false
            }
        }
        return true
    }


    private fun createBannerAdapter(adNetworkParams: AdNetworkParams): AdLoadResult? {
        if (adNetworkParams.hasInAppBidding()) {
            // A non-null bidding provider is wrapped and returned at once. A null result falls
            // through to the per-SDK switch.
            AdProviderFactory.createAdapterForFormat(
                AdFormat.BANNER,
                adNetworkParams
            )?.also { return AdNetworkWrapper(it) }
        }

        // The SDKs returned without AdNetworkWrapper are already AdLoadResult types. Any SDK not
        // listed, such as MAX or NONE, yields null.
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.ADCOLONY -> AdNetworkWrapper(AdViewLoadListener(adNetworkParams))
            AdSdk.ADMOB -> AdNetworkWrapper(AdMobBannerAdapter(adNetworkParams))
            AdSdk.APPLOVIN -> ApplovinBannerProvider(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostBannerHandler(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookBannerHandler(adNetworkParams)
            AdSdk.FYBER -> GamBannerStrategy(adNetworkParams)
            AdSdk.GAM -> AdNetworkWrapper(AdMobBannerAdapter(adNetworkParams, AdSdk.GAM))
            AdSdk.IRONSOURCE -> AdNetworkWrapper(IronSourceBannerAdapter(adNetworkParams))
            AdSdk.INMOBI -> AdNetworkWrapper(InMobiBannerVerifier(adNetworkParams))
            AdSdk.MESON -> AdNetworkWrapper(MesonBannerAdapter(adNetworkParams))
            AdSdk.MINTEGRAL -> AdNetworkWrapper(MintegralAdEventListener(adNetworkParams))
            AdSdk.PREBID -> AdNetworkWrapper(PrebidBannerAdapterFactory().createAdapter(adNetworkParams))
            AdSdk.UNITY -> AdNetworkWrapper(UnityBannerAdapter(adNetworkParams))
            AdSdk.VUNGLE -> VungleBannerProvider(adNetworkParams)
            AdSdk.PANGLE -> BannerAdProvider(adNetworkParams)
            AdSdk.BIGO_ADS -> AdNetworkWrapper(BigoBannerAdapter(adNetworkParams))
            AdSdk.YANDEX -> BannerNetworkAdapter(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetBannerStrategy(adNetworkParams)
            AdSdk.BID_MACHINE -> BannerAdNetwork(adNetworkParams)
            else -> null
        }
    }

    private fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): AdLoadResult? {
        // Same bidding-first step as for banners, using the INTERSTITIAL format.
        if (adNetworkParams.hasInAppBidding()) {
            AdProviderFactory.createAdapterForFormat(
                AdFormat.INTERSTITIAL,
                adNetworkParams
            )?.also { return AdNetworkWrapper(it) }
        }

        // Unlisted SDKs give null. MOLOCO appears only in the rewarded switch.
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.ADCOLONY -> AdNetworkWrapper(AdColonyInterstitialAd(adNetworkParams))
            AdSdk.ADMOB -> AdMobInterstitialAdapter(adNetworkParams)
            AdSdk.APPLOVIN -> AppLovinInterstitialProvider(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostInterstitialFactory(adNetworkParams)
            AdSdk.FACEBOOK -> FacebookInterstitialFactory(adNetworkParams)
            AdSdk.FYBER -> AdNetworkWrapper(FyberInterstitialAdapterFactory().createAd(adNetworkParams))
            AdSdk.GAM -> GamInterstitialProvider(adNetworkParams)
            AdSdk.IRONSOURCE -> AdNetworkWrapper(IronSourceInterstitialAdapter(adNetworkParams))
            AdSdk.INMOBI -> InMobiInterstitialHandler(adNetworkParams)
            AdSdk.MINTEGRAL -> InterstitialVideoAdapter(adNetworkParams)
            AdSdk.PREBID -> AdNetworkWrapper(AdapterFactory().createAdapter(adNetworkParams))
            AdSdk.UNITY -> AdNetworkWrapper(UnityInterstitialAd(adNetworkParams))
            AdSdk.VUNGLE -> VungleInterstitialProvider(adNetworkParams)
            AdSdk.PANGLE -> PangleInterstitialAdapter(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoInterstitialAdapter(adNetworkParams)
            AdSdk.YANDEX -> YandexInterstitialAdapter(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetAdNetwork(adNetworkParams)
            AdSdk.BID_MACHINE -> InterstitialAdHandler(adNetworkParams)
            else -> null
        }
    }

    /**
     * Picks the reflection key set from the runtime type of loadedAd. NativeAd uses the unified
     * JSON key, and NativeCustomFormatAd gets GamNativeAd with the custom-format JSON key.
     * Anything else, including null, falls back to the second unified JSON key. Never returns
     * null.
     */
    private fun createNativeAdAdapter(adNetworkParams: AdNetworkParams): AdLoadResult {
        val nativeAdRaw = adNetworkParams.loadedAd
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        val nativeAdObjectSource = when (nativeAdRaw) {
            is NativeAd -> NativeAdWrapper(
                mediatorExtraData.sdk, mediatorExtraData, NativeAdReflectionIds(
                    AdKey.ADMOB_GAM_UNIFIED_NATIVE_JSON,
                    AdKey.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdKey.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )
            is NativeCustomFormatAd -> GamNativeAd(
                mediatorExtraData.sdk, mediatorExtraData, NativeAdReflectionIds(
                    AdKey.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON,
                    AdKey.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdKey.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )
            else -> NativeAdWrapper(
                mediatorExtraData.sdk, mediatorExtraData, NativeAdReflectionIds(
                    AdKey.ADMOB_GAM_UNIFIED_NATIVE_JSON_2,
                    AdKey.ADMOB_GAM_UNIFIED_NATIVE_OBJECT,
                    AdKey.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT
                )
            )
        }
        return NativeStoredAdapter(adNetworkParams, AdHandler(NativeAdJsonParser(), nativeAdObjectSource))
    }

    private fun createNativeAdapter(adNetworkParams: AdNetworkParams): AdLoadResult? {
        if (adNetworkParams.hasInAppBidding()) {
            // A bidding handler is wrapped in NativeStoredAdapter. When none is found, the SDK
            // switch below decides.
            findNativeBiddingAdapter(adNetworkParams)?.also {
                return NativeStoredAdapter(adNetworkParams, it)
            }
        }

        val nativeAdRaw = adNetworkParams.loadedAd
        val mediatorExtraData = adNetworkParams.mediatorExtraData

        return when (mediatorExtraData.sdk) {
            AdSdk.ADMOB, AdSdk.GAM -> createNativeAdAdapter(adNetworkParams)
            // With a null loadedAd, the handler gets a null object source rather than failing
            // here.
            AdSdk.APPLOVIN -> NativeStoredAdapter(
                adNetworkParams, AdHandler(
                    MaxNativeAdJsonExtractor(),
                    nativeAdRaw?.let { NativeAdObjectSource(it, mediatorExtraData) }
                )
            )
            AdSdk.FACEBOOK -> NativeStoredAdapter(
                adNetworkParams,
                AdHandler(MyTargetNativeAdJsonExtractor(), FacebookNativeAd(mediatorExtraData))
            )

            AdSdk.INMOBI -> InMobiNativeProvider(adNetworkParams)
            AdSdk.MINTEGRAL -> NativeStoredAdapter(
                adNetworkParams,
                AdHandler(JsonDataExtractor(), NativeMintegralAd(nativeAdRaw, mediatorExtraData))
            )

            AdSdk.VUNGLE -> VungleNativeHandler(adNetworkParams)
            AdSdk.BIGO_ADS -> NativeAdAdapter(adNetworkParams)
            AdSdk.MYTARGET -> MyTargetNativeHandler(adNetworkParams)
            AdSdk.BID_MACHINE -> NativeAdNetworkAdapter(adNetworkParams)
            else -> null
        }
    }


    private fun findNativeBiddingAdapter(
        adNetworkParams: AdNetworkParams
    ): AdHandler? {
        // Passes NATIVE_AD as the format class, together with the bidding data and tag from the
        // params.
        return AdProviderFactory.createNativeAd(
            adNetworkParams.mediatorExtraData,
            adNetworkParams.loadedAd,
            adNetworkParams.inAppBidding,
            adNetworkParams.tag,
            AdFormatClass.NATIVE_AD
        )
    }


    private fun createRewardedAdapter(adNetworkParams: AdNetworkParams): AdLoadResult? {
        // Same bidding-first step as for banners, using the REWARDED format.
        if (adNetworkParams.hasInAppBidding()) {
            AdProviderFactory.createAdapterForFormat(
                AdFormat.REWARDED,
                adNetworkParams
            )?.also { return AdNetworkWrapper(it) }
        }

        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.ADCOLONY -> AdNetworkWrapper(AdColonyRewardedAdapter(adNetworkParams))
            AdSdk.ADMOB -> AdMobRewardedProvider(adNetworkParams)
            AdSdk.APPLOVIN -> ApplovinRewardedAdNetwork(adNetworkParams)
            AdSdk.CHARTBOOST -> ChartboostRewardedHandler(adNetworkParams)
            AdSdk.FACEBOOK -> RewardedAdapter(adNetworkParams)
            AdSdk.FYBER -> AdNetworkWrapper(FyberAdapterFactory().createAdapter(adNetworkParams))
            AdSdk.GAM -> RewardedAdProvider(adNetworkParams)
            AdSdk.IRONSOURCE -> AdNetworkWrapper(IronSourceRewardedAd2(adNetworkParams))
            AdSdk.INMOBI -> InMobiRewardedAdapter(adNetworkParams)
            AdSdk.MINTEGRAL -> MintegralRewardedProvider(adNetworkParams)
            AdSdk.PREBID -> AdNetworkWrapper(PrebidRewardedAdapter(adNetworkParams, PrebidMediationRefIdParams()))
            AdSdk.UNITY -> AdNetworkWrapper(UnityRewardedAdapter(adNetworkParams))
            AdSdk.VUNGLE -> MyTargetAdObjectSource(adNetworkParams)
            AdSdk.PANGLE -> PangleAdNetwork(adNetworkParams)
            AdSdk.BIGO_ADS -> BigoRewardedHandler(adNetworkParams)
            AdSdk.YANDEX -> AdNetworkWrapper(YandexRewardedNetwork(adNetworkParams))
            AdSdk.MYTARGET -> RewardedAdNetworkHandler(adNetworkParams)
            AdSdk.BID_MACHINE -> BidMachineRewardedAdNetwork(adNetworkParams)
            AdSdk.MOLOCO -> MolocoRewardedAdapter(adNetworkParams)
            else -> null
        }
    }

    private fun createRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams): AdLoadResult? {
        // Only AdMob and GAM are supported here, and no bidding provider is tried. GAM reuses the
        // AdMob adapter with AdSdk.GAM passed in.
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.ADMOB -> AdNetworkWrapper(AdMobRewardedInterstitialAdapter(adNetworkParams))
            AdSdk.GAM -> AdNetworkWrapper(AdMobRewardedInterstitialAdapter(adNetworkParams, AdSdk.GAM))
            else -> null
        }
    }

    /**
     * Dispatches on the ad's format, and any format without a builder gives null. Any Throwable
     * thrown while building is logged and turned into null, so callers see every failure only as a
     * null result.
     */
    fun createAdapterForFormat(adNetworkParams: AdNetworkParams): AdLoadResult? {
        return try {
            when (adNetworkParams.mediatorExtraData.format) {
                AdFormat.BANNER -> createBannerAdapter(adNetworkParams)
                AdFormat.INTERSTITIAL -> createInterstitialAdapter(adNetworkParams)
                AdFormat.REWARDED -> createRewardedAdapter(adNetworkParams)
                AdFormat.REWARDED_INTERSTITIAL -> createRewardedInterstitialAdapter(adNetworkParams)
                AdFormat.NATIVE -> createNativeAdapter(adNetworkParams)
                else -> null
            }
        } catch (e: Throwable) {
            SdkLogger.logThrowable(e)
            null
        }
    }
}
