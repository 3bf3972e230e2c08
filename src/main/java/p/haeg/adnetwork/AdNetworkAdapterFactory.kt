/*
 * Chooses the wrapper object for a mediated ad, first by ad format and then by the SDK that served
 * it. GAM ads are resolved through bidder factories, which are fed an AdMetaDataExtractorImpl
 * built from the ad view. ADMOB and MAX are handled only when hasMatchingSdk finds one of the
 * config's tag filters in the tag. Any other SDK goes through onUnsupportedFormat and yields null,
 * so callers must handle a null result. createAdapter is the entry point for banner, interstitial
 * and rewarded ads; native ads use createNativeAdapter, which returns an AdLoader instead.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

import java.lang.ref.WeakReference

object AdNetworkAdapterFactory {

    fun createBannerAdapter(sdk: AdSdk, adHolder: AdHolder): AdInstance? {
        return when (sdk) {
            AdSdk.GAM -> {
                // One request is built here and shared by all three bidder factories below.
                val request = createGamRequest(ReflectionId.GAM_BANNER_JSON, adHolder)
                // Factories are tried in the order Prebid, GAM, Amazon. The return inside forEach
                // leaves the whole function at the first factory that finds a bidder, even when
                // that bidder's createAdapter gives null, so later factories are not consulted.
                listOf(
                    PrebidBidderFactory(adHolder),
                    GamBidderFactory(adHolder),
                    AmazonBidderFactory(adHolder)
                ).forEach { bidderFactory ->
                    bidderFactory.findBidder(request)?.let { return it.createAdapter(adHolder) }
                }
                // Reached only when no factory found a bidder.
                null
            }
            AdSdk.ADMOB -> {
                if (hasMatchingSdk(adHolder.tag, sdk, AdFormat.BANNER)) InAppBiddingBannerAdapter(
                    adNetworkParams = adHolder,
                    reflectionIdParams = MediationRefIdParams(
                        ReflectionId.PREBID_ADMOB_BANNER_MRAID_WEBVIEW
                    )
                ) else null
            }
            AdSdk.MAX -> {
                when {
                    hasMatchingSdk(adHolder.tag, sdk, AdFormat.BANNER) -> {
                        // Under a matching MAX tag, the mediated network picks the class. AMAZON
                        // gets AmazonBannerAdapter; every other value gets the in-app bidding
                        // banner with the MAX webview id.
                        when (adHolder.mediatorData.adSdk) {
                            AdSdk.AMAZON -> AmazonBannerAdapter(adHolder)
                            else -> {
                                InAppBiddingBannerAdapter(
                                    adNetworkParams = adHolder,
                                    reflectionIdParams = MediationRefIdParams(
                                        ReflectionId.PREBID_MAX_BANNER_MRAID_WEBVIEW
                                    )
                                )
                            }
                        }
                    }
                    else -> null
                }
            }
            else -> onUnsupportedFormat(AdFormat.BANNER).let { null }
        }


    }

    fun createAdapter(adFormat: AdFormat, adNetworkParams: AdHolder): AdInstance? {
        // Routes on adSdkOrigin, the serving SDK, not on mediatorData.adSdk. Formats other than
        // these three, including NATIVE, give null here.
        val adapterInstance = when (adFormat) {
            AdFormat.BANNER -> createBannerAdapter(adNetworkParams.mediatorData.adSdkOrigin, adNetworkParams)
            AdFormat.INTERSTITIAL -> createInterstitialAdapter(adNetworkParams.mediatorData.adSdkOrigin, adNetworkParams)
            AdFormat.REWARDED -> createRewardedAdapter(adNetworkParams.mediatorData.adSdkOrigin, adNetworkParams)
            else -> null
        }
        // After creation, mediatorData.adSdk is overwritten with the adapter's own adSdk, or with
        // NONE when that is null. A null adapter leaves mediatorData untouched.
        adapterInstance?.params?.mediatorData?.setAdSdk(adapterInstance?.adSdk ?: AdSdk.NONE)
        return adapterInstance
    }

    /**
     * Every call creates a new AdContext and a new EventBus on the IO scope, so holders built by
     * separate calls share neither.
     */
    fun createAdapterParams(mediatorExtraData: AdContainer, adObject: Any?, bidding: InAppBidding?) = AdHolder(
        adUnit = AdContext(),
        mediatorExtraData = mediatorExtraData,
        adView = adObject,
        eventBus = EventBus(IoDispatcherHolder.scope()),
        bidding = bidding
    )

    fun createGamRequest(reflectionId: ReflectionId, adHolder: AdHolder): AdMetaDataExtractorImpl {
        // The safe cast leaves adNetworkInfo null, rather than throwing, when the GAM config for
        // this format is missing or of another type.
        val config = AdConfigRepository.getInstance().getConfig(AdSdk.GAM, adHolder.mediatorData.adFormat) as? GamConfigHolder
        val bannerGamRequest = AdMetaDataExtractorImpl(
            adNetworkInfo = config,
            mediationSdk = adHolder.mediatorData.adSdkOrigin,
            adFormat = adHolder.mediatorData.adFormat,
            refId = reflectionId
        )
        // Extraction runs here, so the request is returned already filled. The WeakReference means
        // the request does not by itself keep the ad view alive.
        bannerGamRequest.extractData(WeakReference(adHolder.adView))
        return bannerGamRequest
    }

    fun createInterstitialAdapter(sdk: AdSdk, adHolder: AdHolder): AdInstance? {
        return when (sdk) {
            AdSdk.GAM -> {
                // Unlike banners, only the GAM bidder factory is tried here.
                GamBidderFactory(adHolder).findBidder(createGamRequest(ReflectionId.GAM_INTERSTITIAL_JSON, adHolder))
                    ?.createAdapter(adHolder)
            }
            AdSdk.ADMOB -> {
                // Each branch checks the tag filters from its own SDK's interstitial config.
                if (hasMatchingSdk(adHolder.tag, sdk, AdFormat.INTERSTITIAL)) AdMobInterstitialAdapter().createAdapter(adHolder) else null
            }
            AdSdk.MAX -> {
                if (hasMatchingSdk(adHolder.tag, sdk, AdFormat.INTERSTITIAL)) AdMobInterstitialAdapter().createAdapter(adHolder) else null
            }
            else -> onUnsupportedFormat(AdFormat.INTERSTITIAL).let { null }
        }
    }

    fun createRewardedAdapter(sdk: AdSdk, adHolder: AdHolder): AdInstance? {
        return when (sdk) {
            AdSdk.GAM -> {
                GamBidderFactory(adHolder).findBidder(createGamRequest(ReflectionId.GAM_REWARDED_JSON, adHolder))
                    ?.createAdapter(adHolder)
            }
            AdSdk.ADMOB -> {
                // Each SDK passes its own three reflection ids: one for the webview, one for the
                // dialog and one for the ExoPlayer.
                if (hasMatchingSdk(adHolder.tag, sdk, AdFormat.REWARDED)) PrebidRewardedHandler(
                    adNetworkParams = adHolder,
                    reflectionIdParams = MediationRefIdParams(
                        webView = ReflectionId.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                        androidDialog = ReflectionId.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                        exoPlayer = ReflectionId.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                    )
                ) else null
            }
            AdSdk.MAX -> {
                if (hasMatchingSdk(adHolder.tag, sdk, AdFormat.REWARDED)) PrebidRewardedHandler(
                    adNetworkParams = adHolder,
                    reflectionIdParams = MediationRefIdParams(
                        webView = ReflectionId.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                        androidDialog = ReflectionId.PREBID_MAX_REWARDED_VAST_DIALOG,
                        exoPlayer = ReflectionId.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                    )
                ) else null
            }
            else -> onUnsupportedFormat(AdFormat.REWARDED).let { null }
        }
    }

    /**
     * Takes the format and has an empty body. The else branches call it and then evaluate to null
     * through let.
     */
    fun onUnsupportedFormat(adFormat: AdFormat) { }

    fun createNativeAdapter(
        mediatorExtraData: AdContainer,
        adObject: Any?,
        bidding: InAppBidding?,
        tag: String?,
        nativeFormatClass: AdDataSource,
    ): AdLoader? {
        // A null bidding returns null at once, before any SDK or tag is checked.
        if(bidding == null) {
            return null
        }
        return when (mediatorExtraData.adSdkOrigin) {
            AdSdk.GAM -> {
                val adHolder = createAdapterParams(
                    mediatorExtraData = mediatorExtraData,
                    adObject = adObject,
                    bidding = bidding)
                // The GAM lookup passes no request. A result that is not a BidderInfo, or a
                // BidderInfo without a nativeAdFactory, gives null.
                GamBidderFactory(adHolder).findBidder(null)?.let { bidderInfo ->
                    bidderInfo as? BidderInfo
                }?.let { bidderInfo ->
                    bidderInfo.nativeAdFactory?.createNativeAd(
                        adObject = adObject,
                        bidding = bidding,
                        mediatorExtraData = mediatorExtraData,
                        dataSource = nativeFormatClass,
                        mediatorInstance = bidderInfo.mediatorInstance,
                    )
                }
            }
            AdSdk.ADMOB -> {
                // The tag argument is matched against ADMOB's native config. The raw ad object
                // goes only into the holder inside the cache, while PrebidBannerAd itself gets a
                // null adObject.
                if (hasMatchingSdk(tag, mediatorExtraData.adSdkOrigin, AdFormat.NATIVE)) {
                    AdLoader(
                        PrebidNativeAdConverter(),
                        PrebidBannerAd(
                            bidding = bidding,
                            adObject = null,
                            cache = PrebidCacheIdAdapter(
                                createAdapterParams(
                                    mediatorExtraData = mediatorExtraData,
                                    adObject = adObject,
                                    bidding = bidding
                                ),
                                ReflectionId.PREBID_ADMOB_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData = mediatorExtraData,
                            dataSource = nativeFormatClass,
                            null
                        )
                    )
                } else null
            }
            AdSdk.MAX -> {
                // Same as the ADMOB branch, except the filter comes from MAX's native config and
                // the cache reads PREBID_MAX_NATIVE_STRING_UUID.
                if (hasMatchingSdk(tag, mediatorExtraData.adSdkOrigin, AdFormat.NATIVE)) {
                    AdLoader(
                        PrebidNativeAdConverter(),
                        PrebidBannerAd(
                            bidding = bidding,
                            adObject = null,
                            cache = PrebidCacheIdAdapter(
                                createAdapterParams(
                                    mediatorExtraData,
                                    adObject,
                                    bidding
                                ),
                                ReflectionId.PREBID_MAX_NATIVE_STRING_UUID
                            ),
                            mediatorExtraData = mediatorExtraData,
                            dataSource = nativeFormatClass,
                            null
                        )
                    )
                } else null
            }

            else -> onUnsupportedFormat(AdFormat.NATIVE).let { null }
        }
    }

    /**
     * True when the tag is non-null and tag.contains(filter) holds for any tag filter in
     * the sdk/format config. A null tag, a missing or non-PlayerAdapter config, or an empty filter
     * list gives false.
     */
    fun hasMatchingSdk(tag: String?, sdk: AdSdk, format: AdFormat): Boolean {
        // A null tag ends the check at once with false.
        tag ?: return false
        val config = AdConfigRepository.getInstance().getConfig(sdk, format) as? PlayerAdapter
        config?.repository?.filter?.tagFilters?.forEach { adSdkFilterString ->
            if (tag.contains(adSdkFilterString, false)) {
                return true
            }
        }
        // Reached when no filter matched, or when config, repository, filter or tagFilters is
        // null.
        return false
    }
}
