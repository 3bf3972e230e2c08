/*
 * Adds rewarded-ad behavior to the full-screen time limit feature. Display callbacks call the base
 * class first and then forward the dialog or activity to the rewarded display listener on the main
 * dispatcher. create decides whether the feature is kept and may set publisherTimeout from the SDK
 * configuration.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Dialog
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max

internal class RewardedAdTimeLimit(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    private val placementId: String?
) : FullscreenAdTimeLimit(
    eventBus,
    coroutineScope,
    mediation,
    adNetwork,
    AdFormat.REWARDED,
    classNameList
) {

    public override fun onAdDisplayDialog(dialog: Dialog?) {
        super.onAdDisplayDialog(dialog)
        // A null dialog still reaches the base class but is not forwarded to the listener.
        val dialog = dialog ?: return

        // The listener call runs later on the main thread inside coroutineScope; a null placement
        // id is sent as an empty string.
        coroutineScope.launch(Dispatchers.Main) {
            AdQualitySdkManager.getRewardedAdDisplayListener()?.onRewardedAdDisplayedByDialog(
                dialog,
                adNetwork,
                placementId ?: ""
            )
        }
    }

    public override fun onAdDisplayActivity(activity: Activity?) {
        super.onAdDisplayActivity(activity)
        val activity = activity ?: return
        coroutineScope.launch(Dispatchers.Main) {
            AdQualitySdkManager.getRewardedAdDisplayListener()?.onRewardedAdDisplayedByActivity(
                activity,
                adNetwork,
                placementId ?: ""
            )
        }
    }

    override fun create(onDoneCallback: () -> Unit): AdFeature? {
        return super.create(onDoneCallback)?.takeIf {
            // This return leaves create itself, not just the takeIf lambda, so the feature is
            // dropped.
            if (!blockListConfig.isRewardedTimeLimitEnabled() || containsAdNetwork(blockListConfig.blockedAdNetworks())) {
                return null
            }
            // A time limit of zero or below leaves publisherTimeout as it was.
            AdQualitySdkManager.getConfiguration()?.timeLimit?.takeIf {
                it > 0
            }?.let {
                val sdkList = AdQualitySdkManager.getConfiguration()?.timeLimitAdSdks
                // A null or empty SDK list applies the limit to every network.
                if (sdkList.isNullOrEmpty() || sdkList.contains(adNetwork)) {
                    // The configured limit is raised to the block-list minimum, e.g. a limit of 5
                    // with a minimum of 10 gives 10.
                    publisherTimeout = max(
                        it.toLong(),
                        blockListConfig.minTimeLimit()
                    )
                }
            }
            // The feature is kept only if a display listener is registered or a positive timeout
            // is set.
            AdQualitySdkManager.getRewardedAdDisplayListener() != null || publisherTimeout > 0
        }

    }
}
