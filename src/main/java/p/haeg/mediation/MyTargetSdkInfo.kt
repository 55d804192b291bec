/*
 * Reports MyTarget's SDK version from MyTargetVersion's VERSION field; the SDK counts as enabled
 * only when that class can be found.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.nz.target.common.MyTargetVersion

class MyTargetSdkInfo : AdapterVersionBase() {

    override val adSdk: AdSdk = AdSdk.MYTARGET

    override fun getCurrentVersion(): String = AdapterRegistry.getVersionFromField(
        MyTargetVersion::class.java, "VERSION"
    )

    override fun isEnabled(): Boolean =
            AppUtils.classExists("com.nz.target.common.MyTargetVersion")

}
