/*
 * Supplies the ad object and handler for Chartboost banners served through a mediator.
 * createAdObject picks by the mediator's origin: under ADMOB it searches the mediator's ad view by
 * reflection for a Chartboost Banner, and under GAM for a FrameLayout. Each search is bounded by
 * the md of the matching section of the registry's Chartboost banner config. Any other origin uses
 * the ad view itself, and createHandler wraps the same holder.
 */
package p.haeg.adnetwork

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.chartboost.sdk.ads.Banner

class ChartboostBannerAdNetwork(private val adNetworkParams: AdHolder) :
    AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject() = when (adNetworkParams.getMediatorData().adSdkOrigin) {
        AdSdk.ADMOB -> {
            loadChartboostBanner()
        }
        AdSdk.GAM -> {
            loadFrameLayoutBanner()
        }
        else -> {
            adNetworkParams.adView
        }
    }

    override fun createParams(): Nothing? {
        return null
    }

    override fun createHandler(): ChartboostBannerHandler {
        return ChartboostBannerHandler(adNetworkParams)
    }

    private fun loadChartboostBanner(): Any? {

        // The class is checked by name first, so a host without the Chartboost SDK gets null.
        if (ClassChecker.isClassAvailable("com.chartboost.sdk.ads.Banner")) {
            return ReflectionHelper.findObjectByType(
                Banner::class.java,
                adNetworkParams.adView, chartboostConfig.admobConfig.md
            )
        }
        return null

    }

    private fun loadFrameLayoutBanner(): Any? {
        return ReflectionHelper.findObjectByType(
            FrameLayout::class.java,
            adNetworkParams.adView, chartboostConfig.gamConfig.md
        )
    }

    /**
     * Read from the registry on each access; the cast needs the registry to hold an AdConfig for
     * Chartboost banners.
     */
    private val chartboostConfig: AdConfig
        get() = AdSdkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER) as AdConfig

}
