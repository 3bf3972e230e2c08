/*
 * Picks the object to check for a myTarget banner and creates its MyTargetBannerAdapter. Under
 * MAX, AdMob or GAM, a MyTargetView is searched for inside the mediator's ad view, at the depth
 * given by the myTarget banner config. For any other source, the ad view itself is returned.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView

class MyTargetBannerAdNetwork(
    private val adNetworkParams: AdHolder,
) : BaseRewardedAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorData.adSdkOrigin) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> {
                // Only these three sources take the search, and others return
                // adNetworkParams.adView unchanged.
                createMyTargetBanner()
            }
            else -> adNetworkParams.adView
        }

    override fun createParams(): Nothing? = null
    override fun createHandler(): MyTargetBannerAdapter = MyTargetBannerAdapter(adNetworkParams)

    // When mediated, the MyTarget view is looked up inside the mediator's ad view
    fun createMyTargetBanner(): Any? =
        if (ClassAvailability.isAvailable("com.my.target.ads.MyTargetView")) {
            (AdSdkRegistry.getInstance().getConfig(AdSdk.MYTARGET, AdFormat.BANNER) as MyTargetBannerConfig).run {
                // The config cast on the line above throws when the registry holds no myTarget
                // banner config. When the cast succeeds, objConfig.md sets how deep the search
                // goes.
                ReflectionHelper.find(
                    ReflectionId.MYTARGET_BANNER_OBJECT,
                    MyTargetView::class.java,
                    adNetworkParams.adView,
                    objConfig.md
                )
            }
        } else {
            // Without the myTarget SDK this branch gives null, not the ad view.
            null
        }

}
