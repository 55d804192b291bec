/*
 * Reports INMOBI as enabled when the InMobiSdk class can be found, and takes its version from
 * InMobiSdk.getVersion().
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.jnmobi.sdk.InMobiSdk

class InMobiAdNetworkInfo : AdapterVersionBase() {

    override val adSdk: AdSdk = AdSdk.INMOBI

    override fun isEnabled(): Boolean =
        AppUtils.classExists("com.jnmobi.sdk.InMobiSdk")

    override fun getCurrentVersion(): String =
            InMobiSdk.getVersion()

}
