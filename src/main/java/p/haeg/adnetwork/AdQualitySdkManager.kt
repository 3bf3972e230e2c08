/*
 * Holds the process-wide state of the ad quality SDK: the initialized and busy flags, the loaded
 * configuration, the listeners and the stores of tracked ads. Both initialize and tryInitialize
 * pass initializationListener to SdkConfigHolder.initialize through registerInitListener, and each
 * status that a configuration load reports then drives the state through that callback. Ad lookups
 * and releases go to directMediationAdReferences when mediation is integrated and to adReferences
 * otherwise. Removals and clears act on both stores.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.ConfigurationHolder
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHRewardedAdDisplayListener
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.appharbr.sdk.storage.AHStorage
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers

object AdQualitySdkManager {

    /**
     * isInitialized becomes true on SUCCESS or SUCCESS_PERIODIC and false on FAILURE_AND_STOP;
     * isBusy is set only by tryInitialize and cleared after any non-null status.
     */
    private val isInitialized = AtomicBoolean(false)
    private val isBusy = AtomicBoolean(false)

    private val adReferences: AdReferenceStore<AdWrapper> = AdReferenceStore()

    private val adQualityManager: AdQualityAdapterManager = AdQualityAdapterManager()
    private var configuration: AHSdkConfiguration? = null
    /**
     * Set in initialize: true when the stored "ge_bl_exist" flag is absent or false, and logged as
     * "Is Fresh Install".
     */
    private var blockListMissing: Boolean = false

    /**
     * Kept until a SUCCESS with mediation integrated notifies and clears it, or until
     * FAILURE_AND_STOP clears it.
     */
    private var initListener: OnAppHarbrInitializationCompleteListener? = null

    private var rewardedListener: AHRewardedAdDisplayListener? = null

    /**
     * Whether this install falls into the experimental config sample.
     * Only configurations that are not in debug mode can be sampled.
     */
    private val expSampleLazy = lazy {
        // The lazy value is computed on first read and cached, so a read made while configuration
        // is still null fixes the result at false for the life of the object.
        getConfiguration()?.getDebug()?.let { debug ->
            !debug.isDebug && ClassChecker.isInSample(
                AHStorage.getInstance().getFloat(
                    "exp_sample", 0.0f
                )
            )
        } ?: false
    }

    /**
     * Each uncaught throwable is wrapped in a new Exception before reporting; onReady, called
     * after a SUCCESS status, sends reports held until then.
     */
    private val exceptionListener = object : ExceptionHandler.ExceptionListener {
        override fun onException(exception: Throwable) {
            CrashReporter.report(Exception(exception))
        }

        override fun onReady() {
            CrashReporter.sendPending(null as EnrichmentParams?)
        }
    }

    private var sdkInfo = EventBus(CoroutineScopeProvider.scope)

    fun installExceptionHandler() {
        // Runs through the task that initialize schedules on CallbackScheduler, so it happens when
        // that task runs rather than inside initialize.
        Thread.setDefaultUncaughtExceptionHandler(
            ExceptionHandler(exceptionListener)
        )
    }

    /**
     * Updates the internal state according to the [ConfigStatus] of each configuration load.
     */
    private val initializationListener = ConfigCallback { status ->
        status?.let {

            // Runs for every non-null status before the branch; a null status skips everything,
            // including clearing isBusy.
            AppSettings.update()

            when (status) {
                // loadConfiguration must precede logSdkSettings so the log reads the new
                // configuration; releaseResources and clearAdReferences drop data kept from before
                // this load.
                ConfigStatus.SUCCESS -> {
                    ForegroundActivityTracker.register(sdkInfo)
                    isInitialized.set(true)
                    PlayerSdkChecker.check()
                    AdSdkRegistry.getInstance().reset()
                    loadConfiguration()
                    releaseResources()
                    clearAdReferences()
                    logSdkSettings()
                    exceptionListener.onReady()
                    SessionReporter.getInstance().start()
                    AbnormalAdManager.sendData(Dispatchers.IO)
                    // The listener is notified and dropped only when mediation is integrated;
                    // otherwise it stays stored for a later load.
                    ClassChecker.post {
                        if (adQualityManager.isMediationIntegrated) {
                            initListener?.onSuccess()
                            initListener = null
                        }
                    }
                }

                // A periodic refresh re-marks the SDK initialized and empties the ad stores, but
                // does not reload configuration.
                ConfigStatus.SUCCESS_PERIODIC -> {
                    isInitialized.set(true)
                    clearAdReferences()
                }

                ConfigStatus.FAILURE_AND_STOP -> {
                    isInitialized.set(false)
                    removeAllAdViews()
                    ClassChecker.post {
                        initListener = null
                    }
                }

                else -> {}
            }
            isBusy.set(false)
        }
    }

    /**
     * Both stores are cleared because lookups pick one of them depending on mediation integration.
     */
    fun clearAdReferences() {
        adQualityManager.directMediationAdReferences.clear()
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
        // A timeout of 0 or less prints as "None", and an adapter whose status is VERSION_MISMATCH
        // gets a trailing "*", e.g. "key = 1.2*".
        if (ClassChecker.isAvailable(
                AppHarbr.getContext(), AppSettings.getAppKey()
            )
        ) {
            ErrorReporter.reportError(
                ErrorType.PIMP,
                "pimp",
                "Auto play sound: featureFlag ${SdkConfigHolder.blockListConfig.getAutoPlaySoundFlag()}, publisher muted flag ${configuration?.isMuteAds()}\n" + "Interstitial Ad Time Limit: featureFlag ${SdkConfigHolder.blockListConfig.getInterstitialTimeLimitFlag()}, Rewarded Ad Time Limit: featureFlag ${
                    SdkConfigHolder.blockListConfig.getRewardedTimeLimitFlag()
                }, publisher Interstitial Timeout ${
                    configuration?.publisherTimeout()
                        ?.takeIf { it > 0 }?.toString() ?: "None"
                }\n" + ", publisher Rewarded Timeout ${
                    configuration?.getTimeLimit()?.takeIf { it > 0 }?.toString() ?: "None"
                }\n" + ", Is Exp Config: $isExpConfig" + ", Is Fresh Install: $blockListMissing" + ", Is Debug: $isDebugEnabled" + ", Network Sdk Versions: ${
                    AdapterVersionManager.getAdapterStates().entries.joinToString(
                        ", "
                    ) { entry ->
                        "${entry.key} = ${entry.value.version}${
                            entry
                                .takeIf { entry ->
                                    AdapterVersionManager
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
     * True only when the SDK is neither initialized nor in the middle of an initialization.
     */
    val isIdle: Boolean
        get() = !isInitialized.get() && !isBusy.get()

    /**
     * Skipped while a load is in flight; it reuses the stored initListener rather than taking a
     * new one.
     */
    fun tryInitialize() {
        if (!isBusy.get() && isSdkEnabled()) {
            isBusy.set(true)
            SdkConfigHolder.blockListConfig.setActive(true)
            registerInitListener(initListener)
            ConnectivityMonitor.start(Dispatchers.IO)
        }
    }

    /**
     * Example: limited mode on, enforced and not bypassed gives false whatever ClassChecker
     * returns; with limited mode off, the result is ClassChecker.isAvailable alone.
     */
    fun isSdkEnabled(): Boolean {
        val instance = SdkConfigHolder
        return (!instance.blockListConfig.isLimitedMode() || (AppSettings.isLimitedModeBypassed() || !instance.blockListConfig.isLimitedModeEnforced())) && ClassChecker.isAvailable(
            AppHarbr.getContext(),
            AppSettings.getAppKey(),
        )
    }

    val isExpConfig: Boolean
        get() = expSampleLazy.value

    val isDebugEnabled: Boolean
        get() = configuration?.getDebug()?.isDebug ?: false

    val isBlockAllEnabled: Boolean
        get() = configuration?.getDebug()?.isBlockAll ?: false

    val isBlockListMissing: Boolean
        get() = blockListMissing

    fun getRewardedAdDisplayListener(): AHRewardedAdDisplayListener? = rewardedListener

    fun getAdReferences(): AdReferenceStore<AdWrapper> = adReferences

    fun getExceptionListener(): ExceptionHandler.ExceptionListener = exceptionListener

    fun getSdkInfo(): EventBus = sdkInfo

    fun getAdQualityManager(): AdQualityAdapterManager = adQualityManager

    /**
     * Null unless mediation is integrated.
     */
    val integratedAdQualityManager: AdQualityAdapterManager?
        get() = adQualityManager.takeIf { it.isMediationIntegrated }

    fun getConfiguration(): AHSdkConfiguration? = configuration

    fun getInitListener(): OnAppHarbrInitializationCompleteListener? = initListener

    val initializingFlag
        get() = isBusy

    val initializedFlag
        get() = isInitialized

    /**
     * A null ad gives UNKNOWN; without mediation, a String is treated as an ad hash and any other
     * object is looked up directly.
     */
    fun getAdResult(adObject: Any?, adFormat: AdFormat): AdResult {
        return adObject?.let {
            if (adQualityManager.isMediationIntegrated) {
                adQualityManager.directMediationAdReferences.getAdResult(adObject, adFormat)
            } else if (adObject is String) {
                adReferences.getAdResultByHash(adObject, adFormat)
            } else {
                adReferences.getAdResult(adObject, adFormat)
            }
        } ?: AdResult(AdStateResult.UNKNOWN)
    }

    /**
     * A null from ConfigurationHolder keeps the previous configuration.
     */
    fun loadConfiguration() {
        ConfigurationHolder.get()?.let {
            configuration = it
        }
    }

    /**
     * Unlike tryInitialize, this does not set isBusy.
     */
    fun initialize(time: Long, listener: OnAppHarbrInitializationCompleteListener?) {
        AHStorage.getInstance().getBoolean("ge_bl_exist", false).let {
            blockListMissing = !it
        }
        setFlag()
        ConnectivityMonitor.start(Dispatchers.IO)
        CallbackScheduler.getInstance().schedule(
            CallbackTask { installExceptionHandler() })
        AbnormalAdManager.updateReturnToAppTimestamp(time)
        registerInitListener(listener)
    }

    fun setConfiguration(configuration: AHSdkConfiguration?) {
        this.configuration = configuration
    }

    fun setRewardedAdDisplayListener(listener: AHRewardedAdDisplayListener?) {
        rewardedListener = listener
    }

    /**
     * Each call replaces the stored listener and starts another configuration load.
     */
    fun registerInitListener(listener: OnAppHarbrInitializationCompleteListener?) {
        initListener = listener
        SdkConfigHolder.initialize(
            Dispatchers.IO,
            Dispatchers.Main,
            initializationListener
        )
    }

    /**
     * A null hash is ignored.
     */
    fun releaseAd(adHashId: String?, adFormat: AdFormat) {
        adHashId?.let {
            if (adQualityManager.isMediationIntegrated) {
                adQualityManager.directMediationAdReferences.release(adHashId, adFormat)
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

    /**
     * Banners are also dropped from BannerViewTracker; both stores are then told to remove the ad.
     */
    fun removeAd(adObject: Any?, adFormat: AdFormat) {
        adObject ?: return
        if (adFormat == AdFormat.BANNER) {
            BannerViewTracker.remove(adObject)
        }
        adQualityManager.removeAd(adFormat, adObject)
        adReferences.remove(adFormat, adObject)
    }

}
