/*
 * Reports the Nimbus SDK's version by reading the static "version" field of
 * com.adsbynimbus.Nimbus. It counts as enabled only when that class is found at runtime.
 */
package p.haeg.mediation

import com.adsbynimbus.Nimbus
import com.appharbr.sdk.engine.AdSdk

class NimbusSdkInfo : AdapterVersionBase() {

    val sdk = AdSdk.NIMBUS

    override val adSdk: AdSdk get() {
        return sdk
    }

    override fun getCurrentVersion(): String {
        return AdapterRegistry.getVersionFromField(com.adsbynimbus.Nimbus::class.java, "version")
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("com.adsbynimbus.Nimbus")
    }
}
