package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdBlockReason
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

internal abstract class BaseRewardInterceptor<L, R> (
    val mediationRewardInterceptorParams: MediationRewardInterceptorParams<L>
) {

    @Volatile
    private var adObject: L? = null

    @Volatile
    var rewardData: R? = null

    private val listeners = mutableListOf<EventBusParams<*>>()
    private val finished = AtomicBoolean(false)

    init {
        // Throws if the ad data reference is empty, so construction fails rather than leaving a
        // half-built interceptor.
        val data = mediationRewardInterceptorParams.weakRefOfAd.get()!!

        adObject = createAdObject(data)

        rewardData = createRewardData(data)

        // Listeners are registered only when createAdObject returned non-null.
        registerListeners()
    }

    abstract fun createAdObject(data: Any): L?
    abstract fun createRewardData(data: Any): R?
    abstract fun handleResult(adObject: L?, rewardData: R?)

    /**
     * Passes ad and reward data to [handleResult], then clears all internal state and listeners.
     *
     * Marked as [synchronized] to ensure thread-safe completion.
     */
    @Synchronized
    protected fun finishWith(adObject: L?, rewardData: R?) {
        // handleResult runs before clear, so it sees the data before the fields are nulled.
        handleResult(adObject, rewardData)
        clear()
    }

    /**
     * Returns `true` once the interceptor has been marked finished.
     *
     * Thread-safe via `AtomicBoolean`.
     */
    fun isFinished(): Boolean {
        return finished.get()
    }

    /**
     * Marks the interceptor as finished and clears all associated state.
     */
    fun markFinished() {
        finished.set(true)
        clear()
    }

    /**
     * Drops references and unregisters listeners, but does not set finished.
     */
    open fun clear() {
        adObject = null
        rewardData = null
        mediationRewardInterceptorParams.clearReferences()

        mediationRewardInterceptorParams.eventBus.unregisterAll( listeners )
    }

    /**
     * Finishes the reward flow from a coroutine while ad and reward data are both still present.
     */
    fun callRewardListenerManually() {
        if (adObject != null && rewardData != null) {
            IoDispatcherHolder.scope().launch(kotlinx.coroutines.Dispatchers.Main) {
                // finished is set before finishWith, so isFinished is already true while
                // handleResult runs.
                finished.set(true)
                finishWith(adObject, rewardData)
            }
        }
    }

    /**
     * A forced close finishes the reward flow, provided ad and reward data are still present.
     */
    private fun beforeAdForceClose( ad: Any? ) {
        callRewardListenerManually()
    }

    protected fun onAdBlocked(reasons: Array<AdBlockReason?>?) {
        // A non-blocking reason ends interception. A blocking one leaves listeners and data in
        // place.
        if ( !AdBlockReasonFilter.instance.isOnlyForceClose( reasons ) ) {
            clear()
        }
    }

    fun registerListeners() {
        adObject?.let {
            listeners.add(EventBusParams(
                AdEvent.BEFORE_AD_FORCE_CLOSED,
                ::beforeAdForceClose
            ))

            listeners.add(EventBusParams(
                AdEvent.ON_AD_BLOCKED,
                ::onAdBlocked
            ))

            mediationRewardInterceptorParams.eventBus.registerAll( listeners )
        }
    }

}
