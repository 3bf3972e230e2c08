/*
 * Holds the process-wide block-list, SDK and extras configurations and starts loading them.
 * initialize loads sdkConfig alone on the service dispatcher, and only after that coroutine
 * finishes does it pass all three configs, both dispatchers and the callback to
 * synchronizeConfigCoroutines.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object SdkConfigHolder {

    val blockListHolder = JsonConfigReader(BlockListConfig())
    val blockListConfig = blockListHolder.baseJsonConfig as BlockListConfig

    val sdkConfigHolder = JsonConfigReader(SdkConfig())
    val sdkConfig = sdkConfigHolder.baseJsonConfig as SdkConfig

    val sdkExtras = SdkExtras()

    fun initialize(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ConfigCallback
    ) {
        val inc = listOf<BaseJsonConfig>(
            blockListConfig,
            sdkConfig,
            sdkExtras
        )

        CoroutineScopeProvider.scope.launch(serviceCoroutineDispatcher) {
            sdkConfig.load(null)
        }.invokeOnCompletion {
            synchronizeConfigCoroutines(
                serviceCoroutineDispatcher = serviceCoroutineDispatcher,
                callbackCoroutineDispatcher = callbackCoroutineDispatcher,
                ahCallback = ahCallback,
                ahServices = inc.toTypedArray()
            )
        }
    }

}
