package p.haeg.adnetwork

/** What the mediation tells about the winning bid: bidder, creative, and the block-list version it was checked against. */
class MediationInfo(private val bidderDomain: String?) {
    @JvmField var creativeId: String? = null
    @JvmField var blockListVersion: String? = null
    @JvmField var rdType: Int? = null
    @JvmField var responseType: String? = null

    fun getBidderDomain(): String? = bidderDomain
}
