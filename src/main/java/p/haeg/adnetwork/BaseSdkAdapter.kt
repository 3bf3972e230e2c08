package p.haeg.adnetwork

import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import org.json.JSONArray

/**
 * One ad SDK the app may carry: which it is, whether it is in the app, and its version. Against the SDK config's
 * support table it is COMPATIBLE when a supported entry's "ad_ver" is at or above its version, VERSION_MISMATCH
 * when none is, NOT_SUPPORTED when the table has no entry for it.
 */
abstract class BaseSdkAdapter {
    abstract val adSdk: AdSdk

    /** Read only while isAvailable: it reaches the SDK's classes. */
    abstract val version: String

    val versionName: String
        get() = version

    abstract val isAvailable: Boolean

    val isEnabled: Boolean
        get() = isAvailable

    val config: JSONArray?
        get() = AdapterVersionManager.getAdapterConfig(adSdk)

    val status: AdapterStatus
        get() {
            val entries = config?.takeIf { it.length() > 0 } ?: return AdapterStatus.NOT_SUPPORTED
            return if (supportedVersions(entries).any { isAtOrAbove(it, version) }) AdapterStatus.COMPATIBLE
            else AdapterStatus.VERSION_MISMATCH
        }

    fun coreSdkVersion(): String = version

    fun supportedSdkVersions(): String = supportedVersions(config ?: JSONArray()).joinToString(", ")

    private fun supportedVersions(entries: JSONArray): List<String> =
        (0 until entries.length()).mapNotNull { entries.optJSONObject(it)?.optString("ad_ver", null) }

    private fun isAtOrAbove(supported: String, installed: String): Boolean = try {
        AdUtils.compareVersions(supported, installed) >= 0
    } catch (e: NumberFormatException) {
        false
    }
}
