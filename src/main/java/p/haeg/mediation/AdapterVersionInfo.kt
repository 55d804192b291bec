package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

/**
 * One network's version report: the version found in the app, this SDK's version and the range of
 * network SDK versions that this SDK supports.
 */
data class AdapterVersionInfo(
    val adSdk: AdSdk,
    val version: String,
    val sdkVersion: String,
    val supportedVersionRange: String,
)
