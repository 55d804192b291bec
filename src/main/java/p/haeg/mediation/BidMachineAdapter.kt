package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import io.bidmachine.BidMachine

internal class BidMachineAdapter : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.BID_MACHINE

    override fun getCurrentVersion(): String {
        return SdkVersionReader.getVersionFromField(BidMachine::class.java,"VERSION")
    }

    /**
     * Enabled only when the BidMachine class is present at runtime.
     */
    override fun isEnabled(): Boolean {
        return classExists("io.bidmachine.BidMachine")
    }
}
