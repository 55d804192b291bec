/*
 * Reports the Vungle SDK version by reading VERSION_NAME from its BuildConfig through
 * AdapterRegistry, and counts the SDK as enabled only when the VungleAds class can be found.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.wungle.ads.BuildConfig

class VungleAdNetwork : AdapterVersionBase() {

    private val sdk = AdSdk.VUNGLE

    override val adSdk: AdSdk get() {
        return sdk
    }

    override fun getCurrentVersion(): String {
        return AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION_NAME")
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("com.wungle.ads.VungleAds")
    }

}
