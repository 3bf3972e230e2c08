package p.haeg.adnetwork

/** The block list and the settings that come with it: report addresses, sampling rates, feature flags. */
class BlockListConfig : BaseJsonConfig(ConfigServiceParams(ConfigRequest("blocklist.json"), "ge_bl", "ge_bl_exist", "ge_bl_ts")) {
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

    private fun feature(name: String): Boolean = json().optJSONObject("features")?.optBoolean(name, false) ?: false
}
