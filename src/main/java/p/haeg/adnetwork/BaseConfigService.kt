/*
 * Fetches a configuration from an endpoint, stores it, and reports completion to a callback. load
 * decides through shouldLoad whether to fetch; if so, it registers onResult for the endpoint. A
 * successful result is parsed, checked by isValidConfig, saved to AHStorage, and applied.
 * checkCompletion then notifies the callback once three stored flags are set. Failures fall back
 * to applyConfig(null) when a stored config flag exists; otherwise status becomes
 * FAILURE_AND_STOP. status and callback are shared by all these steps, and load returns status as
 * it stands when startLoading finishes.
 */
package p.haeg.adnetwork

import android.content.Context
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.storage.AHStorage
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.Dispatchers
import org.json.JSONException

/**
 * Base class for fetching and storing configuration data.
 */
abstract class BaseConfigService(protected val params: ConfigServiceParams) : ConfigLoader {

    override suspend fun load(callback: ConfigCallback?): ConfigStatus = startLoading(callback)
    private suspend fun startLoading(callback: ConfigCallback?): ConfigStatus {
        // The callback is kept only when a fetch starts; on other paths it is not stored.
        if (shouldLoad()) {
            this.callback = callback
            try {
                EndPointUtils.attachResultHandler(params.getEndpoint()) { result, config, someValue ->
                    this.onResult(result, config, someValue)
                }
            } catch (ex: Exception) {
                Logger.logException(ex)
                handleFailure()
            }
        } else if (!hasStoredConfig()) {
            // A stored config that needs no reload leaves everything as is; with nothing stored,
            // the subclass applies its fallback through applyConfig(null).
            applyFallback()
        }
        return status
    }

    protected fun handleConfigResponse(rawConfig: String) {
        val processedConfig = processRawConfig(rawConfig)
        applyConfig(processedConfig)
        onConfigStored()
        checkCompletion()
    }
    fun onResult(result: ConfigResultType, config: String?, someValue: Any?) {
        when (result) {
            ConfigResultType.SUCCESS -> {
                // A SUCCESS carrying a null config is treated like FAILURE.
                config?.let(::handleConfigResponse) ?: handleFailure()
            }
            ConfigResultType.FAILURE -> handleFailure()
            // Unlike FAILURE, this never falls back to stored config.
            ConfigResultType.FAILURE_AND_STOP -> markFailed()
            else -> { /* Ignored additional result types */ }
        }

    }

    override fun clearCallback() {
        callback = null
    }

    protected fun getStoredBoolean(key: String): Boolean {
        return AHStorage.getInstance()
            .getBoolean(key, false)
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun parseResponse(response: String): String
    abstract fun applyConfig(config: String?)
    private fun processRawConfig(rawConfig: String): String? {
        // Empty input skips parseResponse, so applyConfig receives null.
        if (rawConfig.isEmpty()) return null
        try {
            val parsed = parseResponse(rawConfig)
            // A non-empty parse that fails isValidConfig is still returned and applied, but it is
            // neither saved nor reported through onConfigApplied.
            if (!parsed.isNullOrEmpty() && isValidConfig(parsed)) {
                if (!shouldSkipCache()) {
                    AHStorage.getInstance().saveConfig(params.getDataKey(), parsed, params.getExistsKey(), params.getMetaKey())
                }
                onConfigApplied()
            }
            return parsed
        } catch (e: JSONException) {
            Logger.logException(e)
        } catch (e: UnsupportedEncodingException) {
            // Removing these keys makes isStoredFlagSet false, so a later handleFailure marks the
            // load as failed instead of falling back.
            AHStorage.getInstance().remove(params.getExistsKey())
            AHStorage.getInstance().remove(params.getMetaKey())
            Logger.logException(e)
        }
        return null
    }

    protected abstract fun hasStoredConfig(): Boolean
    protected abstract fun isValidConfig(config: String): Boolean
    private fun checkCompletion() {
        if (params.getEndpoint().shouldReportCompletion()) {
            val sdkHashesValid = getStoredBoolean("ge_sdk_c_exist")
            val buyerListValid = getStoredBoolean("ge_bl_exist")
            val sdkWrapValid = getStoredBoolean("ge_sdk_w_exist")
            // The callback is cleared even when a flag is missing, so it can be notified at most
            // once.
            if (buyerListValid && sdkWrapValid && sdkHashesValid) {
                callback?.let { invokeCallback(Dispatchers.Main, it, ConfigStatus.SUCCESS, this) }
            }
            clearCallback()
        }
    }

    protected open fun markFailed() {
        status = ConfigStatus.FAILURE_AND_STOP
    }

    abstract fun onConfigStored()
    abstract fun onConfigApplied()
    var status: ConfigStatus = ConfigStatus.SUCCESS
    var callback: ConfigCallback? = null

    protected val isStoredFlagSet: Boolean
        get() = AHStorage.getInstance()
            .getBoolean(params.getExistsKey(), false)

    abstract fun shouldSkipCache(): Boolean
    /**
     * With the SDK available, the flag set, no forced reload and isUpToDate true, this returns
     * false and no fetch happens.
     */
    override fun shouldLoad(): Boolean {
        val context: Context = AppHarbr.getContext()
        return ClassChecker.isAvailable(
            context,
            AppSettings.getAppKey()
        ) && (!isStoredFlagSet || AppSettings.isForceReload() || !isUpToDate())
    }

    abstract fun isUpToDate(): Boolean

    fun applyFallback() {
        try {
            applyConfig(null)
        } catch (e: Exception) {
            // An exception thrown by applyConfig turns into FAILURE_AND_STOP.
            markFailed()
        }
    }

    protected fun handleFailure() {
        if (isStoredFlagSet) {
            applyFallback()
        } else {
            markFailed()
        }
    }
}
