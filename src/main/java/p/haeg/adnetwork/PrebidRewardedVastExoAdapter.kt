/*
 * Connects a Prebid rendering rewarded VAST ad, played through ExoPlayer, to the monitoring
 * pipeline. The Prebid rewarded config is read from `AdSdkRegistry` before `setup` and read again
 * after `destroy`. `onAdLoaded` pulls the ad's WebView out by reflection and emits it to
 * `jsWrapperFlow`. `onAdDisplayed` pulls out the `InterstitialVideo` dialog the same way and posts
 * it as both player data and the displayed dialog. Volume is handled by the
 * `ExoPlayerVolumeAdapter` inside the feature manager.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidRewardedVastExoAdapter(
    adNetworkParams: AdHolder
) : AdNetworkBase(
    adNetworkParams,
    createFeatureManager(adNetworkParams)
) {
    /**
     * `initSharedConfig` fills this field with a non-nullable cast, so a null or differently typed
     * registry config throws there and does not leave the field null.
     */
    private var interstitialConfig: PrebidAdNetworkRewardedConfig? = null

    init {
        // The config is loaded before `setup` runs.
        initSharedConfig()
        setup(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdDisplayed(rawAdObject: Any?) {
        notifyUserConsumed(adHolder.mediatorExtraData.referent)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, rawAdObject)

        val interstitialClass =
            "org.prebid.mobile.rendering.views.interstitial.InterstitialVideo"

        // The class is checked by name before `InterstitialVideo::class.java` is touched, because
        // referencing that class when the Prebid rendering module is absent would fail at runtime.
        if (ClassAvailability.isAvailable(interstitialClass)) {
            // Nothing happens without a dialog config; its `vastMD` drives the reflective lookup
            // on the raw ad object.
            interstitialConfig?.dialogConfig?.let { config ->
                ReflectionHelper.getInternalViewData(
                    ReflectionId.PREBID_REWARDED_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    rawAdObject,
                    config.vastMD
                ) { playerView ->
                    playerView?.run {
                        // Only a non-null view is posted, first as player data and then as the
                        // displayed dialog.
                        eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, playerView)
                        eventBus.post(AdEvent.ON_AD_DIALOG_DISPLAYED, playerView)
                    }
                }
            }
        }
    }

    override fun bindAd(adView: Any?, adInfo: AdContainer?) {
        // Each bind wraps the given ad view in a new `PrebidInAppBidding` and creates a new
        // winning-bid tracker for the holder.
        adObject = PrebidBannerAd(
            PrebidInAppBidding(adView),
            getPackageNames(),
            PrebidWinningBidTracker(adHolder),
            adInfo,
            AdDataSource.REWARDED_AD_VAST,
            eventBus
        )
    }

    override fun destroy() {
        super.destroy()
        // After the base teardown the shared config is fetched from the registry again.
        initSharedConfig()
    }

    override fun isAdNetworkDiagnosingOnlyOnDisplay(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(rawAdObject: Any?) {
        super.onAdLoaded(rawAdObject)
        // The WebView is emitted only when the config has a `webViewConfig`.
        interstitialConfig?.webViewConfig?.let {
            ReflectionHelper.getInternalViewData(
                ReflectionId.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                rawAdObject,
                it.vastMD
            ) { webView -> jsWrapperFlow.emit(webView) }
        }
    }

    private fun initSharedConfig() {
        val config = AdSdkRegistry.getInstance().getConfig(AdSdk.PREBID, AdFormat.REWARDED)
        interstitialConfig = config as PrebidAdNetworkRewardedConfig
    }

    companion object {
        private fun createFeatureManager(adNetworkParams: AdHolder): FeatureManager {
            // No activity package names are listed, and volume goes through the
            // `ExoPlayerVolumeAdapter` keyed to Prebid rewarded VAST.
            return FeatureManager(
                AdDataParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PREBID,
                    emptyList(),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    adNetworkParams.mediatorExtraData.adUnitId,
                    ExoPlayerVolumeAdapter(
                        PlayerParams(
                            AdSdk.PREBID,
                            AdFormat.REWARDED,
                            DataType.VAST,
                            adNetworkParams.scope,
                            ReflectionId.PREBID_REWARDED_VAST_EXOPLAYER
                        )
                    )
                )
            )
        }
    }
}
