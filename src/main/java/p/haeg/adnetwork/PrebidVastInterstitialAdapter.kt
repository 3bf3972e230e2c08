/*
 * Monitors a Prebid VAST interstitial. The ExoPlayer reflection id goes into an
 * ExoPlayerVolumeAdapter inside the FeatureManager, and the dialog id is used when the ad is
 * displayed. Both ids default to the standalone Prebid ones, and the interstitial handler factory
 * passes its AdMob or MAX ids instead. Construction loads the interstitial config from
 * AdConfigRepository and then binds the ad. onAdDisplayed marks the mediator's referent consumed
 * and posts ON_AD_DISPLAYED, then searches the shown ad for an InterstitialVideo and posts player
 * and dialog events with it.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidVastInterstitialAdapter(
    adNetworkParams: AdHolder,
    private val reflectionIds: MediationRefIdParams = MediationRefIdParams(
        androidDialog = ReflectionId.PREBID_INTERSTITIAL_VAST_DIALOG,
        exoPlayer = ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER
    ),
) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            emptyList(),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.mediatorSdk,
            adNetworkParams.mediatorExtraData.adUnitId,
            ExoPlayerVolumeAdapter(
                PlayerParams(
                    AdSdk.PREBID,
                    AdFormat.INTERSTITIAL,
                    DataType.VAST,
                    adNetworkParams.scope,
                    reflectionIds.exoPlayer
                )
            ),
        )
    )
) {
    private val playerHelper = PrebidDialogForceCloseHandler(adNetworkParams)
    var interstitialConfig: PrebidAdNetworkInterstitialConfig? = null

    init {
        loadInterstitialConfig()
        this.bindAdWithType(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun startTracking() {
        super.startTracking()
        releaseVast()
    }

    override fun onAdDisplayed(adObject: Any?) {
        notifyUserConsumed(getNetworkParams().mediatorExtraData.referent)
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, adObject)
        // The video search runs only when InterstitialVideo can be found by name. Otherwise
        // ON_AD_DISPLAYED is still posted, but no player or dialog event follows. No event follows
        // either when the config has no dialog entry.
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            interstitialConfig?.getDialogConfig()?.let {
                ReflectionHelper.extractAsync(
                    reflectionIds.androidDialog,
                    InterstitialVideo::class.java,
                    adObject,
                    it.vastMD,
                ) { interstitialVideo ->
                    onVideoReady(it, this, interstitialVideo)
                }
            }
        }
    }

    private fun onVideoReady(
        details: RefGenericConfigAdNetworksDetails,
        adapter: PrebidVastInterstitialAdapter,
        interstitialVideo: InterstitialVideo?
    ) {
        // When the video is found, ON_AD_PLAYER_DATA_READY is posted before
        // ON_AD_DIALOG_DISPLAYED, and both carry the same InterstitialVideo.
        interstitialVideo?.let {
            adapter.getEventBus()
                .post(AdEvent.ON_AD_PLAYER_DATA_READY, interstitialVideo)
            adapter.getEventBus()
                .post(AdEvent.ON_AD_DIALOG_DISPLAYED, interstitialVideo)
        }
    }

    override fun bindAd(adObject: Any?, adContainer: AdContainer?) {
        // Unlike the banner adapters, this passes the package names and tags the data source as
        // INTERSTITIAL_VAST. The loader must be a PrebidMetaData, or the cast throws.
        this.adObject = PrebidBannerAd(
            PrebidInAppBidding(adObject),
            getPackageNames(),
            getNetworkParams().loader as PrebidMetaData,
            adContainer,
            AdDataSource.INTERSTITIAL_VAST,
            getEventBus()
        )
    }

    /**
     * The interstitial config is reread after the base's refresh, so later displays use the
     * current config.
     */
    override fun refresh() {
        super.refresh()
        loadInterstitialConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun releaseVast() {
        playerHelper.removeListener()
    }

    fun loadInterstitialConfig() {
        interstitialConfig =
            AdConfigRepository.getInstance()
                .getAdapter(AdSdk.PREBID, AdFormat.INTERSTITIAL) as PrebidInterstitialConfig
    }

}

/** The name the interstitial handler factory gives it. */
typealias VastNetworkHandler = PrebidVastInterstitialAdapter
