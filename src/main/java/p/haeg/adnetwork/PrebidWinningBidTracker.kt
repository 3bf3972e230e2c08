/*
 * Pulls the winning bid from a rendered banner, interstitial or rewarded unit, feeds its markup to
 * parseMarkup and takes its creative id as the ad unit id.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit

class PrebidWinningBidTracker(adNetworkParams: AdNetworkParams) :
    PrebidBaseAdapter(adNetworkParams) {

    override fun setAdReference(adView: WeakReference<Any>) {
        try {
            // Acts only while dataType is UNKNOWN and the weak reference still holds an object;
            // other object types give no bid.
            if (dataType == DataType.UNKNOWN) {
                adView.get()?.let { adObject ->
                    val winningBid =
                        when (adObject) {
                            is BannerView -> adObject.bidResponse.winningBid
                            is InterstitialAdUnit -> adObject.bidResponse.winningBid
                            is RewardedAdUnit -> adObject.bidResponse.winningBid
                            else -> null
                        }
                    // parseMarkup runs before adUnitId is set, so an exception thrown by it leaves
                    // adUnitId unchanged.
                    winningBid?.let { bid ->
                        parseMarkup(bid.adm)
                        val crid = bid.crid
                        adUnitId = crid
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
