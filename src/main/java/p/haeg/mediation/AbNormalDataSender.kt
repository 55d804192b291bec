package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object AbNormalDataSender {
    /**
     * Created on first use, not when the object loads.
     */
    private val abNormalDataHandler: Lazy<AbNormalAdManager> =
        lazy { AbNormalAdManager() }

    fun getAbNormalDataHandler() = abNormalDataHandler.value

    fun scheduleSend(timestamp: Long) {
        getAbNormalDataHandler().markAdsKilled(timestamp)
    }

    fun launchSend(dispatcher: CoroutineDispatcher) {
        CoroutineHolder.defaultScope.launch(dispatcher) {
            var notFinished = true
            // Sends stored ads batch by batch until none are left or sending is stopped
            while (isActive && notFinished) {
                // first tells whether more batches remain; second is the batch itself.
                val data = getAbNormalDataHandler().loadAdsForSync()
                // An empty batch ends the loop even if more batches were reported.
                if (data.second.isEmpty()) break
                notFinished = data.first
                EndPointExecutor.execute(AbNormalAdsRequest(data.second)) { result, _, _ ->
                    when (result) {
                        // Only a successful send deletes the batch. FAILURE ends this pass and
                        // keeps the batch stored for a later send. FAILURE_AND_STOP cancels the
                        // coroutine, which ends the loop through isActive.
                        RetryResult.SUCCESS -> getAbNormalDataHandler().deleteAdsInRange(data.second)
                        RetryResult.FAILURE -> notFinished = false
                        RetryResult.FAILURE_AND_STOP -> this@launch.cancel()
                    }
                }
            }

        }
    }
}
