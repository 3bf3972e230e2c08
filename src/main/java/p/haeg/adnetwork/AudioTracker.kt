package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk

/**
 * The interstitial handlers' rule handler: the rules of the mediator that delivered an AppLovin ad, applied as
 * [AdNetworkRuleHandler.applyRules] applies them, under the names the interstitial handlers call it.
 */
class AudioTracker(adSdk: AdSdk) : AdNetworkRuleHandler(adSdk) {
    fun start(refString: RefStringConfigAdNetworksDetails, adData: AdContainer) = applyRules(refString, adData)

    fun track(refString: RefStringConfigAdNetworksDetails, adData: AdContainer) = applyRules(refString, adData)
}
