/*
 * Reports ads whose video starts playing with sound. The feature is created only when the SDK is
 * active, the player SDK is present, both the auto-play-sound flag and the mute-ads setting are
 * on, and a data source exists. When player data arrives for an unmuted player, the params flow
 * and the player-data flow are combined, and the first non-null params trigger a single report. A
 * blocked ad, missing data, a muted start or a collection error releases everything and finishes
 * the feature.
 */
package p.haeg.adnetwork

import android.net.Uri
import com.appharbr.sdk.engine.AdBlockReason
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class PlayerMuterEvents(
    private val coroutineScope: CoroutineScope,
    var eventListener: EventBus?,
    private var dataSource: VideoPlayerListener?,
) : AdFeature(), AdEventsSource {

    /**
     * Both flows are nullable so that a release can drop them; once dropped, later posts and
     * collection calls do nothing.
     */
    private var paramsFlow: MutableStateFlow<EnrichmentParams?>? = MutableStateFlow(null)
    private var playerDataFlow: MutableStateFlow<PlayerInfo?>? = MutableStateFlow(null)
    private val eventsData = mutableListOf<EventBusParams<*>>()
    private var collectJob: Job? = null

    /**
     * Any error thrown while collecting is logged and ends the feature, so a failed combine never
     * leaves it running.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.logError(exception)
            releaseAndFinish()
        }
    }

    // Sends the report once both the params and the player data are available
    fun collectDataFromFlows() {
        // The flows are null here only after a release, so the feature just finishes again.
        if (playerDataFlow == null || paramsFlow == null) {
            releaseAndFinish()
            return
        }
        collectJob =
            paramsFlow!!.combine(playerDataFlow!!) { params, playerEvent ->
                // Until the params are posted there is nothing to report yet.
                if (params == null) {
                    // A StateFlow keeps its latest value, so when the params arrive later,
                    // `combine` runs again and the report goes out then.
                    return@combine
                }
                if (playerEvent != null && isNonFileUrl(playerEvent.videoUrl)) {
                    params.videoUrl = playerEvent.videoUrl
                }
                sendReport(params)
                // Releasing cancels the collecting job right after the first report, so a later
                // emission cannot send a second one.
                releaseAndFinish()
                collectJob?.ensureActive()
            }.launchIn(coroutineScope + exceptionHandler)
    }

    fun onPlayerDataReady(playerOwner: Any?) {
        if (playerOwner == null) {
            releaseAndFinish()
            return
        }
        dataSource?.requestPlayerData(playerOwner, object : PlayerCallback {
            override fun onResult(playerEvent: PlayerInfo?) {
                val playerData = playerEvent ?: run {
                    releaseAndFinish()
                    return
                }
                eventListener?.post(AdEvent.ON_PLAYER_DURATION_READY, playerData.duration)
                // A player that starts muted, or in any state other than unmuted, ends the feature
                // without sending a report.
                if (playerData.initialPlaybackState == MuteState.UnMuted) {
                    collectDataFromFlows()
                    // Params posted before this point are still seen, because the params StateFlow
                    // holds its last value.
                    playerDataFlow?.value = playerData
                } else {
                    releaseAndFinish()
                    return
                }
            }
        }) ?: run {
            // This branch runs when there is no data source, or when the request call yields null.
            releaseAndFinish()
            return
        }
    }

    fun sendReport(videoParams: EnrichmentParams) {
        // The report runs on the shared scope, not under `collectJob`, so the release that follows
        // does not cancel it.
        coroutineScope.launch(Dispatchers.IO) {
            EndPointUtils.attachResultHandler(AutoplaySoundEventRequest(videoParams))
        }
    }

    fun isNonFileUrl(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url) ?: return false
        val scheme = uri.scheme ?: return false
        return scheme != "file"
    }

    fun releaseAndFinish() {
        releaseResources()
        finish()
    }

    override fun create(onDoneCallback: () -> Unit): AdFeature? {
        // A null result means the feature is not created for this ad.
        if (AdQualitySdkManager.isIdle || !PlayerSdkChecker.isAvailable()) return null
        // Only when the service's "Auto play sound" feature and the publisher's muted flag are both on.
        if (!SdkConfigHolder.blockListConfig.getAutoPlaySoundFlag() || AdQualitySdkManager.getConfiguration()?.isMuteAds() != true) return null
        if (dataSource == null) return null
        super.create(onDoneCallback)
        return this
    }

    override fun getEventsData(): MutableList<EventBusParams<*>> = eventsData

    override fun fillEventsData() {
        // Each event is bound to its handler, so the event bus can route events to this feature.
        eventsData.add(EventBusParams(AdEvent.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))
        eventsData.add(EventBusParams(AdEvent.ON_PARAMS_READY, ::onParamsReady))
        eventsData.add(EventBusParams(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
    }

    fun onAdBlocked(
        blockReasons: Array<AdBlockReason>?
    ) {
        // Any block ends the feature without a report, whatever the reasons are, even null ones.
        releaseAndFinish()
    }

    fun onParamsReady(params: EnrichmentParams?) {
        if (paramsFlow != null) {
            paramsFlow!!.value = params
        }
    }

    override fun releaseResources() {
        // The job is cancelled before the flows are dropped, so no pending combine can run after
        // release. Clearing `eventListener` also stops any further duration posts.
        collectJob?.cancel()
        collectJob = null
        dataSource?.release()
        dataSource = null
        paramsFlow = null
        playerDataFlow = null
        eventListener = null
    }
}
