/*
 * Reports the FYBER version by asking InneractiveAdManager, and counts the SDK as enabled only
 * when that class can be found by name.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.gzber.inneractive.sdk.external.InneractiveAdManager

class FyberAdNetwork : AdapterVersionBase() {
    override val adSdk = AdSdk.FYBER


    override fun getCurrentVersion(): String {
        return InneractiveAdManager.getVersion()
    }


    override fun isEnabled(): Boolean {
        return AppUtils.classExists("com.gzber.inneractive.sdk.external.InneractiveAdManager")
    }
}
