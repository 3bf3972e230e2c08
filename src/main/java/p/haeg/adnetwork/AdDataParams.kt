package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

/** What a handler's features need to know of its ad. */
class AdDataParams(
    private var eventBus: EventBus?,
    private val scope: CoroutineScope,
    private val adSdk: AdSdk,
    /** The activity classes a fullscreen ad of this network shows in. */
    val notAdObjectClasses: List<String>,
    private val adFormat: AdFormat,
    private val mediationProvider: AdSdk,
    private val mediationPlacementId: String?,
    private var adConfig: VideoPlayerListener?,
) {
    /** The same, as the in-app bidding banner handlers hand it, the scope last. */
    constructor(
        eventBus: EventBus?,
        adNetworkSdk: AdSdk,
        activitiesToMonitor: List<String>,
        adFormat: AdFormat,
        sdkMediator: AdSdk,
        mediatorVersion: String?,
        playerParams: VideoPlayerListener?,
        scope: CoroutineScope,
    ) : this(eventBus, scope, adNetworkSdk, activitiesToMonitor, adFormat, sdkMediator, mediatorVersion, playerParams)

    fun getEventBus(): EventBus? = eventBus
    fun getScope(): CoroutineScope = scope
    fun getAdSdk(): AdSdk = adSdk
    fun getPackageNames(): List<String> = notAdObjectClasses

    /** The activity classes, under the names some handlers give them. */
    fun getOverlayClassNames(): List<String> = notAdObjectClasses

    fun getAdaptedAdSdkClasses(): List<String> = notAdObjectClasses
    fun getAdFormat(): AdFormat = adFormat
    fun getMediatorSdk(): AdSdk = mediationProvider
    fun getPlacementId(): String? = mediationPlacementId
    fun getPlayer(): VideoPlayerListener? = adConfig

    fun release() {
        adConfig?.release()
        adConfig = null
        eventBus = null
    }
}

/** The activity classes, as a property for the handlers that read them so. */
val AdDataParams.packageNames: List<String>
    get() = getPackageNames()
