package com.appharbr.sdk.engine.features.abnormalads

/** One abnormal impression as the SDK's database keeps it: the ad, when it showed and when and why it was blocked. */
@Suppress("PropertyName")
data class AbNormalAd(
    val iuuid: String,
    val ad_format: Int,
    val ad_format_class: Int,
    val ad_network: Int,
    val ad_network_ver: String,
    val blocked_triggers: List<Int>,
    val display_time: Long,
    val block_time: Long,
    val creative_id: String,
    val unit_id: String,
    val pimp_id: String,
)
