/*
 * Holds the event bus, coroutine scope, SDK identities, ad format and ad unit id used to build an
 * AdFeaturesManager. playerMuter defaults to null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

data class FeaturesParams(
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val adSdk : AdSdk,
    val displayActivityClassNameList : List<String>,
    val adFormat : AdFormat,
    val mediationSdk:AdSdk,
    val adUnitId: String?,
    val playerMuter: ResourceLoader? = null
)
