package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The LevelPlay ads of one format that the SDK counted, and those it missed: ads shown from another
 * network than the winner it had found and watched.
 */
data class LevelPlayMissedAd @JvmOverloads constructor(
    var totalAds: Int = 0,
    var missedAds: Int = 0,
    val missedAdList: MutableList<String> = mutableListOf(),
    var lastSentDate: Long = 0L,
    var report: String? = null,
    val adFormatId: Int = AdFormat.INTERSTITIAL.id,
)
