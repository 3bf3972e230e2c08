/*
 * Reports reward callback counts for testing. logMessage waits 1.5 s on the IO scope and stores
 * the message with the count as the last error. It logs an error unless the reward ran exactly
 * once, logs a success line when no error is set, then resets.
 */
package p.haeg.adnetwork

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object RewardTestAutomation : AdapterBase() {
    private var rewardCallCount = AtomicInteger(0)
    var lastRewardCount = -1
        private set

    fun logMessage(log: String) {
        IoDispatcherHolder.scope.launch {
            delay(1500)

            // For example, a count of 2 turns "ABNORMAL_AD ->" into "RewardCallCount[2] " after
            // the "REWARD -> " prefix.
            lastError = ("REWARD -> ${log.replace("ABNORMAL_AD ->", "RewardCallCount[$rewardCallCount] ")}")

            if (rewardCallCount.get() != 1) {
                logError("Reward method invocation is incorrect [$rewardCallCount] Should be invoked only once!")
            }
            if (lastRewardCount != 100) {
                lastRewardCount
            }
            if (!isError()) {
                logInfo("${LogSymbol.CHECKBOX.symbol}$lastError")
            }
            logInfo("----------------------------------------------------------------------------------------")

            // Resetting after each report lets the next ad start from 0 calls and a
            // lastRewardCount of -1.
            reset()
        }
    }

    /** Counts one reward handed to the game. */
    fun countReward() {
        rewardCallCount.incrementAndGet()
    }

    fun reset() {
        rewardCallCount.set(0)
        lastRewardCount = -1
    }
}
