package com.appharbr.sdk.engine.features.abnormalads

/** Abnormal ads of one creative, added up: how many, and when first and last seen. */
class AggAbNormalAd {
    var gUuid: String? = null
    var cid: String? = null
    var uid: String? = null
    var adt: Int = 0
    var adf: Int = 0
    var adfc: Int = 0
    var numberOfAds: Int = 0
    var previousSeen: Long = 0
    var lastSeen: Long = 0
}
