/*
 * Turns the "player" section of one ad format in a JSON config into player config details keyed by
 * owner name, and answers lookups for a data type. All parsing runs once at construction, and a
 * failure is reported while keeping any entries stored before it. Lookups take the owner's entry,
 * else the first stored entry, else a default RefPlayerConfigBase, so callers never get null.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson

import org.json.JSONObject

open class PlayerConfigHolder(
    jsonObject: JSONObject?,
    val adFormat: String?
) {

    private val playerConfigs = mutableMapOf<String, RefPlayerConfigAdNetworksDetails>()

    init {
        val playerObject =
            if (jsonObject != null) jsonObject.optJSONObject(adFormat)
                ?.optJSONObject("player") else null
        if (playerObject != null) {
            try {
                val iterator = playerObject.keys()
                val keys = iterator.asSequence().toList()
                // A lone "base" entry is not tied to any owner
                if (keys.size == 1 && keys.contains("base")) {
                    // Filed under "none" so that, unless some owner's configName is "none",
                    // lookups reach it through the first-entry fallback.
                    playerConfigs["none"] = parsePlayerConfig(playerObject)
                } else {
                    // A new iterator is needed because toList used up the first one.
                    val keysIter = playerObject.keys()
                    keysIter.forEach { key ->
                        playerConfigs[key] = parsePlayerConfig(playerObject.optJSONObject(key))
                    }
                }
            } catch (e: Exception) {
                CrashReporter.report(e)
            }
        }
    }

    fun parsePlayerConfig(jsonObject: JSONObject?): RefPlayerConfigAdNetworksDetails {
        return Gson().fromJson(jsonObject?.toString(), RefPlayerConfigAdNetworksDetails::class.java)
            .apply {
                setup()
            }
    }

    fun getPlayerConfig(adDataType: DataType): RefPlayerConfigBase {
        return getPlayerConfigForOwner(adDataType, PlayerConfigOwner.AD)
    }

    fun getPlayerConfigForOwner(
        adDataType: DataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        val playerConfig = if (playerConfigs.containsKey(playerConfigOwner.configName)) {
            playerConfigs[playerConfigOwner.configName]
        } else {
            // mutableMapOf keeps insertion order, so with keys read as "x" then "y" and no entry
            // for this owner, the "x" entry is used.
            playerConfigs.values.firstOrNull()
        }
        return playerConfig?.getPlayerConfig(adDataType) ?: RefPlayerConfigBase()
    }
}
