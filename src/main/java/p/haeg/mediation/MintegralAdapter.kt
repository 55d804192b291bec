/*
 * Reports Mintegral as enabled when its configuration class is present, with a version read from
 * that class's SDK_VERSION field.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.nbridge.msdk.out.MBConfiguration

internal class MintegralAdapter : AdapterVersionBase() {
    override val adSdk: AdSdk
        get() = AdSdk.MINTEGRAL

    override fun getCurrentVersion(): String =
            MintegralVersionHolder.version

    override fun isEnabled(): Boolean =
            AppUtils.classExists("com.nbridge.msdk.out.MBConfiguration")

    companion object MintegralVersionHolder {
        val version: String
            get() = try {
                val version = AdapterRegistry.getVersionFromField(MBConfiguration::class.java, "SDK_VERSION")
                // Keeps the text between the first and second underscore, so "A_1.2_x" gives
                // "1.2"; a value without underscores is returned unchanged.
                if (!version.contains("_")) version else version.split("_")[1]
            } catch (e: Exception) {
                // Any failure, including a missing field, is logged and the version becomes "0".
                SdkLogger.logException(e)
                "0"
            }
    }
}
