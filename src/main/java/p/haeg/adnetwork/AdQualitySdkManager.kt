package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHRewardedAdDisplayListener
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.appharbr.sdk.storage.AHStorage
import java.util.concurrent.atomic.AtomicBoolean

object AdQualitySdkManager {

    private val isInitialized = AtomicBoolean(false)
    private val isBusy = AtomicBoolean(false)

    private val adReferences: AdReferenceStore<AdWrapper> = AdReferenceStore()

    private val adQualityManager: AdQualityAdapterManager = AdQualityAdapterManager()
    private var configuration: AHSdkConfiguration? = null
    private var blockListMissing: Boolean = false

    private var initListener: OnAppHarbrInitializationCompleteListener? = null

    private var rewardedListener: AHRewardedAdDisplayListener? = null

    /**
     * Whether this install falls into the experimental config sample.
     * Only configurations that are not in debug mode can be sampled.
     */
    private val expSampleLazy = lazy {
        // Computed once on first read; if no configuration exists yet it stays false for the life
        // of the process.
        getConfiguration()?.c()?.let { debug ->
            !debug.isDebug && ClassChecker.isInSample(
                AHStorage.a().a(
                    "exp_sample", 0.0f
                )
            )
        } ?: false
    }

    private val exceptionListener = object : ExceptionHandler.ExceptionListener {
        override fun onException(exception: Throwable) {
            CrashReporter.report(Exception(exception))
        }

        override fun onReady() {
            CrashReporter.sendPending(null as EnrichmentParams?)
        }
    }

    private var sdkInfo = EventBus(AdSdkSettings.getEventContext())

    fun installExceptionHandler() {
        // Replaces any default uncaught-exception handler already set for the process.
        Thread.setDefaultUncaughtExceptionHandler(
            ExceptionHandler(exceptionListener)
        )
    }

    /**
     * Updates the internal state according to the [ConfigStatus] of each configuration load.
     */
    private val initializationListener = ConfigCallback { status ->
        status?.let {

            // A null status skips everything below, including clearing isBusy.
            AppSettings.update()

            when (status) {
                ConfigStatus.SUCCESS -> {
                    ForegroundActivityTracker.register(sdkInfo)
                    // Marked initialized before the config refresh and cleanup steps below.
                    isInitialized.set(true)
                    PlayerSdkChecker.check()
                    AdConfigRepository.getInstance().refresh()
                    loadConfiguration()
                    releaseResources()
                    clearAdReferences()
                    logSdkSettings()
                    exceptionListener.onReady()
                    SessionReporter.getInstance().start()
                    AbNormalAdManager.sendAbNormalData(bg.e1_2.b())
                    ClassChecker.post {
                        // The success callback fires only with mediation integrated, and the
                        // listener is dropped so it fires at most once.
                        if (adQualityManager.isMediationIntegrated) {
                            initListener?.onSuccess()
                            initListener = null
                        }
                    }
                }

                ConfigStatus.SUCCESS_PERIODIC -> {
                    // Periodic refreshes only reaffirm the flag and drop stale ad references; the
                    // one-time startup work is not repeated.
                    isInitialized.set(true)
                    clearAdReferences()
                }

                ConfigStatus.FAILURE_AND_STOP -> {
                    // On a stopping failure all tracked ad views are removed and the init listener
                    // is dropped without a callback.
                    isInitialized.set(false)
                    removeAllAdViews()
                    ClassChecker.post {
                        initListener = null
                    }
                }

                else -> {}
            }
            // Cleared for every non-null status, including unhandled ones, so tryInitialize can
            // start again.
            isBusy.set(false)
        }
    }

    fun clearAdReferences() {
        adQualityManager.directMediationAdReferences.a()
        adReferences.clear()
    }

    fun releaseResources() {
        AdDataCleaner.clear()
        WebViewDataCleaner.clear()
        ReflectionDataCleaner.clear()
    }

    fun removeAllAdViews() {
        adQualityManager.removeAllViews()
        adReferences.removeAll()
    }

    fun logSdkSettings() {
        if (ClassChecker.isAvailable(
                AppHarbr.getContext(), AppSettings.getAppId()
            )
        ) {
            // Timeouts of 0 or less are logged as "None", and an asterisk follows the SDK version
            // of any network with a VERSION_MISMATCH status.
            ErrorReporter.log(
                ErrorType.PIMP,
                "pimp",
                "Auto play sound: featureFlag ${SdkConfigHolder.getBlockListConfig().getAutoPlaySoundFlag()}, publisher muted flag ${configuration?.m()}\n" + "Interstitial Ad Time Limit: featureFlag ${SdkConfigHolder.getBlockListConfig().getInterstitialTimeLimitFlag()}, Rewarded Ad Time Limit: featureFlag ${
                    SdkConfigHolder.getBlockListConfig().getRewardedTimeLimitFlag()
                }, publisher Interstitial Timeout ${
                    configuration?.f()
                        ?.takeIf { it > 0 }?.toString() ?: "None"
                }\n" + ", publisher Rewarded Timeout ${
                    configuration?.g()?.takeIf { it > 0 }?.toString() ?: "None"
                }\n" + ", Is Exp Config: $isExpConfig" + ", Is Fresh Install: $blockListMissing" + ", Is Debug: $isDebugEnabled" + ", Network Sdk Versions: ${
                    AdapterCompatibility.integratedAdnetworks.entries.joinToString(
                        ", "
                    ) { entry ->
                        "${entry.key} = ${entry.value.sdkVersion}${
                            entry
                                .takeIf { entry ->
                                    AdapterCompatibility
                                        .getAdapterStatus(entry.key) == AdapterStatus.VERSION_MISMATCH
                                }
                                ?.let {
                                "*"
                            } ?: ""
                        }"
                    }
                }")
        }
    }

    /**
     * True only when the SDK is neither initialized nor in the middle of a load.
     */
    val isIdle: Boolean
        get() = !isInitialized.get() && !isBusy.get()

    fun tryInitialize() {
        // The busy flag keeps a second call from re-registering while a load is pending.
        if (!isBusy.get() && isSdkEnabled()) {
            isBusy.set(true)
            SdkConfigHolder.getBlockListConfig().setActive(true)
            // Reuses whatever init listener is already stored.
            registerInitListener(initListener)
            ConnectivityMonitor.start(bg.e1_2.b())
        }
    }

    fun isSdkEnabled(): Boolean {
        val instance = SdkConfigHolder
        // Enabled when limited mode is off, bypassed or not enforced, and only if the availability
        // check also passes.
        return (!instance.getBlockListConfig().isLimitedMode() || (AppSettings.isLimitedModeBypassed() || !instance.getBlockListConfig().isLimitedModeEnforced())) && ClassChecker.isAvailable(
            AppHarbr.getContext(),
            AppSettings.getAppId(),
        )
    }

    val isExpConfig: Boolean
        get() = expSampleLazy.value

    val isDebugEnabled: Boolean
        get() = configuration?.c()?.isDebug ?: false

    val isBlockAllEnabled: Boolean
        get() = configuration?.c()?.isBlockAll ?: false

    val isBlockListMissing: Boolean
        get() = blockListMissing

    fun getRewardedAdDisplayListener(): AHRewardedAdDisplayListener? = rewardedListener

    fun getAdReferences(): AdReferenceStore<AdWrapper> = adReferences

    fun getExceptionListener(): ExceptionHandler.ExceptionListener = exceptionListener

    fun getSdkInfo(): EventBus = sdkInfo

    fun getAdQualityManager(): AdQualityAdapterManager = adQualityManager

    val integratedAdQualityManager: AdQualityAdapterManager?
        get() = adQualityManager.takeIf { it.isMediationIntegrated }

    fun getConfiguration(): AHSdkConfiguration? = configuration

    fun getInitListener(): OnAppHarbrInitializationCompleteListener? = initListener

    val initializingFlag
        get() = isBusy

    val initializedFlag
        get() = isInitialized

    fun getAdResult(adObject: Any?, adFormat: AdFormat): AdResult {
        return adObject?.let {
            if (adQualityManager.isMediationIntegrated) {
                // The direct-mediation store takes priority; otherwise a String is treated as an
                // ad hash. A null object gives UNKNOWN.
                adQualityManager.directMediationAdReferences.a(adObject, adFormat)
            } else if (adObject is String) {
                adReferences.getAdResultByHash(adObject, adFormat)
            } else {
                adReferences.getAdResult(adObject, adFormat)
            }
        } ?: AdResult(AdStateResult.UNKNOWN)
    }

    fun loadConfiguration() {
        // A null result keeps the previous configuration.
        com.appharbr.sdk.configuration.a_2.a.a()?.let {
            configuration = it
        }
    }

    fun initialize(time: Long, listener: OnAppHarbrInitializationCompleteListener?) {
        AHStorage.a().a("ge_bl_exist").let {
            // True when the stored flag is false or absent; the settings log calls this a fresh
            // install.
            blockListMissing = !it
        }
        setFlag()
        ConnectivityMonitor.start(bg.e1_2.b())
        CallbackScheduler.getInstance().schedule(
            CallbackTask { installExceptionHandler() })
        AbNormalAdManager.updateReturnToAppTimestamp(time)
        registerInitListener(listener)
    }

    fun setConfiguration(configuration: AHSdkConfiguration?) {
        this.configuration = configuration
    }

    fun setRewardedAdDisplayListener(listener: AHRewardedAdDisplayListener?) {
        rewardedListener = listener
    }

    fun registerInitListener(listener: OnAppHarbrInitializationCompleteListener?) {
        initListener = listener
        SdkConfigHolder.initialize(
            bg.e1_2.b(),
            bg.e1_2.a(),
            initializationListener
        )
    }

    fun releaseAd(adHashId: String?, adFormat: AdFormat) {
        adHashId?.let {
            if (adQualityManager.isMediationIntegrated) {
                adQualityManager.directMediationAdReferences.a(adHashId, adFormat)
            } else {
                adReferences.release(adHashId, adFormat)
            }
        }
    }

    fun removeBannerViews(listOfViews: List<ViewGroup>) {
        adQualityManager.removeBannerViews(listOfViews)
        adReferences.removeViews(listOfViews)
    }

    fun setFlag(flag: Boolean = false) {
    }

    fun setInitListener(listener: OnAppHarbrInitializationCompleteListener?) {
        initListener = listener
    }

    fun removeAd(adObject: Any?, adFormat: AdFormat) {
        adObject ?: return
        // Banners are also dropped from the banner view tracker before the shared removal.
        if (adFormat == AdFormat.BANNER) {
            BannerViewTracker.remove(adObject)
        }
        adQualityManager.removeAd(adFormat, adObject)
        adReferences.remove(adFormat, adObject)
    }

}
