package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd

/** Finds the BidMachine ad that a mediator's ad object holds, where the config of its format says. */
object AdFormatHelper {
    @JvmStatic
    fun getAdObject(adFormat: AdFormat, mediatorAd: Any?): Any? {
        if (mediatorAd == null || !ClassChecker.isAvailable("io.bidmachine.BidMachineAd")) return null
        val config = AdSdkRegistry.getInstance().getAdapter(AdSdk.BID_MACHINE, adFormat) as? BidMachineAdObject
        return ReflectionHelper.findField(ReflectionId.UNCACHEABLE, BidMachineAd::class.java, mediatorAd, config?.objConfig?.md)
    }

    @JvmStatic
    fun format(adFormat: AdFormat, mediatorAd: Any?): Any? = getAdObject(adFormat, mediatorAd)

    @JvmStatic
    fun extractAdObject(adFormat: AdFormat, mediatorAd: Any?): Any? = getAdObject(adFormat, mediatorAd)
}
