package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Decides on an ad from the creative its media tracker collects: a creative that holds an entry
 * of the block list is blocked once; any other is verified, and the handler goes on to report it
 * displayed.
 */
class AdResultTracker(
    private var callbacks: BlockCallbacks?,
    private val adFormat: AdFormat,
    ad: Any?,
    private val extra: Any?,
    private val trackOnlyMediaProperties: Boolean,
) {
    @Volatile
    private var state = AdStateResult.UNKNOWN
    @Volatile
    private var stopped = false
    private var media: MediaTracker? = null
    var displayDuration: Long = 0L

    fun attach(holder: AdDataHolder?, media: MediaTracker) {
        this.media = media
        media.onCollected = { check() }
    }

    @Synchronized
    private fun check() {
        val callbacks = callbacks ?: return
        if (stopped || callbacks.wasBlocked()) return
        if (matches(SdkConfigHolder.blockListConfig.getBlockedEntries())) {
            state = AdStateResult.BLOCKED
            callbacks.onAdBlocked(media?.webViewRef ?: WeakReference(null), setOf(AdBlockReason.BLOCK_LIST))
        } else if (state != AdStateResult.VERIFIED) {
            // A creative seen again on display is not reported twice.
            state = AdStateResult.VERIFIED
            callbacks.onAdTypeExtracted()
        }
        callbacks.onFinish()
    }

    /** Whether the creative holds one of the entries. */
    fun matches(entries: Set<String>): Boolean {
        val texts = media?.creativeTexts() ?: return false
        return entries.any { entry -> texts.any { it.contains(entry, ignoreCase = true) } }
    }

    fun start() {
        stopped = false
    }

    fun stop() {
        stopped = true
    }

    fun getAdResult(): AdResult = AdResult(state)

    fun release() {
        stop()
        callbacks = null
        media = null
    }
}
