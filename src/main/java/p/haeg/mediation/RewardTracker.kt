package p.haeg.mediation

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Process-wide singleton, so every reward check shares one counter and one code.
 */
internal object RewardTracker : AppHarbrDebugLogger() {
    private var rewardCallCount: AtomicInteger = AtomicInteger(0) // Use AtomicInteger for thread-safe counting
    /**
     * -1 means no reward code has been recorded; only this object can change it.
     */
    var rewardCode: Int = -1
        private set

    fun logReward(log: String) {
        CoroutineHolder.defaultScope.launch {
            // Waits 1.5 s so reward calls arriving shortly after this log are counted before the
            // check.
            delay(1500)
            setStatusMessage("REWARD -> ${log.replace("ABNORMAL_AD ->", "RewardCallCount[$rewardCallCount] ")}")

            // Zero calls and repeated calls are both reported; only exactly one passes.
            if (rewardCallCount.get() != 1) {
                logError("Reward method invocation is incorrect [$rewardCallCount] Should be invoked only once!")
            }

            if (rewardCode != 100) {
            }

            // Check final status and log the test result
            if (!isError) {
                logInfo(AdErrorType.CHECKBOX.id + statusMessage)
            }
            // Runs after every check, so the next one starts from 0 calls and code -1.
            reset()
        }
    }

    // Reset the call counter and reward code for the next check
    fun reset() {
        rewardCallCount.set(0)
        rewardCode = -1
    }
}
