/*
 * Holds what a reward interceptor needs: the ad and listener, held weakly, plus the bus, scope and
 * config.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T>(
    val weakRefOfAd: WeakReference<Any?>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: DimensionsProvider,
    val weakRefOfRewardListener: WeakReference<T>?
) {
    /**
     * Releases only the weak references.
     */
    fun clear() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }
}
