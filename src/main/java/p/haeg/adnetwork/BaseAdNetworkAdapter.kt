package p.haeg.adnetwork

/**
 * Base for adapters: posts lifecycle events to the holder's event bus and owns the feature manager
 * until destroy.
 */
abstract class BaseAdNetworkAdapter(
    private val adNetworkParams: AdHolder,
    private var adHandler: FeatureManager?
) : AdInstance {

    private val eventListener = adNetworkParams.eventBus
    private val eventRegistry = WebViewExtractor()

    override fun getParams(): AdHolder {
        return adNetworkParams
    }

    fun getNetworkParams(): AdHolder {
        return adNetworkParams
    }

    /** The holder of the loaded ad, under the names the network handlers call it. */
    val adHolder: AdHolder
        get() = adNetworkParams

    fun getAdParams(): AdHolder = adNetworkParams

    fun getHolder(): AdHolder = adNetworkParams

    fun getAdContext(): AdHolder = adNetworkParams

    fun getPackageNames(): List<String>? {
        return getAdHandler()?.getParams()?.getPackageNames()
    }

    fun getEventListener(): EventBus {
        return eventListener
    }

    fun getEventBus(): EventBus = eventListener

    fun getEventDispatcher(): EventBus = eventListener

    val appEventBus: EventBus
        get() = eventListener

    fun getEventNotifier(): EventBus = eventListener

    fun eventBus(): EventBus = eventListener

    @get:JvmName("eventBusOf")
    val eventBus: EventBus
        get() = eventListener

    /** Finds a creative's WebView in an activity or ad object, one request at a time. */
    val webViewExtractor: WebViewExtractor
        get() = eventRegistry

    fun getJsCallExecutor(): WebViewExtractor = eventRegistry

    fun getJsExecutor(): WebViewExtractor = eventRegistry

    fun getJsCaller(): WebViewExtractor = eventRegistry

    fun getAdResponse(): AdHolder = adNetworkParams

    /** The holder of the loaded ad, as the handlers that read its scope and loader call it. */
    fun getAdContainer(): AdHolder = adNetworkParams

    /** The ad's activity classes, under the names the network handlers call them by. */
    fun getAdCallback(): List<String>? = getPackageNames()

    fun getAdSdkContext(): List<String>? = getPackageNames()

    fun getDataSource(): List<String>? = getPackageNames()

    fun getActivityNames(): List<String>? = getPackageNames()

    fun getAdUnit(): List<String>? = getPackageNames()

    fun getAdHandler(): FeatureManager? {
        return adHandler
    }

    fun getEventRegistry(): WebViewExtractor {
        return eventRegistry
    }

    open fun onPrepare() {}

    /** Reads the handler's config again, for the ads that come after. */
    open fun reset() {}

    open fun refresh() {}

    override fun onAdLoaded(adObject: Any?) {
        // The user-consumed check is posted before the load event.
        notifyUserConsumed(adNetworkParams.getMediatorData().getReferent())
        eventListener.post(AdEvent.ON_AD_LOADED, adObject)
    }

    override fun onAdDisplayed(adObject: Any?) {
        showAd(adObject)
    }

    /** What every handler does when its ad shows, under the name some handlers override. */
    open fun showAd(adObject: Any?) {
        notifyUserConsumed(adNetworkParams.getMediatorData().getReferent())
        eventListener.post(AdEvent.ON_AD_DISPLAYED, adObject)
    }

    override fun onAdClicked() {
        eventListener.post(AdEvent.ON_AD_CLICKED, true)
    }

    override fun onAdClosed() {
        // The tk feature starts before the closed event is posted.
        adHandler?.startTkFeature()
        eventListener.post(AdEvent.ON_AD_CLOSED, null)
    }

    open fun onRelease() {
    }

    override fun destroy() {
        adNetworkParams.destroy()
        eventRegistry.cancelExtraction()
        adHandler?.release()
        // Afterwards getAdHandler and getPackageNames return null, and pause and onAdClosed skip
        // the handler.
        adHandler = null
    }

    override fun pause() {
        adHandler?.startFormatFeature()
    }

    fun containsInstalledPackage(packages: List<String>?): Boolean {
        // A null list gives false; true if any listed class can be loaded.
        return packages?.any { packageName ->
            ClassChecker.isAvailable(packageName)
        } ?: false
    }

    /** containsInstalledPackage, under the names the network handlers call it. */
    fun isAnyActivityAvailable(packages: List<String>?): Boolean = containsInstalledPackage(packages)

    fun isAnyActivityDeclared(packages: List<String>?): Boolean = containsInstalledPackage(packages)

    fun isAnyActivityVisible(packages: List<String>?): Boolean = containsInstalledPackage(packages)

    fun isAdActivityOnTop(packages: List<String>?): Boolean = containsInstalledPackage(packages)

    fun isFromList(packages: List<String>?): Boolean = containsInstalledPackage(packages)

    /** The holder of the loaded ad, under the name some handlers give it. */
    fun getAdNetworkParams(): AdHolder = adNetworkParams

    /** notifyUserConsumed, under the names the network handlers call it. */
    fun setReferent(mediatorObject: Any?) = notifyUserConsumed(mediatorObject)

    fun setTag(mediatorObject: Any?) = notifyUserConsumed(mediatorObject)

    fun applyMediatorData(mediatorObject: Any?) = notifyUserConsumed(mediatorObject)
    /** notifyUserConsumed, as the handlers that tell of a shown ad call it. */
    fun handleAdView(mediatorObject: Any?) = notifyUserConsumed(mediatorObject)

    fun attachAdView(mediatorObject: Any?) = notifyUserConsumed(mediatorObject)

    fun notifyUserConsumed(mediatorObject: Any?) {
        // Posted to the SDK-wide bus only when the object counts as consumed.
        if (UserConsumeChecker.isConsumed(mediatorObject)) {
            AdQualitySdkManager.getSdkInfo().post(
                AdEvent.ON_USER_CONSUMED,
                mediatorObject
            )
        }
    }
}

/** The names that many handlers give their base. */
typealias AdNetworkAdapter = AdNetworkWrapperBase
typealias AdNetworkBase = AdNetworkWrapperBase
typealias BaseMediatedAdapter = AdNetworkWrapperBase
typealias BaseRewardedAdapter = AdNetworkWrapperBase
typealias AdNetworkHandler<T> = AdInstance
typealias VungleMetaDataExtractor = VungleAdMediatorData
typealias UnityInterstitialMetaDataExtractor = UnityAdData
typealias PlayerTracker = VideoPlayerListener
typealias JsonExtractionTask = JsCallRequest
