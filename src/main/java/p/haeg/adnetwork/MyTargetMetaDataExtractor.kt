/*
 * Reads a myTarget ad's data by reflection and turns it into fields for checking. setAdReference
 * finds the ad's data object through the config key and depth. parseAdType then decides between
 * HTML (MRAID) and JSON from its "type" text, and parseAdMetadata reads the id plus either the
 * HTML source or the native fields, video and images. updateAdType then maps the format, and
 * whether a video URL was found, to a data source type. A non-blank id marks an ad as already
 * read, so each instance parses at most one ad.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd
import com.my.target.common.models.ImageData
import com.my.target.common.models.VideoData
import java.lang.ref.WeakReference
import org.json.JSONObject

class MyTargetMetaDataExtractor(
    private val adFormat: AdFormat,
    private val adNetworkConfig: AdWebViewConfigHolder?
) : AdMetaDataExtractor<Any>() {

    private var data: JSONObject? = null
    private var source: String? = null
    private var videoUrl: String? = null
    private var adId: String = ""
    private var adType: AdDataSource = AdDataSource.NATIVE_AD
    private var playerType: AdContentType = AdContentType.NORMAL
    private var adDataType: DataType = DataType.UNKNOWN

    override fun setAdReference(adView: WeakReference<Any>) {
        // release does not clear adId, so once an id is read, later references are ignored even
        // after a release.
        if (adId.isNotBlank()) return

        if (!ClassAvailability.isAvailable("com.my.target.common.BaseAd")) return

        // Banners pass the view through as it is. Other formats must be a BaseAd, or nothing is
        // read.
        val converted = when (adFormat) {
            AdFormat.BANNER -> adView.get()
            else -> adView.get() as? BaseAd
        } ?: return

        val editModel = adNetworkConfig?.getDetails() ?: return

        // When the config is missing or the search finds nothing, the method stops before any
        // field is set.
        val adObj =
            ReflectionHelper.find(editModel.getKey(), converted, editModel.getMd()) ?: return

        parseAdType(adObj)
        parseAdMetadata(adObj)
    }

    private fun parseAdType(adObj: Any?) {
        // A missing "type" leaves adDataType UNKNOWN, and parseAdMetadata then still takes the
        // native path.
        val type = ActivityProvider.extract(adObj, "type", 2, String::class.java) ?: return
        // The match is case-insensitive and partial, so for example "html" or "HTML5" both give
        // MRAID.
        adDataType = if (type.contains("html", ignoreCase = true)) {
            // Only the MRAID case changes the content type here. JSON leaves it NORMAL until a
            // video is found.
            playerType = AdContentType.MRAID
            DataType.MRAID
        } else {
            DataType.JSON
        }
    }

    private fun parseAdMetadata(adObj: Any?) {
        // The id is read before the branch, so both MRAID and native ads get an adapter name.
        adId = ActivityProvider.extract(adObj, "id", 2, String::class.java) ?: ""
        if (adDataType == DataType.MRAID) {
            source = ActivityProvider.extract(adObj, "source", 2, String::class.java)
        } else {
            buildNativeData(adObj)
        }
    }

    private fun buildNativeData(adObj: Any?) {
        val trackingUrl =
            ActivityProvider.extract(adObj, "trackingLink", 2, String::class.java)
        val description = ActivityProvider.extract(adObj, "description", 2, String::class.java)
        val title = ActivityProvider.extract(adObj, "title", 2, String::class.java)

        // org.json drops a key whose value is null, so fields that were not found are simply
        // absent.
        data = JSONObject().apply {
            put("landing_page", trackingUrl)
            put("description", description)
            put("title", title)
        }

        parseVideoData(adObj)
        // updateAdType runs only on this native path and after the video check, so MRAID ads keep
        // the NATIVE_AD default.
        updateAdType()
    }

    private fun updateAdType() {
        adType = when (adFormat) {
            // For example, a rewarded ad with a video URL gives REWARDED_AD_JSON and one without
            // gives REWARDED_AD_JSON_2. A banner falls through to NATIVE_AD.
            AdFormat.NATIVE -> if (hasVideoUrl()) AdDataSource.UNIFIED_NATIVE_AD_WITH_VIDEO else AdDataSource.NATIVE_AD

            AdFormat.INTERSTITIAL -> if (hasVideoUrl()) AdDataSource.INTERSTITIAL_VAST else AdDataSource.INTERSTITIAL_AD_JSON

            AdFormat.REWARDED -> if (hasVideoUrl()) AdDataSource.REWARDED_AD_JSON else AdDataSource.REWARDED_AD_JSON_2

            else -> AdDataSource.NATIVE_AD
        }
    }

    private fun addImages(adObject: Any?) {
        val hasIcon = data?.has("icon") == true
        val hasImage = data?.has("image") == true
        // Finding either asset stops the fallback, so an ad with only an icon gets no fallback
        // image.
        if (hasIcon || hasImage) return

        val portraitImageUrl = findImageUrl(adObject, "portraitImages")
        // put returns the same non-null object, so once a portrait image is stored the landscape
        // lookup is skipped.
        if (portraitImageUrl != null && data?.put("image", portraitImageUrl) != null) return

        val landscapeImageUrl = findImageUrl(adObject, "landscapeImages")
        landscapeImageUrl?.let { data?.put("image", it) }
    }

    private fun parseVideoData(adObject: Any?) {
        // If either model class is missing, no video or images are read, and the data keeps only
        // its text fields.
        if (!ClassAvailability.isAvailable("com.my.target.common.models.VideoData")
            || !ClassAvailability.isAvailable("com.my.target.common.models.ImageData")
        ) {
            return
        }

        val videoBanner = ReflectionHelper.find("videoBanner", adObject, 1)
        // A found videoBanner alone sets the VIDEO content type. If its URL is missing, no "video"
        // key is stored and hasVideoUrl stays false.
        if (videoBanner != null) {
            val videoDataObject = findVideoDataObject(videoBanner)
            videoUrl = videoDataObject?.url
            data?.put("video", videoUrl)
            playerType = AdContentType.VIDEO
        } else {
            addAssetsToData(adObject)
        }
    }

    private fun addAssetsToData(adObject: Any?) {
        val iconUrl = findAssetUrl(adObject, "icon")
        val imageUrl = findAssetUrl(adObject, "image")
        data?.let { mediaData ->
            iconUrl?.let { mediaData.put("icon", it) }
            imageUrl?.let { mediaData.put("image", it) }
        }
        addImages(adObject)
    }

    private fun findVideoDataObject(videoBanner: Any?): VideoData? {
        // Unlike the ad-object search, this search uses the config's ml value as its depth.
        return ReflectionHelper.findAs(
            ReflectionId.MYTARGET_VIDEO_DATA_OBJECT,
            VideoData::class.java,
            videoBanner,
            adNetworkConfig?.getDetails()?.getMl()
        )
    }

    private fun findImageUrl(adObject: Any?, field: String): String? {
        // Only the first image in the list is used. An empty list, or a first item that is not
        // ImageData, gives null.
        val images = ActivityProvider.extract(adObject, field, 0, ArrayList::class.java)
        val first = images?.getOrNull(0)
        val imageData = first as? ImageData
        val url = imageData?.getUrl()
        // Blank URLs become null, so they are never stored in the data.
        return if (url.isNullOrBlank()) null else url
    }

    private fun findAssetUrl(adObject: Any?, field: String): String? {
        val imageData = ActivityProvider.extract(
            adObject,
            field,
            2,
            ImageData::class.java
        )
        val url = imageData?.getUrl()
        return if (url.isNullOrBlank()) null else url
    }

    fun getSource(): String? {
        return source
    }

    override fun getAdapterName(): String {
        return adId
    }

    override fun getData(): JSONObject? {
        return data
    }

    override fun getDataType(): AdDataSource {
        return adType
    }

    override fun getContentType(): AdContentType {
        return playerType
    }

    override fun release() {
        // adId, videoUrl and the types are kept, so hasVideoUrl and getDataType still report the
        // last ad after release.
        data = null
        source = null
    }

    /**
     * This does nothing, so whether an ad is read again depends only on adId being blank.
     */
    override fun load() {}

    fun isJsonType(): Boolean {
        // This is false for UNKNOWN as well as for MRAID.
        return adDataType == DataType.JSON
    }

    fun hasVideoUrl(): Boolean = !videoUrl.isNullOrBlank()
}
