package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Picks the handler of a Yandex rewarded ad by what the ad's answer holds: a VAST video goes to the
 * VAST handler, any other creative to the JSON one. The reader is kept on the holder for the handler.
 */
internal class AdapterFactory {
    fun create(adNetworkParams: AdHolder): AdInstance {
        val data = YandexRewardedData(AdSdkRegistry.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedConfig)
        adNetworkParams.adView?.let { data.setAdReference(WeakReference(it)) }
        adNetworkParams.loader = data
        return if (data.isJson()) YandexRewardedJsonAdapter(adNetworkParams) else YandexRewardedVastAdapter(adNetworkParams)
    }
}
