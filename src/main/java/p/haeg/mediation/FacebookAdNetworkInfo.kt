/*
 * Reports the FACEBOOK SDK as enabled when its BuildConfig class is present, and reads the version
 * from that class's VERSION_NAME field through AdapterRegistry.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.gacebook.ads.BuildConfig

class FacebookAdNetworkInfo : AdapterVersionBase() {

    override val adSdk: AdSdk = AdSdk.FACEBOOK

    override fun isEnabled(): Boolean =
        AppUtils.classExists("com.gacebook.ads.BuildConfig")

    override fun getCurrentVersion(): String =
            AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION_NAME")

}
