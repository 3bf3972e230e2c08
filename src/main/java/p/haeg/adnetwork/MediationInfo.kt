package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdStateResult

/**
 * What the mediation tells about the winning bid: bidder, creative, and the block-list version it was checked against;
 * for a rule that an ad's data matched, also the state it gives the ad, why, and whether the ad is blocked or reported.
 */
class MediationInfo(private val bidderDomain: String?) {
    @JvmField var creativeId: String? = null
    @JvmField var blockListVersion: String? = null
    @JvmField var rdType: Int? = null
    @JvmField var responseType: String? = null
    var adState: AdStateResult = AdStateResult.UNKNOWN
    var blockReason: AdBlockReason? = null
    private var action = Action.REPORT_AND_SEND

    fun getBidderDomain(): String? = bidderDomain

    /** What to do with the ad: a rule that blocks only reports it when reportOnly is set. */
    fun getAction(reportOnly: Boolean): Action = if (reportOnly) Action.REPORT_AND_SEND else action

    enum class Action { BLOCK_AND_SEND, REPORT_AND_SEND }

    companion object {
        /** The block list's entry was found in the ad's data: the ad is blocked, and the block reported. */
        @JvmStatic
        fun blockListMatch(blockListVersion: String?): MediationInfo = MediationInfo(null).apply {
            this.blockListVersion = blockListVersion
            adState = AdStateResult.BLOCKED
            blockReason = AdBlockReason.BLOCK_LIST
            action = Action.BLOCK_AND_SEND
        }
    }
}
