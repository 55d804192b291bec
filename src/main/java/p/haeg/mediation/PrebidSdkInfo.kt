/*
 * Reports the Prebid SDK's version by reading the VERSION field of
 * org.prebid.mobile.core.BuildConfig. It counts as enabled only when that class is found at
 * runtime.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import org.prebid.mobile.core.BuildConfig

class PrebidSdkInfo : AdapterVersionBase() {

    val sdk = AdSdk.PREBID

    override val adSdk: AdSdk get() {
        return sdk
    }

    override fun getCurrentVersion(): String {
        return AdapterRegistry.getVersionFromField(
            BuildConfig::class.java, "VERSION"
        )
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("org.prebid.mobile.core.BuildConfig")
    }
}
