/*
 * Resolves playerConfig once, at construction: the default RefPlayerConfigBase is replaced only by
 * a config from the registry adapter for this SDK and format, and only if that adapter is a
 * PlayerConfigHolder.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

abstract class BasePlayerConfigHolder(playerParams: PlayerParams) {
    var playerConfig = RefPlayerConfigBase()

    init {
        try {
            with(playerParams) {
                (AdSdkRegistry.getInstance()
                    .getAdapter(adSdk, adFormat) as? PlayerConfigHolder)?.let { configHolder ->
                    configHolder.getPlayerConfigForOwner(adDataType, playerConfigOwner)?.let {
                        playerConfig = it
                    }
                }
            }
        } catch (e: Exception) {
            // A failing lookup is logged, and playerConfig keeps its default.
            Logger.logError(e)
        }
    }
}
