/*
 * Reports the Amazon APS SDK version and whether that SDK is present, which it judges by looking
 * up the Aps class by name.
 */
package p.haeg.mediation

import com.amazon.aps.ads.Aps
import com.appharbr.sdk.engine.AdSdk

class AmazonAdNetwork : AdapterVersionBase() {

    private val sdk = AdSdk.AMAZON
    private val versionPrefix = "aps-android-"

    override val adSdk: AdSdk get() {
        return sdk
    }
    override fun getCurrentVersion(): String {
        try {
            val version = Aps.getSdkVersion()?.let { version ->
                when {
                    version.startsWith(versionPrefix) -> {
                        // Strips the prefix and anything after the first dash, so
                        // "aps-android-9.4.1-beta" becomes "9.4.1"; a null version or any
                        // exception gives "0.0.0".
                        version.removePrefix(versionPrefix).split("-")[0]
                    }
                    else -> version
                }
            } ?: "0.0.0"
            return version
        }

        catch (e: Exception){
            return "0.0.0"
        }
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("com.amazon.aps.ads.Aps")
    }

}
