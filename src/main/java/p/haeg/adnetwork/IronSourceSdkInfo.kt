/*
 * Describes the IronSource SDK: it reports IronSource as its AdSdk, checks that the SDK's utils
 * class is present, and reads the SDK version.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils

internal class IronSourceSdkInfo : BaseSdkAdapter() {

    private val sdkType = AdSdk.IRONSOURCE

    override val isAvailable: Boolean
        get() = ClassChecker.isClassAvailable("com.ironsource.mediationsdk.utils.IronSourceUtils")
    
    /**
     * Calls IronSourceUtils directly, so the class that isAvailable checks for must be present.
     */
    override val version: String
        get() = IronSourceUtils.getSDKVersion()

    override val adSdk: AdSdk
        get() = sdkType

}
