/*
 * Builds the interstitial form of the fullscreen time-limit feature. The feature is returned only
 * when a positive publisher timeout applies to this ad network; otherwise create gives null and no
 * feature is made.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max

internal class InterstitialAdTimeLimit(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>
) : FullscreenAdTimeLimit(
    eventBus,
    coroutineScope,
    mediation,
    adNetwork,
    AdFormat.INTERSTITIAL,
    classNameList
) {
    override fun create(onDoneCallback: () -> Unit): AdFeature? {
        val feature = super.create(onDoneCallback) ?: return null

        // Both conditions must hold: publisher timeout enabled in the block list config, and this
        // network not excluded. Otherwise the result is null.
        return if (blockListConfig.isPublisherTimeoutEnabled() && !containsAdNetwork(blockListConfig.excludedAdNetworks())) {
            AdQualitySdkManager.getConfiguration()?.publisherTimeout()?.let { publisherTimeOut ->
                if (publisherTimeOut > 0) {
                    // An empty or missing list applies the publisher timeout to every ad network
                    val timeoutAdNetworks = AdQualitySdkManager.getConfiguration()?.timeoutAdNetworks()
                    if (timeoutAdNetworks.isNullOrEmpty() || timeoutAdNetworks.contains(adNetwork)) {
                        // Raises the configured value to at least the minimum, e.g. 3000 with a
                        // minimum of 5000 gives 5000.
                        publisherTimeout = (max(publisherTimeOut,
                            blockListConfig.minPublisherTimeout()))
                    }
                    // If this network is not in the list, the field keeps its earlier value. This
                    // return exits create itself, not just the let block.
                    if (publisherTimeout > 0) {
                        return feature
                    }
                    null
                } else null
            }
        } else null
    }
}
