/*
 * Creates the BidMachine banner handler for an ad and picks the object that handler inspects; no
 * loader is made.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineBannerAdNetwork(private val adNetworkParams: AdHolder) :
    AbstractAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? {
        val networkAdObject: Any? = run {
            when (adNetworkParams.getMediatorData().getAdSdkOrigin()) {
                // Under AdMob, GAM or MAX the BidMachine banner sits inside the mediator's view,
                // so it is extracted from there; otherwise the view itself is used.
                AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> AdFormatHelper.extractAdObject(AdFormat.BANNER, getAdNetworkParams().adView)
                else -> getAdNetworkParams().adView
            }

        }
        return networkAdObject
    }

    override fun createHandler(): BidMachineBannerNetwork =
        BidMachineBannerNetwork(getAdNetworkParams())

    override fun createParams(): AdLoader? {
        return null
    }
}
