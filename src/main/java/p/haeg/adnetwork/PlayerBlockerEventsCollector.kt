/*
 * Listens on the event bus for player-data-ready and ad-blocked events and keeps the latest
 * payload of each in a state flow. It calls blockFunction with the player whenever the combined
 * flows hold a non-empty block reason. Construction registers the subscriptions and starts
 * collecting in the player's coroutine scope. release cancels that collection and unregisters the
 * same subscriptions.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn

internal class PlayerBlockerEventsCollector(
    private val eventBus: EventBus,
    private val playerParams: PlayerParams,
    private val blockFunction: (Any?) -> Unit,
) {

    private val subscriptions = mutableListOf<EventBusParams<*>>()
    private val playerDataFlow = MutableStateFlow<Any?>(null)
    private val blockReasonsFlow = MutableStateFlow<Array<AdBlockReason>?>(null)
    private var flowJob: Job? = null

    init {
        registerEvents()
        initFlowCollector()
    }

    private fun registerEvents() {
        subscriptions.add(
            EventBusParams(
                event = AdEvent.ON_AD_PLAYER_DATA_READY,
                callback = ::onPlayerDataReady
            )
        )
        subscriptions.add(
            EventBusParams(
                event = AdEvent.ON_AD_BLOCKED,
                callback = ::onAdBlocked
            )
        )
        // All subscriptions are kept in one list so release can unregister exactly what was
        // registered.
        eventBus.registerAll(subscriptions)
    }

    private fun onPlayerDataReady(data: Any?) {
        playerDataFlow.value = data
    }
    private fun onAdBlocked(data: Array<AdBlockReason>?) {
        blockReasonsFlow.value = data
    }

    private fun initFlowCollector() {
        // Blocks the player as soon as both the player data and a non-empty block reason are known
        flowJob = playerDataFlow.combine(blockReasonsFlow){ player, blockReasons ->
            if(!blockReasons.isNullOrEmpty()) {
                // Both flows start at null, so combine runs right away and again on each change.
                // If block reasons arrive before player data, this is called with null, then again
                // with the player.
                blockFunction(player)
            }
            blockReasons
        }.launchIn(playerParams.coroutineScope)
    }

    internal fun release() {
        // Cancelling the collector first stops further blockFunction calls before the event
        // handlers are removed.
        flowJob?.cancel()
        flowJob = null
        eventBus.unregisterAll(subscriptions)
        subscriptions.clear()
    }
}
