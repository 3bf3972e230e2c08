/*
 * Registers Mintegral as an SDK that is available when MBConfiguration can be loaded. Its version
 * is read again from the SDK_VERSION field on each access.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.mbridge.msdk.out.MBConfiguration

class MintegralAdapter : BaseSdkAdapter() {
    override val adSdk: AdSdk = AdSdk.MINTEGRAL
    override val version: String
        get() = readSdkVersion()

    override val isAvailable: Boolean get() {
        return ClassChecker.isClassAvailable("com.mbridge.msdk.out.MBConfiguration")
    }

    companion object {
        fun readSdkVersion(): String {
            return try {
                val version =
                    AdapterVersionManager.getVersionFromField(MBConfiguration::class.java,
                        "SDK_VERSION")
                // With underscores present, only the second part is kept, so "A_B_C" gives "B";
                // any failure is logged and the version becomes "0".
                if (version.contains("_")) {
                    version.split("_").toTypedArray()[1]
                } else {
                    version
                }
            } catch (e: Exception) {
                Logger.logException(e)
                "0"
            }
        }
    }
}
