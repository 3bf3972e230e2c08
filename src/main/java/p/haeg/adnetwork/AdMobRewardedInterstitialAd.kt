package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.regex.Pattern

/**
 * What the AdMob rewarded-interstitial handler knows of its loaded ad: the ad object (held
 * weakly), its unit and mediator, and the creative id and JSON that the config's "cid", "tag" and
 * "json" entries find in the ad by reflection. Both are cached until the config is refreshed or
 * the holder is destroyed. A blocked ad's AdActivity (one of psFeeds) is closed by BaseAdContainer.
 */
class AdMobRewardedInterstitialAd(
    ad: Any?,
    psFeeds: List<String>?,
    private val mediatorData: AdContainer,
    private var adConfig: AdMobRewardedInterstitialConfig?,
    private val reflectionId: ReflectionId,
    eventBus: EventBus?,
) : BaseAdContainer(psFeeds, eventBus) {

    private var cachedId: String? = null
    private var cachedJson: String? = null

    init {
        ad?.let { viewRef = WeakReference(it) }
    }

    override fun getSdk(): AdSdk = AdSdk.ADMOB

    override fun getAdUnitId(): String = mediatorData.placementId

    /** The SDK the ad was loaded through. */
    override fun getMediationSdk(): AdSdk = mediatorData.adSdkOrigin

    /**
     * The text after '=' in the first match of the "tag" pattern within the "cid" field, read from
     * the ad or, once the ad is gone, from webView; an empty cached value is worked out again.
     */
    override fun getTrackingId(webView: Any?): String? {
        if (!cachedId.isNullOrEmpty()) return cachedId
        val config = adConfig ?: return null
        val rawMatch =
            config.getRawMatch(viewObject ?: webView, getMediationSdk(), AdFormat.REWARDED)
        if (rawMatch != null) {
            val matcher = Pattern.compile(config.tagDetails.reg).matcher(rawMatch)
            cachedId = if (matcher.find()) matcher.group(0)?.split("=")?.getOrNull(1) else null
        }
        return cachedId
    }

    /** The "value" entry of the first JSON in the ad that the "json" entry describes. */
    override fun getAdContent(): String? {
        if (!cachedJson.isNullOrEmpty()) return cachedJson
        val details = adConfig?.refJsonDetails ?: return null
        if (details.value.isNullOrEmpty()) return null
        cachedJson = AdJsonBuilder.extractJson(
            reflectionId,
            viewObject,
            details.me,
            details.keys,
            details.getActualMd(getMediationSdk(), AdFormat.REWARDED)
        )?.optString(details.value, null)
        return cachedJson
    }

    /** Takes the format's current config from the registry; the id and JSON are read again. */
    override fun refreshConfig() {
        adConfig = AdSdkRegistry.getInstance().getAdapter(
            AdSdk.ADMOB,
            AdFormat.REWARDED_INTERSTITIAL
        ) as? AdMobRewardedInterstitialConfig
        cachedId = null
        cachedJson = null
    }

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
    }

    override fun destroy() {
        super.destroy()
        cachedId = null
        cachedJson = null
        mediatorData.clear()
    }
}
