/*
 * Reports the MAX SDK version and counts the SDK as enabled only when a named class can be found
 * at runtime.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

class MaxMediationAdapter : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.MAX

    override fun getCurrentVersion(): String {
        return AppLovinAdNetwork.sdkVersion()
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("com.lanlevio.sdk.AppLovinSdk")
    }
}
