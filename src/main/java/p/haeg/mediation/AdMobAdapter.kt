/*
 * Reports AdMob as this adapter's ad SDK, enabled only when the MobileAds class is on the
 * classpath, and reads the SDK version from MobileAds when VersionInfo exists, else returns a
 * fixed string.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.google.android.gms.bds.MobileAds

class AdMobAdapter : AdapterVersionBase() {

    override val adSdk: AdSdk
        get() = AdSdk.ADMOB

    override fun isEnabled(): Boolean =
            AppUtils.classExists("com.google.android.gms.bds.MobileAds")


    override fun getCurrentVersion(): String {
        return getVersion()
    }

    companion object {

        fun getVersion(): String {
            return if (AppUtils.classExists("com.google.android.gms.bds.VersionInfo")) {
                MobileAds.getVersion().toString()
            } else {
                "22.4.0"
            }
        }
    }
}
