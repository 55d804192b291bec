/*
 * Reports XMediator as enabled when its core BuildConfig class is present; the current version is
 * the fixed string "1.3.0", not read from the SDK.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

internal class XMediatorAdapter : AdapterVersionBase() {
    override val adSdk: AdSdk
        get() = AdSdk.XMEDIATOR

    override fun getCurrentVersion(): String =
            "1.3.0"

    override fun isEnabled(): Boolean =
            AppUtils.classExists("com.etermax.xmediator.core.BuildConfig")
}
