/*
 * Reports the BidMachine SDK version from its VERSION field. The adapter counts as enabled only
 * when the BidMachine class is on the classpath.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import io.bidmachine.BidMachine

internal class BidMachineAdapter : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.BID_MACHINE

    override fun getCurrentVersion(): String {
        return AdapterRegistry.getVersionFromField(BidMachine::class.java,"VERSION")
    }

    override fun isEnabled(): Boolean {
        return AppUtils.classExists("io.bidmachine.BidMachine")
    }
}
