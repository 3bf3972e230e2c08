/*
 * Sends stored abnormal-ad records to the backend in batches and stores the return-to-app
 * timestamp, both through one lazily created handler. The sendData coroutine fetches a batch,
 * posts it through RequestExecutor and marks it sent on success. It stops on an empty batch, a
 * false flag from the handler, or cancellation.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.network.endpoints.AbnormalAdEndpoint
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AbnormalAdManager {

    private val abNormalDataHandler by lazy { AbNormalDataHandler.create() }

    fun sendData(dispatcher: CoroutineDispatcher) {
        CoroutineScopeProvider.scope.launch(dispatcher) {
            var shouldContinue = true
            while (isActive && shouldContinue) {
                // first is the keep-going flag and second is the batch: (false, [a, b]) sends the
                // batch once, then exits unless a FAILURE result has reset the flag before the
                // loop check.
                val data = abNormalDataHandler.fetchAbNormalAdsToSend()

                if (data.second.isEmpty()) break
                shouldContinue = data.first

                val dtoList = data.second

                RequestExecutor.execute(AbnormalAdEndpoint(dtoList)) { result, code, endpoint ->
                    when (result) {
                        ConfigResultType.SUCCESS -> {
                            abNormalDataHandler.markAsSent(dtoList)
                        }
                        ConfigResultType.FAILURE -> {
                            shouldContinue = true
                        }
                        // cancel() here cancels the coroutine launched by sendData, so isActive
                        // becomes false and no further batch is fetched.
                        ConfigResultType.FAILURE_AND_STOP -> {
                            // Failed attempts are not retried anymore
                            cancel()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    fun updateReturnToAppTimestamp(timestamp: Long, dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        CoroutineScopeProvider.scope.launch(dispatcher) {
            abNormalDataHandler.updateReturnTimestamp(timestamp)
        }
    }

}
