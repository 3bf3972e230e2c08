package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import org.json.JSONArray

/** One integrated ad SDK whose version the SDK does not support, and what the SDK supports. */
data class AdapterMismatchInfo(
    val adSdk: AdSdk,
    val sdkVersion: String,
    val ahSdkVersion: String,
    val supportedVersions: JSONArray?,
)
