package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers that the network handlers hand to their player and poller params, under the names they use. */
object AdDataProvider {
    @JvmStatic
    fun getPrimaryDefaults(): CoroutineDispatcher = Dispatchers.Main

    @JvmStatic
    fun getSecondaryDefaults(): CoroutineDispatcher = Dispatchers.IO

    object AdDataProviderEntry {
        @JvmStatic
        fun getMainContext(): CoroutineDispatcher = Dispatchers.Main

        @JvmStatic
        fun getBackgroundContext(): CoroutineDispatcher = Dispatchers.IO

        @JvmStatic
        fun getCallbackDispatcher(): CoroutineDispatcher = Dispatchers.Main

        @JvmStatic
        fun getExtractorDispatcher(): CoroutineDispatcher = Dispatchers.Default

        @JvmStatic
        fun getDefaultValue(): CoroutineDispatcher = Dispatchers.Default

        @JvmStatic
        fun getSecondaryValue(): CoroutineDispatcher = Dispatchers.Main
    }
}
