package p.haeg.adnetwork

/** Reports an ad whose video started with sound to the service's event endpoint. */
class AutoplaySoundEventRequest(private val params: EnrichmentParams) :
    RemoteConfigRequest<ApiResponse>(AdRequest(true), ApiResponse::class.java) {

    override fun buildRequest(): NetworkRequest<ApiResponse> {
        val holder = SdkConfigHolder.blockListHolder
        val url = "https:" + holder.optString("apiUrl", "//service.example/api/") + holder.optString("evEndpoint", "event")
        params.videoUrl?.let { apiKey.setVideoUrl(it) }
        return NetworkRequest(HttpMethod.POST, url, apiKey.toAutoplayJson(), createResponseListener())
    }
}
