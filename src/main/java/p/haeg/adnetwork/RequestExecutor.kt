package p.haeg.adnetwork

import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the SDK's requests to its service. execute sends on the caller's thread: an answer goes to the request's
 * listener, a service that cannot be reached throws once the retries a retryable request gets are used up.
 * enqueue sends in the background and tells the request's callback FAILURE when the service cannot be reached.
 */
object RequestExecutor {
    private const val MAX_ATTEMPTS = 3
    private val client = OkHttpClient()
    private val gson = Gson()
    private val json = "application/json; charset=utf-8".toMediaType()

    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun <T> execute(request: BaseRequest<T>, callback: ResultCallback<T>? = null) {
        callback?.let { request.baseCallback = it }
        val networkRequest = request.buildRequest()
        while (true) {
            request.attempts++
            try {
                send(networkRequest, request.responseClass)
                return
            } catch (e: IOException) {
                if (!request.isRetryable || request.attempts >= MAX_ATTEMPTS) throw e
            }
        }
    }

    @JvmStatic
    fun enqueue(request: BaseRequest<*>) {
        CoroutineScopeProvider.scope.launch {
            try {
                execute(request)
            } catch (e: IOException) {
                Logger.logException(e)
                request.baseCallback?.onResult(ConfigResultType.FAILURE, null, null)
            }
        }
    }

    private fun <T> send(networkRequest: NetworkRequest<T>, responseClass: Class<T>?) {
        var url = networkRequest.url.toHttpUrl()
        AppSettings.getServiceAddress()?.toHttpUrl()?.let { url = url.newBuilder().scheme(it.scheme).host(it.host).port(it.port).build() }
        val builder = Request.Builder().url(url).header("X-Api-Key", AppSettings.getAppKey() ?: "")
        if (networkRequest.method == HttpMethod.POST) {
            builder.post((networkRequest.body?.toString() ?: "{}").toRequestBody(json))
        }
        client.newCall(builder.build()).execute().use { response ->
            val body = response.body?.string() ?: ""
            if (response.isSuccessful) {
                val data = responseClass?.let { type -> body.takeIf { it.isNotBlank() }?.let { gson.fromJson(it, type) } }
                networkRequest.listener.onSuccess(body, networkRequest.url, data)
            } else {
                networkRequest.listener.onFailure(networkRequest.url, response.code, body)
            }
        }
    }
}
