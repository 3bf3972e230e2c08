package p.haeg.adnetwork

/**
 * Handler of an AdMob banner whose creative is not rendered in a WebView: the banner's data holder
 * is bound as for [AdMobBannerAd], without looking for a WebView.
 */
class AdMobBannerNonMraidAd(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(adNetworkParams, AdMobBannerAd.createAdMobAdapter(adNetworkParams), false) {

    init {
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), null, null)
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: AdContainer?) {
        if (mediatorExtraData == null) return
        try {
            this.adObject = BannerWrapper(adObject, mediatorExtraData, getParams().loader as AdBaseAdapter<Any>)
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }
}
