/*
 * Picks and builds the handler for a loaded ad from the holder's mediator data. create first fills
 * in the container's SDK when it is NONE, and returns null unless the registry supports that SDK
 * and format. For a bid-won ad it then tries the bidder adapter, and only then dispatches on SDK
 * and format. Handlers that are not already AbstractAdNetwork are wrapped in AdHolderWrapper so
 * that each branch returns the same type. Prebid ads take their own path, which first registers a
 * winning-bid tracker on the holder; null means the pair has no handler.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Picks the network handler for a loaded ad: the network that served it (found from the mediation
 * adapter's class name when the wrapper could not tell) and its format.
 */
object AdNetworkFactory {
    /** The factory, as Java callers reach it. */
    @JvmField
    val instance: AdNetworkFactory = this

    /** create, under the name the Yandex rewarded verifier calls it. */
    @JvmStatic
    fun createNetwork(holder: AdHolder): AbstractAdNetwork? = create(holder)

    /**
     * Writes the resolved SDK back into the holder's container, so callers that read the mediator
     * data later see the resolved value rather than NONE.
     */
    @JvmStatic
    fun create(holder: AdHolder): AbstractAdNetwork? {
        val container = holder.getMediatorData()
        if (container.adSdk == AdSdk.NONE) {
            // The registry resolves the SDK from the mediator's origin, the holder's tag and the
            // format, and the result replaces NONE in the shared container.
            container.setAdSdk(AdSdkRegistry.getInstance().getAdSdkForAdapter(container.adSdkOrigin, holder.tag, container.adFormat))
        }
        val adSdk = container.adSdk
        // This check runs before the bidding branch, so an unsupported SDK and format pair yields
        // null even when the ad came with bids.
        if (!AdSdkRegistry.getInstance().isAdFormatSupported(adSdk, container.adFormat)) return null
        // An ad that came with in-app bids: the bidders' factory finds the handler of the bidder that won it, if any.
        if (holder.isBidding) {
            // Only a non-null adapter returns early; when the bidders' factory finds none, control
            // falls through to the network's own handler below.
            AdNetworkAdapterFactory.createAdapter(container.adFormat, holder)?.let { return AdHolderWrapper(it) }
        }
        // Each branch must produce an AbstractAdNetwork. For example, ADMOB with INTERSTITIAL
        // wraps AdMobInterstitialHandler in AdHolderWrapper, while ADMOB with REWARDED returns
        // GoogleRewardedAdNetwork as is. A new handler type needs the same choice.
        return when (adSdk) {
            AdSdk.ADMOB -> when (container.adFormat) {
                AdFormat.BANNER -> AdHolderWrapper(BannerAdNetworkFactory().createAdNetwork(holder))
                AdFormat.INTERSTITIAL -> AdHolderWrapper(AdMobInterstitialHandler(holder))
                AdFormat.REWARDED_INTERSTITIAL -> AdHolderWrapper(AdmobRewardedInterstitialAdapter(holder))
                // ADMOB and GAM share the rewarded and native handlers, so a change to either one
                // affects both SDKs.
                AdFormat.REWARDED -> GoogleRewardedAdNetwork(holder)
                AdFormat.NATIVE -> NativeAdNetwork(holder)
                else -> null
            }
            AdSdk.GAM -> when (container.adFormat) {
                // Unlike ADMOB, whose banner handler is built by BannerAdNetworkFactory, GAM
                // banners get their own class.
                AdFormat.BANNER -> GamBannerAdNetwork(holder)
                // GAM interstitials are handled by the same AdMob handler as ADMOB's.
                AdFormat.INTERSTITIAL -> AdHolderWrapper(AdMobInterstitialHandler(holder))
                AdFormat.REWARDED -> GoogleRewardedAdNetwork(holder)
                AdFormat.REWARDED_INTERSTITIAL -> AdHolderWrapper(GamRewardedInterstitialAdNetwork(holder))
                AdFormat.NATIVE -> NativeAdNetwork(holder)
                else -> null
            }
            // An InMobiInterstitial serves InMobi's interstitials and its rewarded ads.
            AdSdk.INMOBI -> when (container.adFormat) {
                AdFormat.NATIVE -> InMobiNativeAdNetwork(holder)
                AdFormat.BANNER -> AdHolderWrapper(InMobiBannerHandler(holder))
                // Both formats get one adapter type, so that adapter has to handle rewarded as
                // well as interstitial ads.
                AdFormat.INTERSTITIAL, AdFormat.REWARDED -> InMobiInterstitialAdapter(holder)
                else -> null
            }
            AdSdk.IRONSOURCE -> when (container.adFormat) {
                AdFormat.INTERSTITIAL -> AdHolderWrapper(IronSourceInterstitialFactory().createInterstitial(holder))
                AdFormat.REWARDED -> AdHolderWrapper(IronSourceRewardedAd(holder))
                else -> null
            }
            // AppLovin's own ads, served under MAX or under AdMob's mediation.
            AdSdk.APPLOVIN -> when (container.adFormat) {
                AdFormat.BANNER -> AdHolderWrapper(AppLovinBannerHandler(holder))
                AdFormat.INTERSTITIAL -> AdHolderWrapper(AppLovinHandlerFactory().createNetworkHandler(holder))
                AdFormat.REWARDED -> AppLovinRewardedAdNetwork(holder)
                else -> null
            }
            AdSdk.CHARTBOOST -> when (container.adFormat) {
                AdFormat.BANNER -> ChartboostBannerAdNetwork(holder)
                AdFormat.INTERSTITIAL -> ChartboostInterstitialAdNetwork(holder)
                AdFormat.REWARDED -> ChartboostRewardedAdNetwork(holder)
                else -> null
            }
            AdSdk.FYBER -> when (container.adFormat) {
                AdFormat.INTERSTITIAL, AdFormat.REWARDED -> FyberAdNetwork(holder)
                else -> null
            }
            AdSdk.BIGO_ADS -> when (container.adFormat) {
                AdFormat.BANNER -> BigoBannerAdNetwork(holder)
                AdFormat.INTERSTITIAL -> BigoInterstitialAdNetwork(holder)
                AdFormat.REWARDED -> BigoRewardedAdNetwork(holder)
                AdFormat.NATIVE -> BigoNativeAdNetwork(holder)
                else -> null
            }
            // MOLOCO has a handler only for rewarded ads; every other format returns null.
            AdSdk.MOLOCO -> if (container.adFormat == AdFormat.REWARDED) MolocoRewardedAdNetwork(holder) else null
            AdSdk.PANGLE -> when (container.adFormat) {
                AdFormat.BANNER -> PangleBannerAdNetwork(holder)
                AdFormat.INTERSTITIAL -> AdHolderWrapper(PangleInterstitialAdapter(holder))
                AdFormat.REWARDED -> PangleRewardedAdNetwork(holder)
                else -> null
            }
            AdSdk.BID_MACHINE -> when (container.adFormat) {
                AdFormat.BANNER -> BidMachineBannerAdNetwork(holder)
                AdFormat.INTERSTITIAL -> BidMachineInterstitialAdNetwork(holder)
                AdFormat.NATIVE -> BidMachineNativeAdNetwork(holder)
                AdFormat.REWARDED -> BidMachineRewardedAdNetwork(holder)
                else -> null
            }
            AdSdk.UNITY -> when (container.adFormat) {
                AdFormat.BANNER -> AdHolderWrapper(UnityBannerAd(holder))
                AdFormat.INTERSTITIAL -> AdHolderWrapper(UnityInterstitialAdapterFactory().createAdapter(holder))
                AdFormat.REWARDED -> AdHolderWrapper(UnityRewardedAdapter(holder))
                else -> null
            }
            AdSdk.VUNGLE -> when (container.adFormat) {
                AdFormat.BANNER -> VungleBannerAdNetwork(holder)
                // The interstitial's factory reads the Vungle ad that the mediator's ad holds.
                AdFormat.INTERSTITIAL -> AdHolderWrapper(VungleInterstitialAdapterFactory().createInterstitialAdapter(holder.apply {
                    // The apply block changes the holder that was passed in. When createVungleAd
                    // returns an ad, it replaces the holder's adView before the factory reads it,
                    // and the replacement stays after create returns. A null result leaves adView
                    // unchanged.
                    VungleAdFactory.createVungleAd(adView, AdFormat.INTERSTITIAL, ReflectionId.UNCACHEABLE)?.let { setAdView(it) }
                }))
                AdFormat.REWARDED -> VungleRewardedAdNetwork(holder)
                else -> null
            }
            AdSdk.ADCOLONY -> when (container.adFormat) {
                AdFormat.BANNER -> AdHolderWrapper(AdColonyBannerHandler(holder))
                AdFormat.INTERSTITIAL -> AdHolderWrapper(AdColonyInterstitialHandler(holder))
                AdFormat.REWARDED -> AdHolderWrapper(AdColonyRewardedAdapter(holder))
                else -> null
            }
            AdSdk.FACEBOOK -> when (container.adFormat) {
                AdFormat.INTERSTITIAL -> FacebookInterstitialLoader(holder)
                AdFormat.REWARDED -> FacebookRewardedAdapter(holder)
                else -> null
            }
            AdSdk.MYTARGET -> when (container.adFormat) {
                AdFormat.BANNER -> MyTargetBannerAdNetwork(holder)
                AdFormat.INTERSTITIAL -> MyTargetInterstitialAdNetwork(holder)
                AdFormat.REWARDED -> MyTargetRewardedAdNetwork(holder)
                else -> null
            }
            AdSdk.YANDEX -> when (container.adFormat) {
                AdFormat.BANNER -> YandexBannerAdapter(holder)
                AdFormat.INTERSTITIAL -> YandexInterstitialProvider(holder)
                AdFormat.REWARDED -> YandexRewardedAdapter(holder)
                else -> null
            }
            // MINTEGRAL has a handler only for banners.
            AdSdk.MINTEGRAL -> if (container.adFormat == AdFormat.BANNER) AdHolderWrapper(MintegralBannerHandler(holder)) else null
            // The Prebid path dispatches on holder.mediatorExtraData.adFormat, not on the
            // container read at the top of create.
            AdSdk.PREBID -> createPrebidAdNetwork(holder)
            else -> null
        }
    }

    /** An ad of Prebid's own ad unit: the ad unit's winning bid, read first, tells a VAST interstitial from an MRAID one. */
    private fun createPrebidAdNetwork(holder: AdHolder): AbstractAdNetwork? {
        // The tracker is created and set as the holder's loader before any adapter is built, and
        // it is set even when no handler is returned.
        val bid = PrebidWinningBidTracker(holder)
        holder.setLoader(bid)
        // The tracker gets an ad reference only when the holder has an adView; without one it has
        // no ad to read.
        holder.adView?.let { bid.setAdReference(WeakReference(it)) }
        return when (holder.mediatorExtraData.adFormat) {
            AdFormat.BANNER -> AdHolderWrapper(PrebidMraidBannerAdapter(holder))
            // isVast is read only after the reference is set: a VAST bid gets
            // PrebidVastInterstitialAdapter, and any other bid gets PrebidInterstitialAdapter.
            AdFormat.INTERSTITIAL -> AdHolderWrapper(if (bid.isVast) PrebidVastInterstitialAdapter(holder) else PrebidInterstitialAdapter(holder))
            // Rewarded ads always get the VAST player adapter; the bid is not consulted.
            AdFormat.REWARDED -> AdHolderWrapper(PrebidRewardedVastExoAdapter(holder))
            else -> null
        }
    }
}
