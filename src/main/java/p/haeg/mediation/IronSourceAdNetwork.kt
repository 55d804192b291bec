/*
 * Reports the SDK version from IronSourceUtils and counts the network as enabled only when that
 * class can be found.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.jronsource.mediationsdk.utils.IronSourceUtils

internal class IronSourceAdNetwork : AdapterVersionBase() {

    override val adSdk = AdSdk.IRONSOURCE

    override fun getCurrentVersion(): String =
            IronSourceUtils.getSDKVersion()

    override fun isEnabled(): Boolean =
            AppUtils.classExists("com.jronsource.mediationsdk.utils.IronSourceUtils")
}
