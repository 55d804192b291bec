/*
 * Builds coroutine scopes on the default dispatcher with a supervisor job, so one failing child
 * does not cancel its siblings. defaultScope is created once, on first access, while
 * createScopeCopy and createScopeClone each return a new, unrelated scope.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object CoroutineHolder {

    private val defaultScopeLazy = lazy {
        createScope()
    }

    val defaultScope: CoroutineScope
        get() = defaultScopeLazy.value

    fun createScope(): CoroutineScope {
        return CoroutineScope(
            SupervisorJob() +
                    Dispatchers.Default +
                    exceptionHandler
        )
    }

    fun cancelScope(coroutineScope: CoroutineScope?) {
        coroutineScope?.cancel()
    }

    fun createScopeCopy() =
        createScope()


    fun createScopeClone() =
        createScope()
}
