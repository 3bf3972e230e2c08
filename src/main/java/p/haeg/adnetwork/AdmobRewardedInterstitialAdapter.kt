/*
 * Wraps an AdMob rewarded interstitial so that its ad object, WebView and display activity can be
 * watched. Init loads the registry config and then binds the ad view. onAdLoaded finds the
 * creative WebView by reflection and attaches it to jsWrapperFlow. onAdDisplayed either starts
 * activity pollers or hands the current AdActivity to adObject. Every step reads admobConfig,
 * which refreshConfig reloads and pushes down into adObject.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

internal class AdmobRewardedInterstitialAdapter(
    adNetworkParams: AdHolder
) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            adSdk = AdSdk.ADMOB,
            notAdObjectClasses = listOf("com.google.android.gms.ads.AdActivity"),
            adFormat = AdFormat.REWARDED_INTERSTITIAL,
            mediationProvider = adNetworkParams.getMediatorData().adSdkOrigin,
            mediationPlacementId = adNetworkParams.getMediatorData().placementId,
            adConfig = AudioTrackMuter(
                PlayerParams(
                    adSdk = AdSdk.ADMOB,
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    sharedPrefKeyForStats = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    ),
    false
) {
    /**
     * Null until loadConfig runs, and replaced as a whole each time refreshConfig runs.
     */
    private var admobConfig: AdMobRewardedInterstitialConfig? = null

    init {
        // Runs before binding so that the config is already set when the ad object is built from
        // it.
        loadConfig()
        bindAdWithType(
            adNetworkParams.adView,
            adNetworkParams.getMediatorData(),
            AdDataSource.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // Skipped when the AdActivity class is not on the classpath. This also keeps the
        // AdActivity type check below from running without that class.
        if (ClassChecker.isAvailable("com.google.android.gms.ads.AdActivity")) {
            var poller: Any? = null
            val activity = ForegroundActivityTracker.getCurrentActivity()
            // Pollers start only when the config has an activity tracker section. The tracker
            // watches this.adObject, not the displayed object passed in.
            admobConfig?.activityTrackerConfig?.let { adActivityConfig ->
                poller =
                    AdActivityTracker(
                        adActivityConfig,
                        admobConfig?.videoActivityTrackerConfig,
                        admobConfig?.foregroundActivityTrackerConfig,
                        getParams().scope,
                        getEventListener(),
                        this.adObject
                    ).initPollers(
                        activity,
                        AdmobRewardedInterstitialAdapter::class.java.simpleName + "_activity",
                        AdmobRewardedInterstitialAdapter::class.java.simpleName + "_exoplayer"
                    )
            }
            // Fallback when no poller was started: if the foreground activity is already AdMob's
            // AdActivity, it is given to adObject and announced at once. Any other activity is
            // ignored.
            if (poller == null && activity is AdActivity) {
                this.adObject.setActivity(activity)
                getEventListener().post(
                    AdEvent.ON_AD_ACTIVITY_DISPLAYED,
                    activity
                )
            }
        }
    }

    override fun onAdLoaded(loaded: Any?) {
        super.onAdLoaded(loaded)
        // Searches the loaded object for a WebView field and attaches it through
        // notifyWebViewLoaded. The admobConfig!! lookup throws if no config has been loaded.
        ReflectionHelper.findFieldWithCallback(
            reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            fieldType = WebView::class.java,
            instance = loaded,
            md = admobConfig!!.genericConfig.getActualMd(adObject.getMediationSdk(), AdFormat.REWARDED),
            callback = {
                notifyWebViewLoaded(this@AdmobRewardedInterstitialAdapter, it as WebView)
            }
        )
    }

    override fun bindAd(data: Any?, mediator: AdContainer) {
        // Built from the current config, so a later refreshConfig must reach it through
        // adObject.refreshConfig. psFeeds is null when there is no ad handler.
        adObject = AdMobRewardedInterstitialAd(
            ad = data,
            psFeeds = getAdHandler()?.getParams()?.notAdObjectClasses,
            mediatorData = mediator,
            adConfig = admobConfig,
            reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_JSON,
            eventBus = getEventListener()
        )
    }

    /**
     * Reloads the config, then pushes it into adObject so the holder reads the new values.
     */
    fun refreshConfig() {
        loadConfig()
        adObject.refreshConfig()
    }

    private fun loadConfig() {
        // The non-null cast throws if the registry returns null or a config of another type.
        admobConfig =
            AdSdkRegistry.getInstance()
                .getAdapter(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL) as AdMobRewardedInterstitialConfig
    }

    companion object {
        fun notifyWebViewLoaded(
            loader: AdmobRewardedInterstitialAdapter,
            webView: WebView
        ) {
            loader.jsWrapperFlow.attach(webView)
        }
    }
}
