/*
 * Provides the AppLovin rewarded network's ad object, choosing how to find it from the mediation
 * SDK the ad came through. The handler comes from `AppLovinHandlerFactory`, and no params object
 * is created.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

class AppLovinRewardedAdNetwork(private val adNetworkParams: AdHolder) :
    AbstractAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams
    override fun createHandler(): AdInstance =
        AppLovinHandlerFactory().createNetworkHandler(getAdNetworkParams())

    override fun createAdObject(): Any? {
        val networkAdObject: Any? = run {
            // For example, an ADMOB origin resolves through `resolveApplovinSdk`, and IRONSOURCE
            // resolves through `resolveIronSourceSdk`. Any other origin returns the holder's
            // current `adView` unchanged.
            when (adNetworkParams.getMediatorData().getAdSdkOrigin()) {
                AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> resolveApplovinSdk()
                AdSdk.IRONSOURCE -> resolveIronSourceSdk()
                else -> getAdNetworkParams().adView
            }
        }
        return networkAdObject
    }

    fun resolveApplovinSdk(): Any? {
        return when {
            // The first match wins. A tag naming the adapter, with the adapter class present,
            // searches `adView` for a field of the adapter's type. Otherwise the global
            // `AppLovinSdk` instance is used when a context exists. Otherwise the result is null.
            adNetworkParams.tag.contains("AppLovinMediationAdapter") && ClassChecker.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter") -> ReflectionHelper.findFieldByType(
                AppLovinMediationAdapter::class.java, adNetworkParams.adView, 7
            )
            ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk") && AppHarbr.getContext() != null ->
                AppLovinSdk.getInstance(AppHarbr.getContext())

            else -> null
        }
    }

    fun resolveIronSourceSdk(): Any? {
        adNetworkParams.tag.contains("")
        return null
    }

    /**
     * Because this always returns null, every `getParams` call runs `createParams` again and still
     * returns null.
     */
    override fun createParams(): AdLoader? =
        null
}
