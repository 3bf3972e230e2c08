/*
 * Picks the object to watch for a Moloco rewarded ad and creates its MolocoRewardedHandler. For
 * the five listed mediators, a FullscreenAd is searched for inside the mediator's ad view. For any
 * other mediator the ad view is used as it is.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.FullscreenAd

internal class MolocoRewardedAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createHandler(): MolocoRewardedHandler {
        return MolocoRewardedHandler(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // Only these five mediators take the reflection search, and any other source returns
            // adNetworkParams.adView unchanged.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE ->
                createMolocoAd()

            else -> adNetworkParams.adView
        }
    }

    private fun createMolocoAd(): Any? {
        // Without the Moloco SDK this returns null, not the ad view.
        if (!ClassAvailability.isAvailable("com.moloco.sdk.publisher.FullscreenAd")) return null
        val fullScreenAdFactory = AdSdkRegistry.getInstance()
            .getHandler(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoRewardedConfig
        val reflectionId = ReflectionId.MOLOCO_REWARDED_OBJECT
        val network = adNetworkParams.adView
        // A missing config, or one of another type, gives a search depth of 0.
        val md = fullScreenAdFactory?.objConfig?.md ?: 0
        return ReflectionHelper.extract<FullscreenAd>(
            reflectionId,
            FullscreenAd::class.java,
            network,
            md,
        ) ?: adNetworkParams.adView
    }

    override fun createParams() = null
}
