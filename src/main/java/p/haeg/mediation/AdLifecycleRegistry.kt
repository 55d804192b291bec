/*
 * Keeps a process-wide map from each ad's weak reference to its lifecycle observer. Code holding
 * only the ad object can then check whether the ad is visible, destroy it or release it.
 */
package p.haeg.mediation

import androidx.lifecycle.Lifecycle
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object AdLifecycleRegistry {

    /**
     * Keys are WeakReference objects, which compare by identity, so lookups by ad scan the keys
     * and compare referents with ===.
     */
    private val observers = ConcurrentHashMap<WeakReference<Any>, AdLifecycleObserver>()

    fun register(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let { observers[it] = adLifecycleObserver }
    }

    /**
     * Visible means the observer's lifecycle is STARTED or RESUMED. A null ad, an unregistered ad
     * or a cleared lifecycle reference gives false.
     */
    fun isAdVisible(ad: Any?): Boolean {
        return ad?.let {
            val entry = observers.keys.firstOrNull { it.get() === ad } ?: return false
            observers[entry]
        }?.getLifecycleReference()?.get()?.currentState?.let { state ->
            state == Lifecycle.State.STARTED || state == Lifecycle.State.RESUMED
        } ?: false
    }

    fun unregister(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let { observers.remove(it) }
    }

    /**
     * Removes every entry that matches the ad, and the map's iterator tolerates removal during the
     * loop. releaseAd stops at the first match instead.
     */
    fun destroyAd(ad: Any?) {
        ad?.let {
            for (entry in observers.keys) {
                if (entry.get() === ad) {
                    observers[entry]?.destroy()
                    observers.remove(entry)
                }
            }
        }
    }

    fun releaseAd(ad: Any) {
        for (entry in observers.entries) {
            val ref = entry.key.get() ?: continue
            if (ref === ad) {
                observers[entry.key]?.release()
                observers.remove(entry.key)
                break
            }
        }
    }


}
