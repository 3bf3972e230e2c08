/*
 * Supplies the pieces a myTarget rewarded ad is checked with: the ad object, a
 * MyTargetRewardedHandler and no params. Under MAX, AdMob or GAM the myTarget BaseAd is pulled out
 * of the mediator's ad view by reflection, and under any other mediator that view itself is the ad
 * object.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

internal class MyTargetRewardedAdNetwork(private val adNetworkParams: AdNetworkParams) :
    AbstractAdNetwork() {

    override fun getAdNetworkParams(): AdNetworkParams = adNetworkParams

    override fun createAdObject(): Any? {
        val sdk = getAdNetworkParams().mediatorExtraData.mediatorSdk
        return when (sdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> {
                createRewardedObject()
            }

            else -> {
                getAdNetworkParams().getAdView()
            }
        }
    }

    override fun createHandler() = MyTargetRewardedHandler(getAdNetworkParams())

    override fun createParams(): Nothing? = null

    fun createRewardedObject(): Any? {
        // Returns null when the myTarget SDK is absent, so BaseAd is referenced only once its
        // class is known to load; objConfig.md bounds how deep the reflective search goes.
        if (ClassAvailability.isClassAvailable("com.my.target.common.BaseAd")) {
            val config = AdSdkRegistry.getInstance()
                .getAdNetworkConfig(AdSdk.MYTARGET, AdFormat.REWARDED) as MyTargetRewardedConfig
            return ReflectionHelper.resolve(
                ReflectionId.MYTARGET_REWARDED_OBJECT,
                BaseAd::class.java,
                getAdNetworkParams().getAdView(),
                config.objConfig.md,
            )
        } else return null
    }
}
