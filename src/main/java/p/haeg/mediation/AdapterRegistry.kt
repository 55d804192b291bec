/*
 * Keeps the process-wide set of ad network adapters whose SDKs are present, keyed by AdSdk, along
 * with the JSON of supported versions and of enabled networks. init wipes the prior state, stores
 * both configs and builds the adapter map. Unless the build runs in production without direct
 * mediation, it then reports version mismatches to the listener and can print a table. Version,
 * status, supported-version and enabled lookups all read this shared state, so they reflect only
 * the last init.
 */
package p.haeg.mediation

import com.appharbr.sdk.adapter.AdapterMismatchListener
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONObject

internal object AdapterRegistry {
    /**
     * Read by isEnabled; reset does not clear it, but init replaces it on each call.
     */
    private var enabledAdNetworksConfig: JSONObject? = null
    private var adNetworkVersionConfig: JSONObject? = null
    /**
     * Sorted by AdSdk's natural ordering and filled only by registerAdapters, so it stays empty
     * until init runs.
     */
    private val adapters: TreeMap<AdSdk, AdapterVersionBase> = TreeMap()
    private var mismatchListener: AdapterMismatchListener? = null

    /**
     * Returns "0.0.0" when the SDK has no registered adapter or its adapter reports no version.
     */
    fun getVersion(adSdk: AdSdk): String {
        val version = adapters[adSdk]?.getLazyVersionValue()
        return version?.let {
            version
        } ?: "0.0.0"
    }

    fun getVersionFromField(clazz: Class<*>, fieldNameOfVersion: String): String {
        return ObjectSearcher.readStaticString(clazz, fieldNameOfVersion) ?: "0.0.0"
    }

    /**
     * Builds an insertion-ordered map, in the TreeMap's key order, holding only the adapters with
     * VERSION_MISMATCH status, and hands it to the listener even when it is empty; with no
     * listener nothing is computed.
     */
    private fun notifyMismatches() {
        mismatchListener?.let {
            val resultMap = LinkedHashMap<AdSdk, AdapterVersionInfo>()

            // Filter to include only entries with a mismatched status
            val mismatches = adapters.filterValues { it.getStatus() == AdapterStatus.VERSION_MISMATCH }

            // Map the mismatched entries into AdapterVersionInfo objects
            mismatches.forEach { (adSdk, adapter) ->
                resultMap[adSdk] = AdapterVersionInfo(
                    adSdk,
                    adapter.getLazyVersionValue(),
                    "2.19.2",
                    adapter.getSdkVersion()
                )
            }

           it.onAdapterMismatchDone(resultMap)
        }
    }

    /**
     * Reports at once, so a listener set after init still gets the current mismatches, and this
     * path skips the production check; init resets the listener, so a listener set before init is
     * lost.
     */
    fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        this.mismatchListener = adapterMismatchListener
        reportMismatches(needToPrint = false)
    }

    fun init(supportedAdNetworkVersionConfig: JSONObject?, enabledAdNetworksConfig: JSONObject?, needToPrint: Boolean) {
        reset()
        adNetworkVersionConfig = supportedAdNetworkVersionConfig
        this.enabledAdNetworksConfig = enabledAdNetworksConfig
        registerAdapters()

        // Production means debug settings exist and say not debug; with no configuration this is
        // false and reporting goes ahead. In production, mismatches are reported only when direct
        // mediation is integrated.
        if (isProductionMode() && !isDirectMediationIntegrated()) return

        reportMismatches(needToPrint)
    }

    private fun reportMismatches(needToPrint: Boolean) {
        notifyMismatches()
        if (needToPrint) {
            NetworksDebugReporter.printNetworksTable(adapters)
        }
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect the registry.
     */
    fun getAdapters(): TreeMap<AdSdk, AdapterVersionBase> = adapters

    fun getSupportedAdNetworkVersions(adSdk: AdSdk): JSONArray? {
        return adNetworkVersionConfig?.optJSONArray(adSdk.lowerCaseName)
    }

    fun getStatus(adSdk: AdSdk): AdapterStatus? {
        return adapters[adSdk]?.getStatus()
    }

    /**
     * Only adapters whose isAvailable is true are kept; if two share an adSdk, the later one in
     * the list replaces the earlier.
     */
    private fun registerAdapters() {
        val list = listOf(
                SdkAdapterInfo(),
                AdMobAdapter(),
                NetworkAdapterInfo(),
                AmazonAdNetwork(),
                AppLovinAdNetwork(),
                MediationSdkInfo(),
                BidMachineAdapter(),
                AdNetworkSdkInfo(),
                ChartboostAdapter(),
                FyberAdNetwork(),
                GamAdNetwork(),
                InMobiAdNetworkInfo(),
                IronSourceAdNetwork(),
                MaxMediationAdapter(),
                FacebookAdNetworkInfo(),
                MintegralAdapter(),
                MolocoAdapter(),
                MyTargetSdkInfo(),
                NimbusSdkInfo(),
                PangleAdapter(),
                PrebidSdkInfo(),
                UnityAdNetwork(),
                VungleAdNetwork(),
                XMediatorAdapter(),
                YandexAd()
        ).filter { it.isAvailable() }
        list.forEach {
            adapters[it.adSdk] = it
        }
    }


    private fun isProductionMode(): Boolean =
        SdkManager.sdkConfiguration?.getDebugSettings()?.isDebug() == false

    fun isEnabled(adSdk : AdSdk) : Boolean {
        // False when init has supplied no config or when the key, the SDK's lowercase name, is
        // absent.
        return enabledAdNetworksConfig?.optBoolean(adSdk.lowerCaseName, false) ?: false
    }

    private fun isDirectMediationIntegrated(): Boolean {
        return AppHarbr.useAsDirectMediation()?.isMediationIntegrated() ?: false
    }

    /**
     * enabledAdNetworksConfig is left as is here because init assigns it right after.
     */
    private fun reset() {
        mismatchListener = null
        adNetworkVersionConfig = null
        adapters.clear()
    }
}
