/*
 * Settings for a video-player adapter, such as the one built in createPlayerParams. As a data
 * class it gets equality and copy over all ten properties, and reflectionId is its only var, so it
 * can be changed after construction.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Only adSdk, adFormat, coroutineScope and reflectionId must be given; the rest default to UNKNOWN
 * data, extraction on Default, callbacks on IO, no stats key or poller, and AD ownership.
 */
data class PlayerParams(
    val adSdk: AdSdk,
    val adFormat: AdFormat,
    val adDataType: DataType = DataType.UNKNOWN,
    val coroutineScope: CoroutineScope,
    var reflectionId: ReflectionId,
    val playerExtractorDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val callbackDispatcher: CoroutineDispatcher = Dispatchers.IO,
    val sharedPrefKeyForStats: String? = null,
    val playerConfigOwner: PlayerConfigOwner = PlayerConfigOwner.AD,
    val dynamicPollerParams: PollerConfig? = null
) {
    /** The parameters under the names some handlers give them. */
    constructor(
        sdkType: AdSdk,
        adFormat: AdFormat,
        dataType: DataType,
        scope: CoroutineScope,
        viewId: ReflectionId,
        dispatcher: CoroutineDispatcher,
        secondaryDispatcher: CoroutineDispatcher,
        tag: String?,
        playerOwner: PlayerConfigOwner,
    ) : this(sdkType, adFormat, dataType, scope, viewId, dispatcher, secondaryDispatcher, tag, playerOwner, null)
}
