/*
 * Works out, once per instance, the ad and SDK version ranges the registry lists for this
 * adapter's adSdk, and whether the current adapter version falls in the ad range. Reading the lazy
 * value calls getCurrentVersion and then loadVersionRanges. That step parses the registry list
 * with Gson, orders it by ad_ver, and fills the range strings and status. If the registry has no
 * list, the list is empty, or no entry passes the SDK filter, status stays VERSION_MISMATCH.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.google.gson.GsonBuilder
import com.google.gson.internal.LinkedTreeMap

abstract class AdapterVersionBase {

    abstract val adSdk: AdSdk

    abstract fun isEnabled(): Boolean

    /**
     * The first getLazyVersionValue call also fills the ranges and status (getStatus makes that call
     * first); until then the range getters return "".
     */
    private val lazyVersion = lazy {
        getCurrentVersion().also { loadVersionRanges(it) }
    }

    abstract fun getCurrentVersion(): String

    fun getLazyVersionValue(): String = lazyVersion.value

    private var sdkVersionRange = ""

    private var adVersionRange = ""

    private var status: AdapterStatus = AdapterStatus.VERSION_MISMATCH

    fun getSdkVersion(): String {
        return sdkVersionRange
    }

    fun getAdVersion(): String {
        return adVersionRange
    }

    fun getStatus(): AdapterStatus {
        getLazyVersionValue()
        return status
    }

    /**
     * Open so subclasses can add checks; the default needs both the registry and the subclass to
     * report enabled.
     */
    open fun isAvailable(): Boolean {
        return AdapterRegistry.isEnabled(adSdk) && isEnabled()
    }


    private fun loadVersionRanges(currentAdapterVersion: String) {

        // Returns early on a null registry entry, leaving both ranges "" and status
        // VERSION_MISMATCH.
        val supportedAdNetworkVersions =
            AdapterRegistry.getSupportedAdNetworkVersions(adSdk) ?: return

        // With a raw ArrayList as the target, Gson turns each JSON object in the list into a
        // LinkedTreeMap.
        val gsonList = GsonBuilder().create().fromJson(
            supportedAdNetworkVersions.toString(),
            ArrayList::class.java
        ) as ArrayList<LinkedTreeMap<String, String>>


        // A missing ad_ver compares as "0".
        val compareByVersion: (Map<String, String>, Map<String, String>) -> Int =
            { oldVer, newVer ->
                val oldVersion = oldVer["ad_ver"] ?: "0"
                val newVersion = newVer["ad_ver"] ?: "0"
                compareVersions(oldVersion, newVersion)
            }


        val versionListSorted = gsonList.sortedWith(compareByVersion)
        if (versionListSorted.isEmpty()) return

        val firstAdSdkVersion = versionListSorted.first()["sdk_ver"]
        val minimumAdSdkVersion = "2.19.2"

        // Taken from the first and last entries of the full sorted list, before filtering; a
        // missing sdk_ver prints as null, for example "null - 5.0".
        sdkVersionRange = "$firstAdSdkVersion - ${versionListSorted.last()["sdk_ver"]}"

        // Keeps only entries where compareVersions(minimumAdSdkVersion, sdk_ver) is at least zero;
        // a missing sdk_ver counts as "0".
        val sdkVersionFiltered = versionListSorted.filter { version ->
            val sdkVer = version["sdk_ver"] ?: "0"
            val isSdkCorrect = compareVersions(
                minimumAdSdkVersion,
                sdkVer
            ) >= 0
            return@filter isSdkCorrect
        }

        // When nothing survives the filter, adVersionRange stays "" and status keeps
        // VERSION_MISMATCH.
        if (sdkVersionFiltered.isNotEmpty()) {

            val minimumAdVersion = sdkVersionFiltered.first()["ad_ver"]
            val maximumAdVersion = sdkVersionFiltered.last()["ad_ver"]

            adVersionRange = "$minimumAdVersion - $maximumAdVersion"

            // The current version must compare at least the first filtered ad_ver and at most the
            // last one; a missing bound is treated as "0".
            val isFromCorrect = compareVersions(
                currentAdapterVersion,
                minimumAdVersion ?: "0"
            ) >= 0

            val isToCorrect = compareVersions(
                currentAdapterVersion,
                maximumAdVersion ?: "0"
            ) <= 0

            // COMPLETE only when both bound checks hold.
            status =
                if (isFromCorrect && isToCorrect)
                    AdapterStatus.COMPLETE
                else
                    AdapterStatus.VERSION_MISMATCH
        }
    }
}
