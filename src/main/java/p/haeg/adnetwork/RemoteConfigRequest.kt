/*
 * Base for config requests. When no AdRequest is given, it uses AdRequest(false). It reports
 * config failures once, and its response listener turns network results into ConfigResultType
 * callbacks on baseCallback.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.storage.AHStorage

abstract class RemoteConfigRequest<T>(
    request: AdRequest? = null,
    responseClass: Class<T>? = null,
    callback: ResultCallback<T>? = null
) : BaseRequest<T>(request ?: AdRequest(false), responseClass, callback) {

    // Falls back to a callback that ignores every result.
    var listener: ResultCallback<T>? =
        baseCallback ?: ResultCallback<T> { _, _, _ -> }
        private set

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        code: Int,
        message: String?
    ) {
        // Only the first attempt is reported; retries stay silent.
        if (attempts > 1) return
        // The report joins the config name, a stored flag read under configKeyExists, foreground
        // and init state, both config timestamps, and the failure code and message.
        ErrorReporter.reportError(
            ErrorType.CONFIG_FAILED,
            """
                $failureConfigName Failed, Already Have $failureConfigName? ${
                AHStorage.getInstance().getBoolean(configKeyExists, false)
            }
                Is Application Foreground? ${
                ClassChecker.isAppForeground(
                    AppHarbr.getContext(),
                    AppSettings.getAppKey()
                )
            }
                Is Init Done? ${AdQualitySdkManager.initializedFlag}
                BL Timestamp: ${SdkConfigHolder.blockListHolder.optLongValue("bdTs")}
                SDK Timestamp: ${SdkConfigHolder.sdkConfigHolder.optLongValue("config_ts")}
                with Code: $code,
                message: ${message}
                """,
            apiKey
        )
    }

    fun setCallback(callback: ResultCallback<T>?) {
        // Both fields change together, and unlike the initial fallback the listener may now become
        // null.
        listener = callback
        baseCallback = callback
    }

    fun createResponseListener(): ResponseListener<T> {
        // The listener reads baseCallback when each result arrives, so a later setCallback
        // redirects it. A failure passes FAILURE_AND_STOP with null raw response and data.
        return object : ResponseListener<T> {
            override fun onFailure(url: String?, code: Int, message: String?) {
                baseCallback?.onResult(ConfigResultType.FAILURE_AND_STOP, null, null)
            }

            override fun onSuccess(rawResponse: String, url: String, data: T?) {
                baseCallback?.onResult(ConfigResultType.SUCCESS, rawResponse, data)
            }
        }
    }
}
