/*
 * Maps each AdEvent to a list of callbacks and runs each callback for an event as its own
 * coroutine in the supplied scope. dispatch records those jobs per event until they finish, so
 * awaitJobs can wait for events still in flight before it runs its own callback. Subscription
 * changes and dispatch share the instance lock. Listeners are stored untyped and are cast back to
 * the type the subscriber expects.
 */
package p.haeg.mediation

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class EventBus(
    private val scope: CoroutineScope,
) {
    private val listeners = ConcurrentHashMap<AdEvent, MutableList<(Any?) -> Unit>>()
    /**
     * Jobs still running for each event; each job removes itself when it completes.
     */
    private val jobs = ConcurrentHashMap<AdEvent, MutableList<Job>>()

    fun clearListeners() {
        listeners.clear()
    }

    fun subscribeAll(eventBusParams: List<EventBusParams<*>>) {
        eventBusParams.forEach { params -> params.callback?.let { subscribe(params.event, it) } }
    }

    fun publish(event: AdEvent, data: Any?) {
        synchronized(this) {
            dispatch(event, data) {}
        }
    }

    /**
     * The callback runs once per listener job as that job completes. With three listeners it fires
     * three times. When no listener is registered, it runs exactly once, right away.
     */
    fun dispatch(event: AdEvent, data: Any?, callback: () -> Unit) {
        synchronized(this) {
            val eventJobs = jobs.getOrPut(event) { mutableListOf() }

            val eventListeners = listeners[event]
            if (eventListeners.isNullOrEmpty()) {
                callback()
                return
            }

            eventListeners.forEach { listener ->
                val job = scope.launch {
                    // In a cancelled scope the listener is skipped, but the completion handler
                    // still runs the callback.
                    ensureActive()

                    listener(data)
                }

                eventJobs.add(job)

                job.invokeOnCompletion {
                    callback()
                    synchronized(this) {
                        eventJobs.remove(job)
                    }
                }
            }
        }
    }

    fun <T> subscribe(event: AdEvent, callback: (T) -> Unit) {
        synchronized(this) {
            // The unchecked cast lets one map hold callbacks of any payload type. A wrong T shows
            // up only when the listener is invoked with data.
            listeners.getOrPut(event) { mutableListOf() }.add(callback as (Any?) -> Unit)
        }
    }

    fun awaitJobs(events: Array<out AdEvent>, callback: () -> Unit) {
        if (events.isEmpty()) {
            callback()
            return
        }

        // Jobs are copied under the lock, so jobs dispatched after this point are not awaited.
        val jobsToAwait = mutableListOf<Job>()
        synchronized(this) {
            events.forEach { event ->
                jobs[event]?.let { jobsToAwait.addAll(it) }
            }
        }

        if (jobsToAwait.isEmpty()) {
            callback()
            return
        }

        // The wait happens in a new coroutine. The callback runs when it completes, including when
        // the scope is cancelled.
        scope.launch {
            ensureActive()

            jobsToAwait.joinAll()
        }.invokeOnCompletion {

            callback()
        }
    }

    fun unsubscribeAll(eventBusParams: List<EventBusParams<*>>) {
        eventBusParams.forEach { params ->
            unsubscribe(params.event, params.callback)
            // clearCallback comes after unsubscribe because removal needs the callback reference
            // to find the listener.
            params.clearCallback()
        }
    }

    fun <T> unsubscribe(event: AdEvent, callback: ((T) -> Unit)?) {
        synchronized(this) {
            // Removal matches by equality, so only the same callback object that was subscribed is
            // removed.
            listeners[event]?.remove(callback)
        }
    }

    fun subscribeEntry(eventBusParams: EventBusParams<*>?) {
        eventBusParams?.callback?.let { subscribe(eventBusParams.event, it) }
    }

    fun unsubscribeEntry(eventBusParams: EventBusParams<*>?) {
        eventBusParams?.let {
            unsubscribe(eventBusParams.event, eventBusParams.callback)
            eventBusParams.clearCallback()
        }
    }
}
