/*
 * Reports the Moloco SDK version from the SDK_VERSION_NAME field of its BuildConfig. The adapter
 * counts as enabled only when that BuildConfig class exists.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.moloco.sdk.BuildConfig

internal class MolocoAdapter : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.MOLOCO

    override fun getCurrentVersion(): String {
        return AdapterRegistry.getVersionFromField(BuildConfig::class.java, "SDK_VERSION_NAME")
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("com.moloco.sdk.BuildConfig")
    }
}
