/*
 * Builds a POST request that sends a batch of aggregated abnormal ads as JSON to a URL read from
 * the block-list config. It reports the outcome through baseCallback: SUCCESS with the parsed
 * data, or a failure type chosen by the HTTP code.
 */
package com.appharbr.sdk.network.endpoints

import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd
import org.json.JSONArray
import org.json.JSONObject
import p.haeg.adnetwork.AdRequest
import p.haeg.adnetwork.ApiResponse
import p.haeg.adnetwork.BaseRequest
import p.haeg.adnetwork.ConfigResultType
import p.haeg.adnetwork.HttpMethod
import p.haeg.adnetwork.NetworkRequest
import p.haeg.adnetwork.ResponseListener
import p.haeg.adnetwork.SdkConfigHolder

/** Posts a batch of abnormal ads to the service's abnormal endpoint. */
class AbnormalAdEndpoint(private val ads: List<AggAbNormalAd>) :
    BaseRequest<ApiResponse>(AdRequest(true), ApiResponse::class.java, null) {

    override fun buildRequest(): NetworkRequest<ApiResponse> {
        val holder = SdkConfigHolder.blockListHolder
        // The config's apiUrl is scheme-relative, starting with //, so "https:" goes in front;
        // when either key is missing, its default fills that part.
        val url = "https:" + holder.optString("apiUrl", "//service.example/api/") + holder.optString("abEndpoint", "abnormal")
        // Each ad becomes one object under "ads", using the same short names as the
        // agg_abnormal_table columns, in the JSON built from apiKey.
        val body = apiKey.toBaseJsonSafe().put("ads", JSONArray(ads.map {
            JSONObject().put("guuid", it.gUuid).put("cid", it.cid).put("uid", it.uid).put("adt", it.adt).put("adf", it.adf)
                .put("adfc", it.adfc).put("ads", it.numberOfAds).put("prev_seen", it.previousSeen).put("last_seen", it.lastSeen)
        }))
        return NetworkRequest(HttpMethod.POST, url, body, object : ResponseListener<ApiResponse> {
            override fun onSuccess(rawResponse: String, url: String, data: ApiResponse?) {
                baseCallback?.onResult(ConfigResultType.SUCCESS, url, data)
            }

            override fun onFailure(url: String?, code: Int, message: String?) {
                // Codes 400 to 499 give FAILURE_AND_STOP and any other code gives FAILURE; when
                // baseCallback is null, the result is dropped.
                baseCallback?.onResult(if (code in 400..499) ConfigResultType.FAILURE_AND_STOP else ConfigResultType.FAILURE, url, null)
            }
        })
    }
}
