/*
 * Runs WebView lookups one after another on the request's extractor dispatcher. It searches an
 * Activity's view tree first, or reflects into the ad object, then attaches the request's JS
 * wrapper on the callback dispatcher or reports the miss. execute and submit forward to
 * startExtraction. Each finishing path clears extractionJob before restarting with the parked
 * request, so queued work drains one request at a time. cancelExtraction drops both the job and
 * the parked request.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * At most one extraction job runs at a time. Requests made while it runs are parked in
 * pendingParams, and only the latest one is kept.
 */
class WebViewExtractor {
    /**
     * Volatile so that the null written from inside the coroutine is seen by the next caller on
     * another thread.
     */
    @Volatile
    private var extractionJob: Job? = null

    @Volatile
    private var pendingParams: JsCallRequest? = null

    /**
     * Locks on this, so the check and the launch cannot interleave between callers. The finishing
     * handlers re-enter it from inside the coroutine and take the same lock.
     */
    @Synchronized
    fun startExtraction(params: JsCallRequest) {
        val existingJob = extractionJob

        // A job that ended before launch() handed it back stays set: only a running one parks the request.
        if (existingJob?.isActive == true) {
            synchronized(existingJob) {
                pendingParams = params
            }
            return
        }

        // When a handler relaunches the parked request, clearing it here consumes it, so it is not
        // run a second time when that job ends.
        pendingParams = null

        extractionJob = params.coroutineScope.launch(params.extractorDispatcher) {
            val startTime = System.currentTimeMillis()

            // A source that is not an Activity, including a source already collected, goes
            // straight to reflection. For an Activity, reflection is only the fallback when the
            // view tree holds no WebView.
            val webView = when (val source = params.sourceRef.get()) {
                is Activity -> {
                    WebViewFinder.find(source.window.decorView.rootView)
                        ?: findWebView(params)
                }

                else -> findWebView(params)
            }

            // Runs on the extractor dispatcher with the lookup result, null included, before the
            // attach or the report.
            params.callback?.invoke(webView)

            if (webView == null) {
                handleExtractionFailure(params, startTime)
            } else {
                handleExtractionSuccess(params, webView)
            }
        }
    }

    /** startExtraction, as the handlers that run their requests call it. */
    fun execute(params: JsCallRequest) = startExtraction(params)

    fun submit(params: JsCallRequest) = startExtraction(params)

    private fun findWebView(params: JsCallRequest): WebView? {
        return ReflectionHelper.findView(
            reflectionId = params.reflectionId,
            targetClass = WebView::class.java,
            obj = params.sourceRef.get(),
            index = params.index
        )
    }

    private suspend fun handleExtractionSuccess(params: JsCallRequest, webView: WebView) {
        withContext(params.callbackDispatcher) {
            params.jsWrapperFlow.attach(webView)
        }
        // Clearing must come before the restart. This coroutine is still active while it runs, so
        // startExtraction would otherwise see a live job and just park the request again.
        extractionJob = null
        pendingParams?.let { startExtraction(it) }
    }

    private fun handleExtractionFailure(
        params: JsCallRequest,
        startTime: Long
    ) {
        // Cleared first for the same reason as on the success path, so the restart at the end can
        // launch.
        extractionJob = null

        val source = params.sourceRef.get()
        if (source != null) {
            // Measured from launch, so it covers both the view-tree search and the reflection
            // attempt.
            val elapsedTime = System.currentTimeMillis() - startTime

            reportMissingWebView(
                source,
                params.index,
                params.adNetworkClass,
                params.functionName,
                elapsedTime
            )
        }

        pendingParams?.let { startExtraction(it) }
    }

    fun reportMissingWebView(
        from: Any,
        index: Int,
        adNetworkClass: Class<*>,
        functionName: String,
        timeTaken: Long
    ) {
        // Any source that is not an Activity is labelled as an ad object in the report.
        val sourceType = if (from is Activity) "Activity" else "Ad object"
        val errorMessage =
            "Can not extract WebView with MD[$index] from $sourceType for ${adNetworkClass.simpleName} in $functionName and it took ${timeTaken}ms"
        ErrorReporter.reportError(ErrorType.WEBVIEW_MISSING, "WV", errorMessage)
    }

    /**
     * Clearing pendingParams keeps a cancelled job's handlers from starting another extraction.
     */
    fun cancelExtraction() {
        extractionJob?.cancel()
        extractionJob = null
        pendingParams = null
    }
}
