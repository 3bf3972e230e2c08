/*
 * Describes the Fyber SDK to the base adapter. It reports its version through
 * InneractiveAdManager, and it counts as installed when that class can be found by name.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

class FyberSdkAdapter() : BaseSdkAdapter() {
    private val adSdk = AdSdk.FYBER

    override fun getAdSdk(): AdSdk {
        return adSdk
    }

    override fun getSdkVersion(): String {
        return InneractiveAdManager.getVersion()
    }

    override fun isInstalled(): Boolean {
        return ClassChecker.isAvailable(
            "com.fyber.inneractive.sdk.external.InneractiveAdManager"
        )
    }
}
