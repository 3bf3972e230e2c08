/*
 * Looks up the adapter registered for this ad's mediator SDK origin and ad format, and caches it
 * as a player adapter. Player configs and the Prebid repository are then read from that adapter,
 * with fresh empty objects when nothing comes back. It loads once when constructed and again on
 * each refresh.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

internal class AdNetworkPlayerConfigProvider(
    private val adNetworkParams: AdHolder
) :
    PlayerAdapter {
    private var fallbackConfig: PlayerAdapter? = null

    init {
        loadPrebidConfig()
    }

    override fun getPlayerConfig(
        adDataType: DataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        // Delegates to the cached adapter; a null from it, or no adapter at all, falls through to
        // a new empty RefPlayerConfigBase, so callers never get null.
        val playerConfig = fallbackConfig?.getPlayerConfig(adDataType, playerConfigOwner)
        if (playerConfig != null) return playerConfig
        return RefPlayerConfigBase()
    }

    override fun getRepository(): PrebidConfig {
        return fallbackConfig?.getRepository() ?: PrebidConfig()
    }

    /** The Prebid section of the mediator's config, as the handlers that hold this provider read it. */
    fun getConfig(): PrebidConfig = getRepository()

    fun getPlayerAdapterConfig(): PrebidConfig = getRepository()

    fun refresh() {
        loadPrebidConfig()
    }

    fun loadPrebidConfig() {
        // Replaces the cached adapter with the one the registry now holds for this ad's SDK origin
        // and format.
        fallbackConfig = AdSdkRegistry.getInstance()
            .getAdapter(adNetworkParams.getMediatorData().adSdkOrigin, adNetworkParams.getMediatorData().adFormat) as PlayerAdapter
    }
}
