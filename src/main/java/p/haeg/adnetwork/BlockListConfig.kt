/*
 * Reads typed settings from the JSON held by the base config, calling json() on each getter call
 * rather than caching values. Absent keys fall back to defaults: false for flags, except publisher
 * timeout and rewarded time limit, which default to true, and 0 for the minimum times.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk

/** The block list and the settings that come with it: report addresses, sampling rates, feature flags. */
class BlockListConfig : BaseJsonConfig(ConfigServiceParams(ConfigRequest("blocklist.json"), "ge_bl", "ge_bl_exist", "ge_bl_ts")) {
    /**
     * Volatile so that a value set on one thread is visible to reads on other threads.
     */
    @Volatile
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun isLimitedMode(): Boolean = json().optBoolean("limited_mode", false)

    fun isLimitedModeEnforced(): Boolean = json().optBoolean("limited_mode_enforced", false)

    fun getAutoPlaySoundFlag(): Boolean = feature("autoplay_sound")

    fun getInterstitialTimeLimitFlag(): Boolean = feature("interstitial_time_limit")

    fun getRewardedTimeLimitFlag(): Boolean = feature("rewarded_time_limit")

    fun getIsc(): Boolean = json().optBoolean("isc", false)

    /** The block list: texts that mark a creative (a domain, a tag, a creative id) as one to block. */
    fun getBlockedEntries(): Set<String> =
        json().optJSONArray("blocked")?.let { list -> (0 until list.length()).mapNotNull { list.optString(it).takeIf(String::isNotEmpty) }.toSet() } ?: emptySet()

    fun isPublisherTimeoutEnabled(): Boolean = json().optBoolean("publisher_timeout_enabled", true)

    fun excludedAdNetworks(): List<AdSdk> = adSdks("excluded_ad_networks")

    fun minPublisherTimeout(): Long = json().optLong("min_publisher_timeout", 0L)

    fun isRewardedTimeLimitEnabled(): Boolean = json().optBoolean("rewarded_time_limit_enabled", true)

    fun blockedAdNetworks(): List<AdSdk> = adSdks("blocked_ad_networks")

    fun minTimeLimit(): Long = json().optLong("min_time_limit", 0L)

    /**
     * Matches each string to an AdSdk constant by its exact name and drops unknown names, so
     * ["MAX", "foo"] yields [MAX].
     */
    private fun adSdks(key: String): List<AdSdk> = json().optJSONArray(key)?.let { list ->
        (0 until list.length()).mapNotNull { index -> AdSdk.values().firstOrNull { it.name == list.optString(index) } }
    } ?: emptyList()

    /**
     * False when the features object or the named entry is absent.
     */
    fun feature(name: String): Boolean = json().optJSONObject("features")?.optBoolean(name, false) ?: false
}
