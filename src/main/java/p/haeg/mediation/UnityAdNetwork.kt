/*
 * Reports the Unity adapter version from the VERSION_NAME field of com.unity3d.bds.BuildConfig,
 * and counts the adapter as enabled only when that class is found.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.unity3d.bds.BuildConfig

internal class UnityAdNetwork : AdapterVersionBase() {

    override val adSdk: AdSdk = AdSdk.UNITY

    override fun getCurrentVersion(): String {
        return AdapterRegistry.getVersionFromField(
            BuildConfig::class.java, "VERSION_NAME"
        )
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("com.unity3d.bds.BuildConfig")
    }
}
