package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class PrebidBannerAd(
    private val inAppBidding: InAppBidding,
    adTypes: List<String>?,
    private val dataExtractor: PrebidMetaData,
    private val mediatorExtraData: AdContainer?,
    private val adView: AdDataSource?,
    eventBus: EventBus?
) : BaseAdContainer(adTypes, eventBus), AdLoadCallback2 {

    override fun getAdMarkup(adObject: Any?): String {
        return dataExtractor.adUnitId
    }

    override fun onAdLoaded(adObject: Any?) {
        // The callback argument is ignored; the ad object is looked up again from the bidding
        // object and mediator data.
        val adObject = AdObjectProvider.getObject(inAppBidding, mediatorExtraData)
        dataExtractor.extractUrlResponse(WeakReference(adObject))
    }

    override fun getDataExtractor(): PrebidMetaData {
        return dataExtractor
    }

    override fun onDisplayed() {
        //ignored
    }

    override val view: AdDataSource?
        get() = adView
    override val reservedView: Nothing?
        get() = null
    override val bidderId: String?
        get() = dataExtractor.mraidMarkup
    override val sdk: AdSdk
        get() = AdSdk.PREBID
    override val adType: AdContentType
        get() = dataExtractor.adType
    /**
     * Empty string, not null, when there is no mediator data.
     */
    override val adUnitId: String
        get() = mediatorExtraData?.placementId ?: ""
    override val creativeId: String?
        get() = mediatorExtraData?.responseId
    override val adContainer: ViewGroup?
        get() = mediatorExtraData?.referent as? ViewGroup
    override val currency: String?
        get() = dataExtractor.vastMarkup
    /**
     * Falls back to the default banner size when there is no mediator data.
     */
    override val adSize: AdSize
        get() = mediatorExtraData?.getSizeOrDefault(AdFormat.BANNER)
            ?: AdSize(AdFormat.BANNER)
    override val mediatorSdk: AdSdk
        get() = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    /**
     * The hierarchy listener is cleared only when the bidding object is a view group; mediator
     * data is cleared after the base destroy.
     */
    override fun destroy() {
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null);
        }
        super.destroy()
        mediatorExtraData?.clear()
    }

}
