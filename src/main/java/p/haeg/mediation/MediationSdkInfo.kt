package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * Version information of APPODEAL. No class of that mediator's SDK is known here, so it is never
 * seen as present and no version is read.
 */
class MediationSdkInfo : AdapterVersionBase() {
    override val adSdk: AdSdk = AdSdk.APPODEAL

    override fun getCurrentVersion(): String = "0.0.0"

    override fun isEnabled(): Boolean = false
}
