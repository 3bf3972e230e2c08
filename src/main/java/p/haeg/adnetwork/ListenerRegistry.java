package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import org.json.JSONObject;

/**
 * Centralized registry for dynamically loaded SDK components.
 * Loads configuration from SdkConfigHolder and resolves:
 * - SDK object instances (e.g., SDK listeners)
 * - Enum types used in SDK callbacks
 */
public class ListenerRegistry {

    // Singleton setup
    public static volatile ListenerRegistry instance;
    public static final Object instanceLock = new Object();
    public Long expiryTime = 0L;
    // Cached SDK components
    // The SDK object resolved via ActivityProvider
    public Object sdkInstance;
    public Class<? extends Enum<?>> enumClass;
    public String enumFieldName;
    public boolean initialized = false;

    /**
     * Initializes the registry and triggers config load
     */
    public ListenerRegistry() {
        // If the SDK is not initialized yet, this leaves every field unset, and getSdkInstance
        // retries the load later.
        loadConfig();
    }

    /**
     * Thread-safe singleton accessor
     */
    public static ListenerRegistry getInstance() {
        // Checked again inside the lock so that two threads passing the first check together still
        // build only one registry.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the configured field of the given SDK object as a value of the configured enum type.
     *
     * @param enumValue The SDK object holding the field.
     * @return The enum value, or null if the object or the configuration is missing.
     */
    @Nullable
    public Enum<?> toEnum(@Nullable Object enumValue) {
        // All three must be set. Otherwise this returns null instead of doing a reflective lookup
        // with no type or field name.
        if (enumValue != null && enumClass != null && enumFieldName != null) {
            return (Enum<?>) ActivityProvider.getFieldValue(enumValue, enumFieldName, 1, enumClass);
        }
        return null;
    }

    /**
     * Returns the SDK instance. Reloads config if not already loaded.
     */
    @Nullable
    public Object getSdkInstance() {
        if (sdkInstance != null) {
            return sdkInstance;
        }
        // This can still leave null: the init flag may be unset, the IronSource class may be
        // absent, or the config may lack entries.
        loadConfig(); // fallback if needed
        return sdkInstance;
    }

    public final void loadConfig() {
        // Nothing loads until the SDK state reports initialized, so initialized stays false until
        // then.
        if (AdQualitySdkManager.INSTANCE.getInitializedFlag().get()) {
            if (!ClassChecker.isClassAvailable("com.ironsource.mediationsdk.IronSource"))
                return;
            AdSdkRegistry adSdkR = AdSdkRegistry.getInstance();
            AdSdk adSdk = AdSdk.IRONSOURCE;
            String version = adSdkR.getAdapterVersion(adSdk);
            try {
                JSONObject lp = SdkConfigHolder
                        .INSTANCE
                        .getSdkConfigHolder()
                        .optJsonObject("lp");

                // Entries are keyed by SDK version. A version missing under "v" yields null, and
                // the exception that follows is caught and logged, leaving initialized false.
                JSONObject sdkVersion = lp
                        .optJSONObject("v")
                        .optJSONObject(version);

                JSONObject sdk = sdkVersion.optJSONObject("st");
                // Assigned before the enum lookup, so a failure below can leave sdkInstance set
                // while initialized stays false.
                this.sdkInstance = ActivityProvider.invokeStaticMethod(
                        "com.ironsource.mediationsdk",
                        sdk.optString("c"),
                        sdk.optString("m")
                );

                JSONObject esObject = sdkVersion.optJSONObject("es");

                // "c" is a name relative to com.ironsource. Class.forName throws if no such class
                // is loaded.
                String enumClassStr = "com.ironsource." + esObject.optString("c");
                enumClass = (Class<? extends Enum<?>>) Class.forName(enumClassStr);
                enumFieldName = esObject.optString("p");

                // Defaults to 0 when "at" is absent.
                this.expiryTime = lp.optLong("at", 0L);
                this.initialized = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }
}
