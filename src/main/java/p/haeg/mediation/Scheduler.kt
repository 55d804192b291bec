package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Starts the SDK's executors: the task executor at once, and on the given dispatcher the request
 * manager, whose periodic check resends queued requests.
 */
object Scheduler {

    fun start(dispatcher: CoroutineDispatcher) {
        TaskExecutor.getInstance()
        CoroutineHolder.defaultScope.launch(dispatcher) {
            RequestManager.getInstance()
        }
    }
}
