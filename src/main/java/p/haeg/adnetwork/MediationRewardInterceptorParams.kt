/*
 * Bundles weakly held ad and reward listener with the event bus, scope and config a reward
 * interceptor uses.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T>(
    val weakRefOfAd: WeakReference<Any>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: AdConfig,
    val weakRefOfRewardListener: WeakReference<T>?
) {
    /**
     * Afterwards both get calls return null.
     */
    fun clearReferences() {
        weakRefOfAd.clear()
        weakRefOfRewardListener?.clear()
    }
}
