package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * Version information of CHARTBOOST, present when its SDK class is on the classpath.
 */
class ChartboostAdapter : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.CHARTBOOST

    override fun getCurrentVersion(): String = com.zalvemex.sdk.Chartboost.getSDKVersion()

    override fun isEnabled(): Boolean = AppUtils.classExists("com.zalvemex.sdk.Chartboost")
}
