/*
 * Holds a registry of ad-network adapters keyed by AdSdk and answers version, status and config
 * lookups from it. configure clears everything, stores the two JSON configs, registers each
 * adapter whose isEnabled is true, and then reports unless the build is a release build without
 * direct mediation. A report hands adapters with VERSION_MISMATCH status to the mismatch listener
 * and, in debug, prints them. Because configure calls reset, which drops the listener, mismatch
 * callbacks reach only a listener set after configure, since setMismatchListener reports at once.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdapterMismatchListener
import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import org.json.JSONArray
import org.json.JSONObject
import java.util.TreeMap

internal object AdapterVersionManager {

    private var modelConfig: JSONObject? = null
    private var c2sConfig: JSONObject? = null
    private var mismatchListener: AdapterMismatchListener? = null

    /**
     * Ordered by AdSdk's natural ordering, so reports and debug prints list networks in that
     * order; a later adapter with the same adSdk replaces an earlier one.
     */
    private val adapterStates = TreeMap<AdSdk, BaseSdkAdapter>()

    fun getVersion(adSdk: AdSdk): String {
        return adapterStates[adSdk]?.version ?: "0.0.0"
    }

    fun getVersionFromField(clazz: Class<*>, fieldNameOfVersion: String): String {
        return AdTagLoader.getVersionField(clazz, fieldNameOfVersion) ?: "0.0.0"
    }

    private fun reportMismatches() {
        mismatchListener?.let {
            val map = mutableMapOf<AdSdk, AdapterMismatchInfo>()
            adapterStates.filter {
                it.value.status == AdapterStatus.VERSION_MISMATCH
            }.forEach {
                // Each entry carries the adapter's detected version, a fixed version string and
                // the adapter's own config.
                map[it.key] = AdapterMismatchInfo(it.key, it.value.version, "2.21.1", it.value.config)
            }
            it.onAdapterMismatchDone(map)
        }
    }

    fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        this.mismatchListener = adapterMismatchListener
        sendReport()
    }

    fun configure(modelConfig: JSONObject?, c2sConfig: JSONObject?, isDebug: Boolean) {
        reset()
        this.modelConfig = modelConfig
        this.c2sConfig = c2sConfig
        registerAdapters()
        // With no configuration loaded, isReleaseBuild is false, so the report still runs.
        if (isReleaseBuild() && !isDirectMediation()) {
            return
        } else {
            sendReport(isDebug)
        }

    }

    private fun sendReport(isDebug: Boolean = false) {
        reportMismatches()
        if (isDebug) {
            DebugReportPrinter.printNetworks(adapterStates)
        }
    }

    /**
     * Hands out the live map rather than a copy, so changes by callers alter the registry.
     */
    fun getAdapterStates(): TreeMap<AdSdk, BaseSdkAdapter> {
        return adapterStates
    }

    fun getAdapterConfig(adSdk: AdSdk): JSONArray? {
        // Looks up an array named after the network's lowerCaseName; null when no model config is
        // stored or the key is missing or not an array.
        return modelConfig?.optJSONArray(adSdk.lowerCaseName)
    }

    fun getAdapterStatus(adSdk: AdSdk): AdapterStatus? {
        return adapterStates[adSdk]?.status
    }

    private fun registerAdapters() {
        listOf(
            AdColonySdkAdapter(),
            AdMobSdkAdapter(),
            AdMostSdkAdapter(),
            AmazonSdkAdapter(),
            AppLovinSdkAdapter(),
            AppodealAdapter(),
            BidMachineSdkAdapter(),
            BigoSdkAdapter(),
            ChartboostSdkInfo(),
            FyberSdkAdapter(),
            GamSdkAdapter(),
            GraviteSdkAdapter(),
            InMobiSdkAdapter(),
            IronSourceSdkInfo(),
            MaxSdkAdapter(),
            FacebookSdkInfo(),
            MintegralAdapter(),
            MolocoSdkAdapter(),
            MyTargetAdapter(),
            NimbusSdkAdapter(),
            PangleSdkAdapter(),
            PrebidSdkAdapter(),
            UnitySdkAdapter(),
            VungleSdkAdapter(),
            XMediatorSdkAdapter(),
            YandexSdkAdapter()
        ).filter { it.isEnabled }.forEach { nw ->
            adapterStates[nw.adSdk] = nw
        }
    }

    private fun isReleaseBuild(): Boolean {
        // True only when a debug setting exists and is false; any missing link gives false.
        return AdQualitySdkManager.getConfiguration()?.getDebug()?.isDebug?.not() ?: false;
    }

    private fun isDirectMediation(): Boolean {
        return AppHarbr.useAsDirectMediation()?.isMediationIntegrated ?: false
    }

    fun reset() {
        mismatchListener = null
        modelConfig = null
        adapterStates.clear()
    }
}
