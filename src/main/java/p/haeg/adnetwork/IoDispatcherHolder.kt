package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** Hands out the coroutine scopes that the ad wrappers and their event buses run on. */
object IoDispatcherHolder {
    @JvmField
    val instance = this

    /** A scope shared by the SDK's short jobs. */
    @JvmStatic
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun scope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** A scope of its own for one wrapper, to be handed back through release. */
    fun acquire(): CoroutineScope = scope()

    fun release(scope: CoroutineScope?) {
        scope?.cancel()
    }
}
