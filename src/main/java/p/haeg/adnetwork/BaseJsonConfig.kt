package p.haeg.adnetwork

import com.appharbr.sdk.storage.AHStorage
import org.json.JSONException
import org.json.JSONObject

/**
 * A config that the service serves as one JSON object. It is stored as it came, applied from the answer or, when
 * the service cannot give one, from storage; it is up to date for its "refresh_sec" seconds after it was fetched.
 */
abstract class BaseJsonConfig(params: ConfigServiceParams) : BaseConfigService(params) {
    @Volatile
    private var json = JSONObject()

    fun json(): JSONObject = json

    override fun parseResponse(response: String): String = response

    override fun isValidConfig(config: String): Boolean = try {
        JSONObject(config)
        true
    } catch (e: JSONException) {
        false
    }

    /** Null applies the stored config; with none stored, this throws. */
    override fun applyConfig(config: String?) {
        json = JSONObject(config ?: AHStorage.getInstance().getString(params.getDataKey(), null)
            ?: throw IllegalStateException("No stored ${javaClass.simpleName}"))
    }

    override fun hasStoredConfig(): Boolean = isStoredFlagSet

    override fun isUpToDate(): Boolean =
        System.currentTimeMillis() - AHStorage.getInstance().getLong(params.getMetaKey(), 0) < refreshInterval()

    override fun refreshInterval(): Long = current().optLong("refresh_sec", 0) * 1000

    override fun shouldSkipCache(): Boolean = false

    override fun onConfigStored() {}

    override fun onConfigApplied() {}

    override fun onLoadStarted() {}

    override fun onCallbackInvoked() {}

    /** The applied config, or the stored one before any is applied. */
    private fun current(): JSONObject = json.takeIf { it.length() > 0 }
        ?: AHStorage.getInstance().getString(params.getDataKey(), null)?.let { JSONObject(it) } ?: json
}
