package p.haeg.adnetwork

import android.os.Bundle
import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.ads.MaxAdView
import org.json.JSONObject
import java.util.Locale

/**
 * Helpers for AppLovin MAX ads: network credentials, adapter class names,
 * zone keys, adapter version checks and enum state injection.
 */
object MaxAdUtils {

    /**
     * Name of the field on MaxFullscreenAdImpl that injectEnumState writes. It stays empty until
     * loadAdapterConfig reads the "p" entry.
     */
    @JvmField
    var enumStateProperty: String = ""

    /**
     * Non-null only after loadAdapterConfig has resolved a constant. It also marks the config as
     * loaded, so the config is read only once.
     */
    @JvmField
    var enumConstant: Any? = null

    /**
     * Sets the configured enum constant on the field named by the config
     * of the [MaxFullscreenAdImpl] found from [adView].
     */
    fun injectEnumState(adView: Any?, adListenerId: Int) {
        // Return before MaxFullscreenAdImpl is referenced, so hosts without AppLovin never load
        // that class.
        if (!ClassChecker.isClassAvailable("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl")) return

        loadAdapterConfig()
        // Still null when the config has no entry for the current MAX adapter version or the class
        // lookup failed. There is nothing to inject then.
        if (enumConstant == null) return
        // A missing field or wrong value type is logged, not thrown, so the ad flow continues.
        try {
            val ad = ReflectionHelper.findFieldByType(MaxFullscreenAdImpl::class.java, adView, adListenerId) ?: return
            val field = ad.javaClass.getDeclaredField(enumStateProperty)
            field.isAccessible = true
            field.set(ad, enumConstant)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Returns false only when [adapterVersion], with its dots removed,
     * parses to a number below 1105.
     */
    fun isVersionSupported(adapterVersion: String?): Boolean {
        // An unknown version counts as supported.
        if (adapterVersion == null) return true
        return try {
            // "11.0.5" becomes 1105 and is supported, while "11.0.4" becomes 1104 and is not. A
            // non-numeric part throws and is treated as supported.
            val version = adapterVersion.replace(".", "").toInt()
            version >= 1105
        } catch (e: Exception) {
            Logger.logException(e)
            true
        }
    }

    /** Whether the installed AppLovin SDK is of the given version or later. */
    fun isSupported(minVersion: String): Boolean = runCatching {
        AdUtils.compareVersions(AdSdkRegistry.getInstance().getAdapterVersion(AdSdk.APPLOVIN), minVersion) >= 0
    }.getOrDefault(false)

    /** Whether the service turned the feature on. */
    fun isFeatureEnabled(key: String): Boolean = SdkConfigHolder.blockListConfig.feature(key)

    /**
     * Resolves the adapter class name for a given [MaxAd] from its waterfall
     * network responses, falling back to the ad's network name.
     */
    fun getAdapterClassName(ad: MaxAd): String {
        // The first response that matches the network name or is loaded wins, so waterfall order
        // decides.
        ad.waterfall?.networkResponses?.forEach { networkResponse ->
            val bundle = networkResponse.credentials
            if (networkResponse.mediatedNetwork.name == ad.networkName ||
                networkResponse.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
            ) {
                // A blank adapter name falls back to the "adapter_class" credential, then to the
                // APPLOVIN name.
                return if (networkResponse.mediatedNetwork.adapterClassName.isBlank()) {
                    bundle?.getString("adapter_class") ?: AdSdk.APPLOVIN.getName()
                } else {
                    networkResponse.mediatedNetwork.adapterClassName
                }
            }
        }
        // Reached when there is no waterfall or no response matched.
        return ad.networkName ?: AdSdk.APPLOVIN.getName()
    }

    /**
     * Finds the credentials bundle for a MAX ad from its waterfall.
     */
    fun getNetworkCredentials(ad: MaxAd): Bundle? {
        try {
            // Uses the same matching rule as getAdapterClassName. Any exception yields null.
            ad.waterfall?.networkResponses?.forEach { networkResponse ->
                val bundle = networkResponse.credentials
                if (networkResponse.mediatedNetwork.name == ad.networkName ||
                    networkResponse.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
                ) {
                    return bundle
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Extracts the internal ad listener from a [com.applovin.mediation.ads.MaxAdView].
     * Returns null if the internal structure is not present.
     */
    fun getAdListener(adView: Any): Any? {
        try {
            if (adView is MaxAdView) {
                // The impl field is found by its type name, not by its field name.
                val maxAdViewImpl = ReflectionHelper.findFieldByType(
                    MaxAdViewImpl::class.java,
                    adView,
                    0
                ) as MaxAdViewImpl?
                return maxAdViewImpl?.let {
                    ActivityProvider.getFieldValue(it, "adListener", Any::class.java)
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Builds a zone key from the ad JSON response.
     * Uses zone_id if present, otherwise ad_size_adType.
     */
    fun buildZoneKey(jsonAd: JSONObject): String {
        val zoneId = jsonAd.optString("zone_id")
        // With no zone_id, ad_size "BANNER" and ad_type "Regular" give "banner_regular". If both
        // are missing, the result is "_".
        return if (TextUtils.isEmpty(zoneId)) {
            val adSize = jsonAd.optString("ad_size", "").lowercase(Locale.US)
            val adType = jsonAd.optString("ad_type", "").lowercase(Locale.US)
            "${adSize}_${adType}"
        } else {
            zoneId
        }
    }

    /**
     * Loads the enum constant and the field name used by [injectEnumState]
     * from the "mm" config section, keyed by the [AdSdk.MAX] adapter version.
     */
    fun loadAdapterConfig() {
        // After a successful load this returns at once. After a failed load, every call tries
        // again.
        if (enumConstant != null) return
        val activeSdkKey = AdSdkRegistry.getInstance().getAdapterVersion(AdSdk.MAX)
        val config = SdkConfigHolder.sdkConfigHolder
        val mapConfig = config.optJsonObject("mm").optJSONObject("v") ?: return
        val adapterConfig = mapConfig.optJSONObject(activeSdkKey) ?: return
        val enumState = adapterConfig.optJSONObject("es") ?: return

        // The property is stored even if the class lookup below fails.
        enumStateProperty = enumState.optString("p", "")
        try {
            val className = enumState.optString("c", "")
            // "$" addresses a class nested in MaxFullscreenAdImpl. Its first enum constant is
            // used.
            val cls = Class.forName("com.applovin.impl.mediation.ads.MaxFullscreenAdImpl\$$className")
            enumConstant = cls.enumConstants[0]
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }
}
