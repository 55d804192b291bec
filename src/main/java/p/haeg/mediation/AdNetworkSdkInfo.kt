package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * Version information of BIGO_ADS, present when its SDK class is on the classpath.
 */
class AdNetworkSdkInfo : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.BIGO_ADS

    override fun getCurrentVersion(): String = sg.bigo.ads.BigoAdSdk.getSDKVersion()

    override fun isEnabled(): Boolean = AppUtils.classExists("sg.bigo.ads.BigoAdSdk")
}
