package p.haeg.adnetwork

import com.appharbr.sdk.engine.AppHarbr

/** What the SDK knows of the app it runs in: the publisher's key and the settings its configs give. */
object AppSettings {
    @Volatile
    private var appKey: String? = null

    @Volatile
    private var forceReload = false

    @Volatile
    private var limitedModeBypassed = false

    @JvmStatic
    fun setAppKey(key: String?) {
        appKey = key
    }

    @JvmStatic
    fun getAppKey(): String? = appKey

    /** The app's package name, which identifies the publisher's integration in reports. */
    @JvmStatic
    fun getPimp(): String? = AppHarbr.getContext()?.packageName

    @JvmStatic
    fun getSiteId(): String? = AppHarbr.getContext()?.packageName

    @JvmStatic
    fun getUserAgent(): String? = System.getProperty("http.agent")

    /** The Unity plugin's version, when the app runs through it. */
    @JvmStatic
    fun getPluginVersion(): String? = com.appharbr.unity.mediation.AHUnityMediators.getUnityVersion()?.let { "unity" }

    @JvmStatic
    fun getSessionDurationSeconds(): Long = SdkConfigHolder.sdkConfigHolder.optLong("session_sec", 1800)

    /**
     * Where the SDK's service is reached: the setting sdk.service.url (a system property such as
     * http://127.0.0.1:8080) sends every request of the SDK there, keeping its path and query; unset, requests go
     * to the address they name.
     */
    @JvmStatic
    fun getServiceAddress(): String? = System.getProperty("sdk.service.url")

    @JvmStatic
    fun isForceReload(): Boolean = forceReload

    @JvmStatic
    fun isLimitedModeBypassed(): Boolean = limitedModeBypassed

    /** Reads the settings that the SDK config gives again. */
    @JvmStatic
    fun update() {
        forceReload = SdkConfigHolder.sdkConfigHolder.optBoolean("force_reload")
        limitedModeBypassed = SdkConfigHolder.sdkConfigHolder.optBoolean("lm_bypass")
    }
}
