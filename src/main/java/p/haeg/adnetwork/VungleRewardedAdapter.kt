/*
 * Connects a Vungle rewarded ad to the monitoring pipeline. `bindAd` hands off to `loadAd`, which
 * builds the `VungleAdAdapter` content handler. `onAdShown` posts the display events, attaches the
 * activity, and then emits the ad's WebView to `jsWrapperFlow`, either at once or by polling for
 * it. The poller settings live in a companion-level config that is loaded once when the class is
 * first used and reloaded on every `destroy`, so all instances share it.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleRewardedAdapter(
    adNetworkParams: AdHolder
) :
    AdNetworkAdapter(
        adNetworkParams,
        createPlayerParams(adNetworkParams)
        )

 {

    init {
        setup(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

     /**
      * No separate ad object is resolved, and data passes through unchanged.
      */
     override fun resolveAdObject(adObject: Any?) = null
     override fun convertData(data: Any?, adUnitId: String?) = data

     override fun onAdShown(rawAdObject: Any?) {
        // The mediator tag is set before any display event is posted.
        setTag(adHolder.mediatorExtraData.tag)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, rawAdObject)
        val eventActivity =
            if (rawAdObject is Activity) rawAdObject else ActivityProvider.currentActivity()
        adContentHandler?.setActivity(eventActivity)
        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, eventActivity)

         // If the WebView is already present it is emitted at once, and the early return skips
         // polling.
         findWebView(eventActivity)?.let { webView ->
             jsWrapperFlow.emit(webView)
             return
         }

         // Polling runs only when the shared config has poller settings, and it uses the same
         // activity resolved above.
         sharedConfig?.dynamicPollerConfig?.let { pollerDetails ->
             val pollerConfig = PollerConfig(
                 pollerDetails.initialDelayMS,
                 pollerDetails.timeoutMS,
                 pollerDetails.delayMultiplayer,
                 adHolder.scope,
                 "VungleRewardedJsonAdNetwork_dmp_pref_key",
                 "VungleRewardedJsonAdNetwork"
             )

             DynamicPoller.startPollingWithTimeout(
                 pollerConfig,
                 { findWebView(eventActivity) },
                 { webView ->  jsWrapperFlow.emit(webView) }
             )
         }
    }

    override fun loadAd(adView: Any?, adInfo: SafeframeContainer?) {
        // A null view or null container returns early and leaves any earlier content handler in
        // place.
        if (adView == null) return
        if (adInfo == null) return

        val whiteListedActivities = featureManager?.params?.packageNames
        val type = AdFormat.REWARDED
        // The loader must be a `VungleMetaDataExtractor`, or the cast throws.
        val mediatorMetaData = adHolder.loader as VungleMetaDataExtractor

        adContentHandler =
            VungleAdAdapter(
                adView,
                whiteListedActivities,
                adInfo,
                type,
                mediatorMetaData,
                eventBus
            )
    }

    override fun bindAd(adView: Any?, ad: AdContainer) = loadAd(adView, ad)

    override fun destroy() {
        super.destroy()
        // Reloading the companion config affects every instance of this adapter, not only this
        // one.
        initSharedConfig()
    }

    override fun getJsonData(data: Any): JSONObject? {
        // Returns null when there is no handler or when its data is not a `JSONObject`.
        return adContentHandler?.getAdHolder()?.getData() as? JSONObject
    }

    companion object {
        /**
         * Builds the feature manager with the `VungleActivity` package name and no player
         * component.
         */
        private fun createPlayerParams(adNetworkParams: AdHolder): FeatureManager {
            return FeatureManager(
                AdDataParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.VUNGLE,
                    listOf("com.vungle.ads.internal.ui.VungleActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    null
                )
            )
        }

        /**
         * This field is held in the companion, so one value is shared across all adapter
         * instances.
         */
        private var sharedConfig: VungleRewardedConfig? = null

        private fun initSharedConfig() {
            sharedConfig =
                AdSdkRegistry.getInstance().getConfig(AdSdk.VUNGLE, AdFormat.REWARDED) as? VungleRewardedConfig
        }

        /**
         * Runs once, when the class is initialized, so the config is available before the first
         * instance reads it.
         */
        init {
            initSharedConfig()
        }
    }
}
