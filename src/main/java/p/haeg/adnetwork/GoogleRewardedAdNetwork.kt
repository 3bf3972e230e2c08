/*
 * Finds the Google rewarded ad object behind an ad according to the mediator that served it, and
 * hands the ad to a GoogleRewardedHandler. createAdObject picks the search: for MAX, AdMost and
 * Gravite it searches the ad view reflectively for a RewardedAd at the depth that AdMob's rewarded
 * config gives. For Meson it runs the same kind of search with a depth of 3. For IronSource it
 * looks the placement up in IronSource's ad map, and in all other cases it uses the ad view
 * itself. The IronSource map is stored with setExtras and checked on later calls before any new
 * search, and createParams supplies no loader.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.IronSource

internal class GoogleRewardedAdNetwork(
    private val adNetworkParams: AdHolder
) : AbstractAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? {
        val adObject = when (adNetworkParams.getMediatorData().adSdkOrigin) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                findAdMobRewardedAd()
            }
            AdSdk.MESON -> {
                findMesonAd()
            }
            AdSdk.IRONSOURCE -> {
                findIronSourceAd()
            }
            else -> {
                adNetworkParams.adView
            }
        }
        return adObject
    }

    private fun findIronSourceAd(): Any? {
        val cached = getExtras()
        if (cached != null) {
            // A placement already in the stored map is returned without a new reflective search.
            cached[adNetworkParams.getMediatorData().placementId]?.let {
                return it
            }
        }
        // Without an ad view there is no bridge, so mAdUnitAdapters stays null and the search ends
        // with null.
        val ironSourceBridge = adNetworkParams.adView?.let {
            ListenerRegistry.getInstance()
                .getSdkInstance()
        }
        val ironSourceAdInstance = ironSourceBridge?.let {
            ReflectionHelper.findAdNetworkInstance(
                sourceAdNetwork = it,
                adNetworkNamePart = "AdMob",
                depth = 4
            )
        }
        val mAdUnitAdapters =
            ironSourceAdInstance?.let { instance ->
                ActivityProvider.getFieldValue(
                    instance.value,
                    "mAdUnitAdapters",
                    Map::class.java
                )
            }
        val rewardedVideoMap =
            mAdUnitAdapters?.get(IronSource.AD_UNIT.REWARDED_VIDEO) ?: return null
        val mAdUnitIdToAd =
            ActivityProvider.getFieldValue(
                rewardedVideoMap,
                "mAdUnitIdToAd",
                2,
                Map::class.java
            )
        if (mAdUnitIdToAd != null) {
            setExtras(mAdUnitIdToAd as? Map<String, Any?>)
            // An unknown placement falls back to the ad view, while the whole map is kept for
            // other placements.
            return mAdUnitIdToAd[adNetworkParams.getMediatorData().placementId] ?: adNetworkParams.adView
        }
        return null
    }

    private fun findMesonAd(): Any? {
        // If the RewardedAd class is absent, no search runs and the result is null.
        return if (ClassChecker.isAvailable("com.google.android.gms.ads.rewarded.RewardedAd"))
            ReflectionHelper.findFieldByType(
                RewardedAd::class.java, adNetworkParams.adView, 3
            )
        else
            null
    }

    private fun findAdMobRewardedAd(): Any? {
        return if (ClassChecker.isAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
            val config =
                AdSdkRegistry.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED) as AdMobRewardedConfig
            // If the config has no ad-object entry, md is passed as null.
            ReflectionHelper.findField(
                reflectionId = ReflectionId.ADMOB_REWARDED_OBJECT,
                fieldType = RewardedAd::class.java,
                instance = adNetworkParams.adView,
                md = config.getAdObjectConfig()?.md,
            )
        } else {
            null
        }
    }

    override fun createParams(): AdLoader? {
        return null
    }

    override fun createHandler(): GoogleRewardedHandler {
        return GoogleRewardedHandler(adNetworkParams)
    }
}
