package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/* The holder's properties, under the getter names some Kotlin handlers call them by. */

fun AdHolder.getEventBus(): EventBus = eventBus

fun AdHolder.getScope(): CoroutineScope = scope

fun AdHolder.getMediatorExtraData(): AdContainer = mediatorExtraData

fun AdHolder.getAdView(): Any? = adView

fun AdHolder.getLoader(): AdAdapter<*>? = loader

fun AdHolder.getExtractor(): AdAdapter<*>? = loader

/* The reader's name of its ad's creative, under the name the Yandex native handler calls it by. */
fun AdBaseAdapter<*>.getCreativeId(): String = getAdapterName()

/* The handler's event bus, under the getter name some Kotlin handlers call it by. */
fun BaseAdNetworkAdapter.getEventBus(): EventBus = getEventListener()

/* The holder of the handler's ad, under the name the Yandex banner handler calls it by. */
val BaseAdNetworkAdapter.adDataObserver: AdHolder
    get() = getParams()

/* The publisher's callback, under the getter name the Yandex banner wrapper calls it by. */
fun MediationParams.getUserListener(): Any? = callback

/* The wrapper's members, under the names the Yandex banner wrapper gives them. */
val <T> AdHandlerBase<T>.adViewRef: java.lang.ref.WeakReference<T>
    get() = viewRef

var AdHandlerBase<*>.adListener: AdInstance?
    get() = adHandler
    set(value) {
        adHandler = value
    }

var AdHandlerBase<*>.params: AbstractAdNetwork?
    get() = adResult
    set(value) {
        adResult = value
    }

var AdHandlerBase<*>.adEntityId: String?
    get() = adUnitId
    set(value) {
        adUnitId = value
    }

fun AdHandlerBase<*>.setUp() = init()

fun AdHandlerBase<*>.onAdReady() = resetAdState()

fun AdHandlerBase<*>.checkAdFormat(adResult: AbstractAdNetwork?, adFormat: com.appharbr.sdk.engine.adformat.AdFormat) =
    isAdResultMissing(adResult, adFormat)

fun AdHandlerBase<*>.createAdNetworkParams(ad: Any, adData: AdContainer, bidderName: String) =
    createAdHandle(ad, adData, bidderName)

/* The direct-mediation verifier's members, under the names the Yandex verifiers give them. */
var BaseMediationAdapter.handler: AdInstance?
    get() = adInstance
    set(value) {
        adInstance = value
    }

var BaseMediationAdapter.adNetworkHandler: AdInstance?
    get() = adInstance
    set(value) {
        adInstance = value
    }

var BaseMediationAdapter.network: AbstractAdNetwork?
    get() = adNetwork
    set(value) {
        adNetwork = value
    }

val BaseMediationAdapter.mediationConfig: com.appharbr.sdk.engine.adformat.AdFormat
    get() = adFormat

val BaseMediationAdapter.mediationInfo: com.appharbr.sdk.engine.adformat.AdFormat
    get() = adFormat

val BaseMediationAdapter.adQualityTimeoutListener: AdQualityTimeoutListener?
    get() = timeoutListener

val BaseMediationAdapter.adQualityListener: AdQualityTimeoutListener?
    get() = timeoutListener

/** The name the Yandex interstitial verifier gives the ad's container. */
typealias SafeframeContainer = AdContainer

/** The container of one ad's data, under the names some holders implement it by. */
typealias AdLoadCallback = AdDataHolder


/* The feature parameters, under the argument names the AdColony, Yandex and myTarget rewarded handlers give them. */
fun AdDataParams(
    eventBus: EventBus?, adContext: CoroutineScope, adSdk: AdSdk, explicitActivities: List<String>, adFormat: AdFormat,
    mediaAdSdk: AdSdk, placementId: String?,
) = AdDataParams(eventBus = eventBus, scope = adContext, adSdk = adSdk, notAdObjectClasses = explicitActivities,
    adFormat = adFormat, mediationProvider = mediaAdSdk, mediationPlacementId = placementId, adConfig = null)

fun AdDataParams(
    eventBus: EventBus?, scope: CoroutineScope, adNetworkSdk: AdSdk, rootClassesPrefixes: Collection<String>, format: AdFormat,
    mediatorSdk: AdSdk, placementId: String?, playerView: VideoPlayerListener?,
) = AdDataParams(eventBus = eventBus, scope = scope, adSdk = adNetworkSdk, notAdObjectClasses = rootClassesPrefixes.toList(),
    adFormat = format, mediationProvider = mediatorSdk, mediationPlacementId = placementId, adConfig = playerView)

fun AdDataParams(
    eventListener: EventBus?, scope: CoroutineScope, adNetworkSdk: AdSdk, packageNames: Iterable<String>, adFormat: AdFormat,
    adSdkOrigin: AdSdk, placementId: String?, playerConfigProvider: VideoPlayerListener?,
) = AdDataParams(eventBus = eventListener, scope = scope, adSdk = adNetworkSdk, notAdObjectClasses = packageNames.toList(),
    adFormat = adFormat, mediationProvider = adSdkOrigin, mediationPlacementId = placementId, adConfig = playerConfigProvider)

fun AdDataParams(
    eventBus: EventBus?, scope: CoroutineScope, sdkType: AdSdk, adFormat: AdFormat, mediatorSdk: AdSdk,
    mediationPlacementId: String?, adClassNames: List<String>, adConfig: VideoPlayerListener?,
) = AdDataParams(eventBus = eventBus, scope = scope, adSdk = sdkType, notAdObjectClasses = adClassNames,
    adFormat = adFormat, mediationProvider = mediatorSdk, mediationPlacementId = mediationPlacementId, adConfig = adConfig)

/** The poller's parameters, under the name the AdColony rewarded handler gives them. */
typealias DynamicPollerParams = PollerConfig

/* A missing WebView's report, under the argument names the AdColony rewarded handler gives it. */
fun WebViewExtractor.reportMissingWebView(adObject: Any, methodNumber: Int?, adapter: Class<*>, callerMethod: String, elapsedTime: Long) =
    reportMissingWebView(adObject, methodNumber ?: 0, adapter, callerMethod, elapsedTime)

/* The muter of a myTarget rewarded ad's player, under the argument name the myTarget rewarded handler gives its config. */
internal fun PlayerVolumeMuter(myTargetActivityHandler: AdWebViewConfigHolder?, playerParams: PlayerParams) =
    PlayerVolumeMuter(adSource = myTargetActivityHandler as? MyTargetRewardedConfig, playerParams = playerParams)

/* The network's handler, under the name the Yandex rewarded verifier reads it by. */
val AbstractAdNetwork.handler: AdInstance?
    get() = getHandler()

/* The player's parameters, under the argument names the Yandex rewarded handler gives them. */
fun PlayerParams(
    adNetworkSdk: AdSdk, adFormat: AdFormat, playerType: DataType, scope: CoroutineScope, reflectionId: ReflectionId,
    audioTrackDispatcher: CoroutineDispatcher, dataTypeCheckDispatcher: CoroutineDispatcher, audioTrackInfo: CharSequence?,
    owner: PlayerConfigOwner,
) = PlayerParams(adNetworkSdk, adFormat, playerType, scope, reflectionId, audioTrackDispatcher, dataTypeCheckDispatcher,
    audioTrackInfo?.toString(), owner, null)
