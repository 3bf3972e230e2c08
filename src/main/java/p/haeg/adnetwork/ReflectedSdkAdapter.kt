/*
 * Finds an ad SDK's class by name and reads its version through reflection. A public static field
 * with the member name is tried first, then a public no-argument static method, and "0.0.0" is the
 * fallback. Each subclass pairs one SDK with its class and member.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk

/**
 * An ad SDK found by one of its classes; its version is that class's static field or no-argument static method
 * of the given name, read by reflection.
 */
open class ReflectedSdkAdapter(
    override val adSdk: AdSdk,
    private val className: String,
    private val versionMember: String,
) : BaseSdkAdapter() {
    /**
     * Only the class is checked, so an SDK can be available while version still returns "0.0.0".
     */
    override val isAvailable: Boolean
        get() = ClassChecker.isClassAvailable(className)

    override val version: String
        get() = try {
            val clazz = Class.forName(className)
            // For AppLovinSdkAdapter, the VERSION field's value is returned. For VungleAds there
            // is no field named getSdkVersion, so that method is invoked. A field whose value is
            // null also falls through to the method lookup.
            clazz.fields.firstOrNull { it.name == versionMember }?.get(null)?.toString()
                ?: clazz.getMethod(versionMember).invoke(null)?.toString() ?: "0.0.0"
        } catch (e: ReflectiveOperationException) {
            // A class or method that cannot be found is logged here.
            Logger.logException(e)
            "0.0.0"
        }
}

class AdColonySdkAdapter : ReflectedSdkAdapter(AdSdk.ADCOLONY, "com.adcolony.sdk.AdColony", "getSDKVersion")
/**
 * AdMob and GAM read the same class and member, so both report one version.
 */
class AdMobSdkAdapter : ReflectedSdkAdapter(AdSdk.ADMOB, "com.google.android.gms.ads.MobileAds", "getVersionString")
class AdMostSdkAdapter : ReflectedSdkAdapter(AdSdk.ADMOST, "admost.sdk.base.AdMost", "getVersion")
class AppLovinSdkAdapter : ReflectedSdkAdapter(AdSdk.APPLOVIN, "com.applovin.sdk.AppLovinSdk", "VERSION")
class BigoSdkAdapter : ReflectedSdkAdapter(AdSdk.BIGO_ADS, "sg.bigo.ads.BigoAdSdk", "getSDKVersionName")
class GamSdkAdapter : ReflectedSdkAdapter(AdSdk.GAM, "com.google.android.gms.ads.MobileAds", "getVersionString")
class GraviteSdkAdapter : ReflectedSdkAdapter(AdSdk.GRAVITE, "com.gravite.sdk.Gravite", "getVersion")
class InMobiSdkAdapter : ReflectedSdkAdapter(AdSdk.INMOBI, "com.inmobi.sdk.InMobiSdk", "getVersion")
class MaxSdkAdapter : ReflectedSdkAdapter(AdSdk.MAX, "com.applovin.mediation.MaxAd", "VERSION")
class MolocoSdkAdapter : ReflectedSdkAdapter(AdSdk.MOLOCO, "com.moloco.sdk.BuildConfig", "SDK_VERSION_NAME")
class NimbusSdkAdapter : ReflectedSdkAdapter(AdSdk.NIMBUS, "com.adsbynimbus.Nimbus", "version")
class PangleSdkAdapter : ReflectedSdkAdapter(AdSdk.PANGLE, "com.bytedance.sdk.openadsdk.api.init.PAGSdk", "getSDKVersion")
class UnitySdkAdapter : ReflectedSdkAdapter(AdSdk.UNITY, "com.unity3d.ads.UnityAds", "getVersion")
class VungleSdkAdapter : ReflectedSdkAdapter(AdSdk.VUNGLE, "com.vungle.ads.VungleAds", "getSdkVersion")
class XMediatorSdkAdapter : ReflectedSdkAdapter(AdSdk.XMEDIATOR, "com.etermax.xmediator.core.api.XMediatorAds", "getVersion")
class YandexSdkAdapter : ReflectedSdkAdapter(AdSdk.YANDEX, "com.yandex.mobile.ads.common.MobileAds", "getLibraryVersion")
