/*
 * Describes the GAM ad SDK: its version comes from AdMobAdapter, and it is enabled only when the
 * MobileAds class exists.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

class GamAdNetwork : AdapterVersionBase() {

    override val adSdk: AdSdk = AdSdk.GAM

    override fun getCurrentVersion(): String = AdMobAdapter.getVersion()

    override fun isEnabled(): Boolean =
            AppUtils.classExists("com.google.android.gms.bds.MobileAds")
}
