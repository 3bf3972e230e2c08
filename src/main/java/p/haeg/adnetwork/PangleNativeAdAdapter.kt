/*
 * Adapts a Pangle native ad. preloadAd picks the data source from the media type, sets the JSON
 * parser and builds the adapter data that createAdInfo later reads for its SDK info.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject

class PangleNativeAdAdapter(
    mediationParams: MediationParams,
) : BaseAdController<PAGNativeAd>(
    mediationParams, null
) {

    override fun preloadAd(ad: PAGNativeAd) {
        // Video media is treated as VAST, and every other media type as a plain native ad.
        val type = if (ad.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) {
            AdDataSource.NATIVE_VAST
        } else {
            AdDataSource.NATIVE_AD
        }
        responseParser = PangleNativeAdJsonExtractor()
        // The placement id is the tag_id extra, or null when it is missing or not a String.
        val mediatorExtraData = AdContainer(AdSdk.PANGLE, ad, AdFormat.NATIVE, ad.mediaExtraInfo?.get("tag_id") as? String)
        adAdapter = AdAdapterData(
            extractor = PangleNativeAdExtractor(ad),
            type = type,
            adFormat = AdFormat.NATIVE,
            sdk = mediatorExtraData,
            ad = null,
            eventBus = adContext
        )
    }

    override fun getAdObject(): Any? = null

    override fun createAdInfo(ad: PAGNativeAd, json: JSONObject?) =
        AdRequest(ad.mediaExtraInfo?.get("tag_id") as? String, adAdapter.getSdk())
}
