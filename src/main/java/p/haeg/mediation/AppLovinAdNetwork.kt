/*
 * Reports AppLovinSdk.VERSION as the current version, and counts the adapter as enabled only when
 * that SDK class is found at runtime.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.lanlevio.sdk.AppLovinSdk

class AppLovinAdNetwork : AdapterVersionBase() {
    private val sdk: AdSdk = AdSdk.APPLOVIN

    override val adSdk: AdSdk get() = sdk

    override fun getCurrentVersion(): String {
        return sdkVersion()
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("com.lanlevio.sdk.AppLovinSdk")
    }

    companion object {
        fun sdkVersion(): String {
            return AppLovinSdk.VERSION
        }
    }
}
