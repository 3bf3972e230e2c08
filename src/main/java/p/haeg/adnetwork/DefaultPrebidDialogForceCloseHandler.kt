/*
 * Listens for force-close events on an ad's event bus and closes the given dialog through the
 * dialog class's private close handler; removeListener detaches it.
 */
package p.haeg.adnetwork

import android.app.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdBaseDialog

class DefaultPrebidDialogForceCloseHandler(private val adNetworkParams: AdHolder) {
    init {
        adNetworkParams.eventBus.subscribe(
            AdEvent.AFTER_AD_FORCE_CLOSED,
            ::afterAdForceClosed,
        )
    }

    /**
     * Call this when done, or the subscription made in init stays on the bus.
     */
    fun removeListener() {
        adNetworkParams.eventBus.unsubscribe(
            AdEvent.AFTER_AD_FORCE_CLOSED,
            ::afterAdForceClosed,
        )
    }

    private fun afterAdForceClosed(dialog: Dialog?) {
        dialog ?: return
        // Only the method lookup runs inside this try; the invoke runs later, in the coroutine on
        // the main thread.
        try {
            // Closes the dialog through its private close handler on the main thread
            val closeMethod = AdBaseDialog::class.java.getDeclaredMethod("handleCloseClick")
            closeMethod.isAccessible = true
            adNetworkParams.scope.launch(Dispatchers.Main) {
                closeMethod.invoke(dialog)
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}

/** The name the Prebid interstitial handlers give it. */
typealias PrebidDialogForceCloseHandler = DefaultPrebidDialogForceCloseHandler
