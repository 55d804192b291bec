package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * Version information of ADMOST. No class of that mediator's SDK is known here, so it is never
 * seen as present and no version is read.
 */
class NetworkAdapterInfo : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.ADMOST

    override fun getCurrentVersion(): String = "0.0.0"

    override fun isEnabled(): Boolean = false
}
