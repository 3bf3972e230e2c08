package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import org.json.JSONObject

/** The loaded configs as the registry reads them: remote tables and settings (SDK config), per-network configs (extras). */
object ConfigManager {
    private val sdkSettings = SdkSettings()
    private val networkConfigs = NetworkConfigs()

    @JvmStatic
    fun getRemoteConfig(): JsonConfigReader = SdkConfigHolder.sdkConfigHolder

    @JvmStatic
    fun getSdkSettings(): SdkSettings = sdkSettings

    @JvmStatic
    fun getNetworkConfigs(): NetworkConfigs = networkConfigs

    class SdkSettings {
        private val settings: JSONObject
            get() = SdkConfigHolder.sdkConfigHolder.optJsonObject("settings")

        fun getCacheTtlDays(): Long = settings.optLong("cache_ttl_days", 1)

        fun getRefreshIntervalMinutes(): Long = settings.optLong("refresh_minutes", 60)
    }

    class NetworkConfigs {
        private fun section(name: String, adSdk: AdSdk): JSONObject =
            SdkConfigHolder.sdkExtras.json().optJSONObject(name)?.optJSONObject(adSdk.lowerCaseName) ?: JSONObject()

        /** Where this network's ads keep what the SDK looks for, per format. */
        fun getAdConfig(adSdk: AdSdk): JSONObject = section("networks", adSdk)

        fun getStatsConfig(adSdk: AdSdk): JSONObject = section("stats", adSdk)
    }
}
