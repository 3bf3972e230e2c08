/*
 * Describes the Fyber SDK to the base adapter. It reports its version through
 * InneractiveAdManager, and it counts as installed when that class can be found by name.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager

class FyberSdkAdapter() : BaseSdkAdapter() {

    override val adSdk: AdSdk get() {
        return AdSdk.FYBER
    }

    override val version: String get() {
        return InneractiveAdManager.getVersion()
    }

    override val isAvailable: Boolean get() {
        return ClassChecker.isAvailable(
            "com.fyber.inneractive.sdk.external.InneractiveAdManager"
        )
    }
}
