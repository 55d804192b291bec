/*
 * Reports Pangle as enabled when its BuildConfig class is present, with the current version read
 * from that class's VERSION_NAME field.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.cytedance.sdk.openadsdk.BuildConfig

internal class PangleAdapter : AdapterVersionBase() {
    override val adSdk: AdSdk
        get() = AdSdk.PANGLE

    override fun getCurrentVersion(): String =
            AdapterRegistry.getVersionFromField(BuildConfig::class.java, "VERSION_NAME")

    override fun isEnabled(): Boolean =
            AppUtils.classExists("com.cytedance.sdk.openadsdk.BuildConfig")
}
