package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import org.json.JSONObject

/**
 * Config of a format of Prebid's own ad units: its section's "prebid" entry says where the bid's data sits in the
 * ad unit, as the mediators' sections say it for Prebid's ads under them.
 */
open class PrebidAdConfig(config: JSONObject?, name: String) : AdWebViewConfigHolder(config, name), PlayerAdapter {
    private val prebidConfig: PrebidConfig by lazy {
        parseDetails("prebid", PrebidConfig::class.java, PrebidConfig())
    }

    override fun getRepository(): PrebidConfig = prebidConfig

    override fun getPlayerConfig(dataType: DataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase =
        getPlayerConfigForOwner(dataType, playerConfigOwner)
}

/** The names the Prebid fullscreen handlers give the Prebid configs. */
typealias PrebidAdNetworkInterstitialConfig = PrebidInterstitialConfig
typealias PrebidAdNetworkRewardedConfig = PrebidRewardedConfig
