/*
 * Wraps a GAM rewarded interstitial ad. The base class gets a feature manager whose data params
 * mark the Google AdActivity as not an ad object and whose ad config is an AudioTrackMuter keyed
 * to the GAM rewarded interstitial audio track source. On construction the GAM rewarded
 * interstitial config is loaded and the ad is bound, and bindAd stores a GamRewardedAd holder in
 * adObject. When the ad loads, a WebView found inside the ad view is attached to jsWrapperFlow.
 * When the ad is displayed, activity pollers start if the config allows it.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class GamRewardedInterstitialAdNetwork(
    adNetworkParams: AdHolder,
) : AdNetworkWrapperBase(
        adNetworkParams,
            FeatureManager(
                AdDataParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.GAM,
                    notAdObjectClasses =
                        listOf(
                            "com.google.android.gms.ads.AdActivity",
                        ),
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    mediationProvider = adNetworkParams.getMediatorData().adSdkOrigin,
                    mediationPlacementId = adNetworkParams.getMediatorData().placementId,
                    adConfig =
                        AudioTrackMuter(
                            PlayerParams(
                                adSdk = AdSdk.GAM,
                                adFormat = AdFormat.REWARDED_INTERSTITIAL,
                                coroutineScope = adNetworkParams.scope,
                                reflectionId = ModuleSource.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                                sharedPrefKeyForStats =
                                    ModuleSource.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString(),
                            ),
                        ),
                ),
            ),
        false,
    ) {
    /**
     * Set by loadConfig; onAdLoaded and onAdDisplayed read it with safe calls, so a null value
     * only skips work.
     */
    private var gamConfig: GamRewardedInterstitialConfig? = null

    init {
        // The config is loaded first so gamConfig is already set when the ad is bound.
        loadConfig()
        bindAdWithType(
            adNetworkParams.adView,
            adNetworkParams.getMediatorData(),
            AdDataSource.REWARDED_INTERSTITIAL_AD_HTML,
            null,
        )
    }

    override fun onAdDisplayed(any: Any?) {
        super.onAdDisplayed(any)
        // Tracking starts only when the Google AdActivity class is on the classpath and the config
        // has an activity tracker config. Otherwise, displaying does only the base handling.
        if (ClassChecker.isAvailable("com.google.android.gms.ads.AdActivity")) {
            // This simple name prefixes both poller preference keys, giving
            // GamRewardedInterstitialAdNetwork_activity and
            // GamRewardedInterstitialAdNetwork_exoplayer.
            val tag = GamRewardedInterstitialAdNetwork::class.java.simpleName
            val activityTrackerConfig = gamConfig?.activityTrackerConfig
            if (activityTrackerConfig != null) {
                // Polling starts from the current foreground activity, which may be null. The
                // generic and video configs may also be null.
                AdActivityTracker(
                    activityPollerConfig = activityTrackerConfig,
                    genericConfig = gamConfig?.foregroundActivityTrackerConfig,
                    exoplayerPollerConfig = gamConfig?.videoActivityTrackerConfig,
                    coroutineScope = getParams().scope,
                    eventBus = getEventListener(),
                    metaDataBridge = adObject,
                ).initPollers(
                    initialActivity = ForegroundActivityTracker.getCurrentActivity(),
                    activityPollerPrefKey = "${tag}_activity",
                    exoplayerPollerPrefKey = "${tag}_exoplayer",
                )
            }
        }
    }

    override fun bindAd(adView: Any?, mediatorData: AdContainer) {
        // Replaces adObject on every call. The view and config are passed on even when null.
        this.adObject =
            GamRewardedAd(
                adView,
                getAdHandler()?.getParams()?.notAdObjectClasses,
                mediatorData,
                gamConfig,
                AdFormat.REWARDED_INTERSTITIAL,
                ReflectionId.GAM_REWARDED_INTERSTITIAL_JSON,
                getEventListener(),
            )
    }

    fun refreshConfig() {
        // The config is reloaded before the holder refresh, so the holder can read the new values.
        loadConfig()
        adObject.refreshConfig()
    }

    override fun onAdLoaded(adView: Any?) {
        // After the base handling, adView is searched for a WebView, and the one found is handed
        // to the media tracker.
        super.onAdLoaded(adView)
        // The md value depends on the holder's mediation SDK; with no config or no generic config,
        // it is null.
        ReflectionHelper.findFieldWithCallback(
            reflectionId = ReflectionId.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            fieldType = WebView::class.java,
            instance = adView,
            md = gamConfig?.genericConfig?.getActualMd(adObject.getMediationSdk(), AdFormat.REWARDED_INTERSTITIAL),
            callback = { findWebView(it as WebView) },
        )
    }

    /**
     * The cast throws if the registry has no GAM rewarded interstitial adapter or has one of
     * another type, so both construction and refreshConfig depend on it being registered.
     */
    private fun loadConfig() {
        this.gamConfig =
            AdSdkRegistry.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedInterstitialConfig
    }

    /**
     * Called from the field-search callback in onAdLoaded with the WebView that was found.
     */
    private fun findWebView(view: WebView) {
        jsWrapperFlow.attach(view)
    }
}
