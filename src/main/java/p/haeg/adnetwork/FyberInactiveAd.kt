package p.haeg.adnetwork

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Watches a DT Exchange (Fyber) interstitial whose ad spot was not found when it loaded: it can
 * only be judged once it shows, which it reports as the ad's state at load.
 */
class FyberInactiveAd(adNetworkParams: AdHolder) : FyberActiveAd(adNetworkParams) {
    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        val holder = getHolder()
        holder.adUnit?.track(
            holder.getMediatorData().getReferent(), AdFormat.INTERSTITIAL, AdSdk.FYBER, holder.getMediatorData().placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, holder.resource, holder.listener
        )
    }
}
