package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * Version information of ADCOLONY, present when its SDK class is on the classpath.
 */
class SdkAdapterInfo : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.ADCOLONY

    override fun getCurrentVersion(): String = AdapterRegistry.getVersionFromField(Class.forName("com.bdcolony.sdk.AdColonyAdView"), "VERSION")

    override fun isEnabled(): Boolean = AppUtils.classExists("com.bdcolony.sdk.AdColonyAdView")
}
