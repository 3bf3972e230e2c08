/*
 * Builds and caches, per ad SDK and ad format, network-specific configuration objects and stats
 * objects from JSON supplied by ConfigManager, and holds support tables read from the remote
 * config. The constructor and reset() load the native support map, the enabled-SDK map, the
 * adapter list and the spl array, pass the first two to AdapterVersionManager, then run the
 * AdapterLoader. Callers use getAdapter and getStats, which build an object through the
 * getOrCreate methods on a cache miss and store it in the nested maps. isAdFormatSupported checks
 * the enabled map, the native support entries and the installed adapter version, and reports an
 * error when nothing matches.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdapterMismatchListener;
import com.appharbr.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central registry responsible for initializing, caching, and serving ad
 * configuration, adapter instances, and stats for all supported ad SDKs.
 *
 * This class acts as a repository for:
 * - Ad SDK adapter instances (per SDK and format)
 * - Ad stats objects (per SDK and format)
 * - Configuration for ad formats and refresh behavior
 * - Helper methods to resolve runtime SDK/adapter/stat references
 */
public class AdSdkRegistry {

    // singleton
    public static AdSdkRegistry instance;
    /**
     * Monitor used only by getInstance, so that two threads racing on the first call create a
     * single registry.
     */
    public static final Object lock = new Object();

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops a thread that waited on the lock from
     * creating a second registry.
     */
    public static AdSdkRegistry getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdSdkRegistry();
                }
            }
        }
        return instance;
    }

    // General
    public final Gson gson;
    /**
     * Remote "native_ad_support" object, keyed by lower-case SDK name, each value an array of
     * version entries. isAdFormatSupported reads it, and it becomes an empty object when loading
     * throws.
     */
    public JSONObject nativeAdSupport;
    /**
     * Remote "ad_supported" object mapping lower-case SDK names to booleans. isAdSdkEnabled reads
     * it, and it becomes an empty object when loading throws.
     */
    public JSONObject adSupported;
    public AdapterLoader loader;
    /**
     * Holds the pattern built from the remote "spl" array. It is created once and refilled by
     * loadSplConfig on every reset.
     */
    public SplConfig splConfig;
    // Map of SDK type → Ad Format → Adapter Instance
    public final Map<AdSdk, Map<AdFormat, Object>> adInstances = new HashMap<>();
    // Map of SDK type → Ad Format → Stat Object
    public final Map<AdSdk, Map<AdFormat, MediationConfigParser>> adStatsInstances = new HashMap<>();
    // Configuration for SDK-adapter relationships
    public final Map<AdFormat, RefAdapterConfigDetails> adapterConfigs = new HashMap<>();


    /**
     * Starts as true and is recomputed by updateNoNativeSupport, at construction and on every
     * reset, which sets it to true when the native support map is null or empty.
     */
    public boolean noNativeSupport = true;

    //initialization
    public AdSdkRegistry() {
        this.gson = new GsonBuilder().create();
        // The two remote maps must be loaded before applyConfigs, because that call hands both to
        // AdapterVersionManager, with the flag computed from the native support map just loaded.
        loadNativeAdSupport();
        loadAdSupportedConfig();
        loadAdapterConfigs();
        updateNoNativeSupport();
        applyConfigs(noNativeSupport);
        initLoader();
        loadSplConfig();
    }

    //settings
    public long getCacheTtlMillis() {
        // Converts days to milliseconds; for example, 2 days gives 2 × 24 × 60 × 60 × 1000 =
        // 172,800,000 ms.
        return ConfigManager.INSTANCE.getSdkSettings().getCacheTtlDays() * 24 * 60 * 60 * 1000L;
    }

    public long getRefreshIntervalMillis() {
        return ConfigManager.INSTANCE.getSdkSettings().getRefreshIntervalMinutes() * 60 * 1000L;
    }

    public void reset() {
        // Dropping both caches forces every later getAdapter or getStats call to build fresh
        // objects from the reloaded configuration.
        adInstances.clear();
        adStatsInstances.clear();
        loadNativeAdSupport();
        loadAdSupportedConfig();
        // adapterConfigs is not cleared, so each reloaded entry overwrites the one for its format,
        // and formats missing from the new array keep their earlier entry.
        loadAdapterConfigs();
        // The flag is recomputed from the reloaded native support map.
        updateNoNativeSupport();
        applyConfigs(noNativeSupport);
        initLoader();
        loadSplConfig();
    }

    //ad and stats instances getters
    public Object getAdapter(AdSdk adSdk, AdFormat adFormat) {
        // A missing SDK gets a null inner map here, and the null check on the next line treats it
        // as a cache miss.
        if (!adInstances.containsKey(adSdk)) {
            adInstances.put(adSdk, null);
        }
        // A miss falls through to getOrCreateAdapter, which caches the object it builds.
        // Unsupported formats return null there without caching, so the switch runs again on every
        // call for them.
        if (adInstances.get(adSdk) == null || !adInstances.get(adSdk).containsKey(adFormat)) {
            return getOrCreateAdapter(adSdk, adFormat);
        }
        // A format cached with a null value, such as MESON native, is returned as null here
        // without being built again.
        return adInstances.get(adSdk).get(adFormat);
    }

    /** The registry under the names its callers give it. */
    public static AdSdkRegistry instance() {
        return getInstance();
    }

    public static AdSdkRegistry get() {
        return getInstance();
    }

    /** The config of an SDK and format, under the names its callers give getAdapter. */
    public Object getConfig(AdSdk adSdk, AdFormat adFormat) {
        return getAdapter(adSdk, adFormat);
    }

    public Object getAdNetworkConfig(AdSdk adSdk, AdFormat adFormat) {
        return getAdapter(adSdk, adFormat);
    }

    public Object getMediatorConfig(AdSdk adSdk, AdFormat adFormat) {
        return getAdapter(adSdk, adFormat);
    }

    public Object getAdConfig(AdSdk adSdk, AdFormat adFormat) {
        return getAdapter(adSdk, adFormat);
    }

    public Object getHandler(AdSdk adSdk, AdFormat adFormat) {
        return getAdapter(adSdk, adFormat);
    }

    public Object getAdObject(AdSdk adSdk, AdFormat adFormat) {
        return getAdapter(adSdk, adFormat);
    }

    public Object get(AdSdk adSdk, AdFormat adFormat) {
        return getAdapter(adSdk, adFormat);
    }

    /**
     * Same cache-then-create pattern as getAdapter. getOrCreateStats caches even a null result, so
     * a null comes back from the map on later calls.
     */
    public MediationConfigParser getStats(AdSdk adSdk, AdFormat adFormat) {
        if (!adStatsInstances.containsKey(adSdk)) {
            adStatsInstances.put(adSdk, null);
        }
        if (adStatsInstances.get(adSdk) == null || !adStatsInstances.get(adSdk).containsKey(adFormat)) {
            return getOrCreateStats(adSdk, adFormat);
        }
        return adStatsInstances.get(adSdk).get(adFormat);
    }

    //data interfaces getters
    public final JSONObject getAdSdkConfig(AdSdk adSdk) {
        // Per-SDK JSON that every object built in getOrCreateAdapter receives.
        return ConfigManager.INSTANCE.getNetworkConfigs().getAdConfig(adSdk);
    }

    /**
     * Per-SDK JSON that every stats object built in getOrCreateStats receives.
     */
    public final JSONObject getAdSdkFallbackConfig(AdSdk adSdk) {
        return ConfigManager.INSTANCE.getNetworkConfigs().getStatsConfig(adSdk);
    }

    // get the SdkAdapter associated with an SDK + format combination
    @Nullable
    public final Object getOrCreateAdapter(AdSdk adSdk, AdFormat adFormat) {
        // Holds the built object. It stays null only on the MESON native path, which still reaches
        // the caching code below.
        Object created = null;
        switch (adSdk) {
            case IRONSOURCE:
                if (adFormat == AdFormat.BANNER)
                    created = new IronSourceBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new IronSourceInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new IronSourceRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case PREBID:
                if (adFormat == AdFormat.BANNER)
                    created = new PrebidBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new PrebidInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new PrebidNativeConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new PrebidRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case ADMOB:
                if (adFormat == AdFormat.BANNER)
                    created = new AdMobBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new AdMobInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new AdMobNativeConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED_INTERSTITIAL)
                    created = new AdMobRewardedInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new AdMobRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case GAM:
                if (adFormat == AdFormat.BANNER)
                    created = new GamBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new GamInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new GamNativeConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED_INTERSTITIAL)
                    created = new GamRewardedInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new GamRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case FYBER:
                if (adFormat == AdFormat.BANNER)
                    created = new BannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new FyberInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new FyberRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case VUNGLE:
                if (adFormat == AdFormat.BANNER)
                    created = new VungleBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new VungleInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new VungleRewardedConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new VungleNativeConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case UNITY:
                if (adFormat == AdFormat.BANNER)
                    created = new UnityBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new UnityInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new UnityRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case APPLOVIN:
            // MAX shares the APPLOVIN case and reads APPLOVIN's JSON, but the result is cached
            // under the SDK that was passed in, so MAX and APPLOVIN each hold their own instance.
            case MAX:
                // MAX shares the AppLovin configuration
                if (adFormat == AdFormat.BANNER) {
                    created = new AppLovinBannerConfig(getAdSdkConfig(AdSdk.APPLOVIN));
                } else if (adFormat == AdFormat.INTERSTITIAL) {
                    created = new AppLovinInterstitialConfig(getAdSdkConfig(AdSdk.APPLOVIN));
                } else if (adFormat == AdFormat.REWARDED) {
                    created = new AppLovinRewardedConfig(getAdSdkConfig(AdSdk.APPLOVIN));
                } else if (adFormat == AdFormat.NATIVE) {
                    created = new AppLovinNativeConfig(getAdSdkConfig(AdSdk.APPLOVIN));
                } else {
                    return null;
                }
                break;
            case CHARTBOOST:
                if (adFormat == AdFormat.BANNER)
                    created = new AdConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new ChartboostInterstitial(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new ChartboostRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;

                break;
            case INMOBI:
                if (adFormat == AdFormat.BANNER)
                    created = new InMobiBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new InMobiInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new InMobiRewardedConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new InMobiNativeConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            // For NATIVE, the empty statement leaves created as null and breaks out normally, so
            // null is stored under MESON/NATIVE. This differs from the formats that return early
            // without caching anything.
            case MESON:
                if (adFormat == AdFormat.BANNER)
                    created = new MesonBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new MesonInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE) // cached as null
                    ;
                else if (adFormat == AdFormat.REWARDED)
                    created = new MesonRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case YANDEX:
                if (adFormat == AdFormat.BANNER)
                    created = new YandexBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new YandexInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new RewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case MOLOCO:
                if (adFormat == AdFormat.REWARDED)
                    created = new MolocoRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case PANGLE:
                if (adFormat == AdFormat.BANNER)
                    created = new PangleBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new PangleInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new PangleNativeConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new PangleRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case FACEBOOK:
                if (adFormat == AdFormat.BANNER)
                    created = new FacebookBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new FacebookInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new FacebookRewardedConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new FacebookNativeConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case BID_MACHINE:
                if (adFormat == AdFormat.BANNER) {
                    // The object receives the lower-case format name, such as "banner". REWARDED
                    // reuses the interstitial class but passes the literal "rewarded".
                    created = new BidMachineAdObject(getAdSdkConfig(adSdk), adFormat.name().toLowerCase());
                } else if (adFormat == AdFormat.INTERSTITIAL) {
                    created = new BidMachineInterstitialAdObject(getAdSdkConfig(adSdk), adFormat.name().toLowerCase());
                } else if (adFormat == AdFormat.REWARDED) {
                    created = new BidMachineInterstitialAdObject(getAdSdkConfig(adSdk), "rewarded");
                } else if (adFormat == AdFormat.NATIVE) {
                    created = new BidMachineAdObject(getAdSdkConfig(adSdk), adFormat.name().toLowerCase());
                } else {
                    return null;
                }
                break;
            case MYTARGET:
                if (adFormat == AdFormat.BANNER)
                    created = new MyTargetBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new MyTargetInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new MyTargetNativeConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new MyTargetRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case AMAZON:
                if (adFormat == AdFormat.BANNER)
                    created = new AmazonBannerConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case MINTEGRAL:
                if (adFormat == AdFormat.BANNER)
                    created = new MintegralBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new MintegralInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new MintegralNativeConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new MintegralRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case ADCOLONY:
                if (adFormat == AdFormat.BANNER)
                    created = new AdColonyBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new AdColonyInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new AdColonyRewardedConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            case BIGO_ADS:
                if (adFormat == AdFormat.BANNER)
                    created = new BigoBannerConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.INTERSTITIAL)
                    created = new BigoInterstitialConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.REWARDED)
                    created = new BigoRewardedConfig(getAdSdkConfig(adSdk));
                else if (adFormat == AdFormat.NATIVE)
                    created = new BigoAdConfig(getAdSdkConfig(adSdk));
                else
                    return null;
                break;
            // SDKs not listed here return null without touching the cache.
            default:
                return null;
        }

        // Also replaces the null placeholder that getAdapter may have stored for this SDK.
        if (adInstances.get(adSdk) == null) {
            adInstances.put(adSdk, new HashMap<>());
        }
        // A later call for the same SDK and format finds this entry and does not rebuild it.
        adInstances.get(adSdk).put(adFormat, created);
        return created;
    }

    //Retrieve the appropriate stats object for the given ad SDK and ad format.
    @Nullable
    public final MediationConfigParser getOrCreateStats(AdSdk adSdk, AdFormat adFormat) {
        MediationConfigParser created;

        // The stats class depends only on the format; the SDK only selects which fallback JSON is
        // passed in.
        switch (adFormat) {
            case NATIVE:
                created = new NativeJsonAd(getAdSdkFallbackConfig(adSdk));
                break;
            case BANNER:
                created = new BannerStats(getAdSdkFallbackConfig(adSdk));
                break;
            case INTERSTITIAL:
                created = new InterstitialStats(getAdSdkFallbackConfig(adSdk));
                break;
            case REWARDED:
            // REWARDED_INTERSTITIAL shares RewardedStats with REWARDED.
            case REWARDED_INTERSTITIAL:
                created = new RewardedStats(getAdSdkFallbackConfig(adSdk));
                break;
            // Any other format gets null, and the null is still cached below.
            default:
                created = null;
                break;
        }

        if (adStatsInstances.get(adSdk) == null) {
            adStatsInstances.put(adSdk, new HashMap<>());
        }
        adStatsInstances.get(adSdk).put(adFormat, created);

        return created;
    }

    /**
     * The loader is created once and kept across resets, but load() runs on every call.
     */
    public final void initLoader() {
        if (loader == null) {
            loader = new AdapterLoader();
        }
        loader.load();
    }

    //configs
    public final void loadNativeAdSupport() {
        // Any failure leaves an empty object in place, so later lookups find no entries rather
        // than hitting a null field.
        try {
            nativeAdSupport = ConfigManager.INSTANCE.getRemoteConfig().optJsonObject("native_ad_support");
        } catch (Exception e) {
            nativeAdSupport = new JSONObject();
            Logger.logError(e);
        }
    }

    public final void loadAdSupportedConfig() {
        try {
            adSupported = ConfigManager.INSTANCE.getRemoteConfig().optJsonObject("ad_supported");
        } catch (Exception e) {
            adSupported = new JSONObject();
            Logger.logError(e);
        }
    }

    public final void loadAdapterConfigs() {
        try {
            // Each array element is serialized back to a string and parsed by Gson. If two
            // elements share a format, the later one wins.
            JSONArray adapters = ConfigManager.INSTANCE.getRemoteConfig().optJsonArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                Object o = adapters.get(i);
                RefAdapterConfigDetails details = gson.fromJson(o.toString(), RefAdapterConfigDetails.class);
                adapterConfigs.put(details.getAdFormat(), details);
            }
        } catch (JSONException e) {
            // Only JSONException is caught. Entries added before the failing element stay in the
            // map.
            Logger.logError(e);
        }
    }

    public final void loadSplConfig() {
        // Reuses the existing SplConfig so that reset replaces its contents rather than the object
        // that callers may hold.
        if (splConfig == null) {
            splConfig = new SplConfig();
        }
        // Not wrapped in a try block, so a failure here propagates out of the constructor or
        // reset.
        splConfig.setConfig(ConfigManager.INSTANCE.getRemoteConfig().optJsonArray("spl"));

    }


    // helpers

    // adapter version of the SDK
    @NonNull
    public String getAdapterVersion(AdSdk adSdk) {
        return AdapterVersionManager.INSTANCE.getVersion(adSdk);
    }

    public AdSdk getAdSdkForAdapter(AdSdk adSdk, @Nullable String adapterClass, @NonNull AdFormat adFormat) {
        // Covers both a null and an empty class name.
        if (TextUtils.isEmpty(adapterClass)) {
            return AdSdk.NONE;
        }
        // Without an adapter config for the format, no lookup is possible and NONE is returned.
        if (adapterConfigs.containsKey(adFormat)) {
            AdSdk sdkByAdapterName = adapterConfigs.get(adFormat).getAdSdkByAdapterName(adapterClass);
            // ADMOB and GAM are interchangeable here. For example, caller ADMOB with an adapter
            // resolving to GAM returns ADMOB, so the caller's choice between the two is kept.
            if (adSdk == AdSdk.ADMOB && sdkByAdapterName == AdSdk.GAM) {
                return adSdk;
            } else if (adSdk == AdSdk.GAM && sdkByAdapterName == AdSdk.ADMOB) {
                return adSdk;
            }
            return sdkByAdapterName;
        } else {
            return AdSdk.NONE;
        }
    }

    public void setAdapterMismatchListener(@NonNull AdapterMismatchListener listener) {
        AdapterVersionManager.INSTANCE.setMismatchListener(listener);
    }

    public final void applyConfigs(boolean noNativeSupport) {
        AdapterVersionManager.INSTANCE.configure(nativeAdSupport, adSupported, noNativeSupport);
    }

    public AdapterLoader getLoader() {
        return loader;
    }

    public int getMaxStats() {
        // Falls back to 5 when "dp_max_stats" is absent.
        return ConfigManager.INSTANCE.getRemoteConfig().optInt("dp_max_stats", 5);
    }

    public boolean isAdSdkEnabled(AdSdk adSdk) {
        if (adSupported == null) {
            return false;
        }
        // An SDK missing from the map, or mapped to a non-boolean, counts as disabled.
        return adSupported.optBoolean(adSdk.getLowerCaseName(), false);
    }

    @Nullable
    public Pattern getSplPattern() {
        // Depends on splConfig, which the constructor always sets through loadSplConfig.
        return splConfig.getPattern();
    }

    public final void updateNoNativeSupport() {
        // Both null and a map with zero keys count as having no native support.
        noNativeSupport = nativeAdSupport == null || nativeAdSupport.length() < 1;
    }

    public boolean hasAdapters() {
        // True once loadAdapterConfigs has stored at least one format entry.
        return adapterConfigs.size() > 0;
    }

    public boolean isAdFormatSupported(AdSdk adSdk, AdFormat adFormat) {
        // A disabled SDK is rejected before any version check, and no error is reported for it.
        if (!isAdSdkEnabled(adSdk)) {
            if (AdQualitySdkManager.INSTANCE.isDebugEnabled()) {
                Logger.log("Ad Network[" + adSdk.getDisplayName() + "+ Ad Format[" + adFormat + "] is disabled!");
            }
            return false;
        }
        JSONArray jsonArray = nativeAdSupport.optJSONArray(adSdk.getLowerCaseName());
        // An SDK with no array in the native support map is rejected without an error report.
        if (jsonArray == null) {
            return false;
        }
        String version = getAdapterVersion(adSdk);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject configObject = jsonArray.optJSONObject(i);
            if (configObject != null) {
                // Missing "ad_ver" or "sdk_ver" values default to "99999". The first entry for
                // which both comparisons are non-negative makes the format supported.
                int adVersion = AdUtils.compareVersions(configObject.optString("ad_ver", "99999"), version);
                if (adVersion >= 0 && AdUtils.compareVersions("2.21.1", configObject.optString("sdk_ver", "99999")) >= 0) {
                    return true;
                }
            }
        }

        // Reached when the array is empty or no entry matched. The request carries only the SDK
        // and parent format, so the report can be attributed.
        AdRequest request = new AdRequest("", adSdk);
        request.setParentAdFormat(adFormat);
        // The message includes the installed adapter version, fresh-install and initialization
        // state, and whether any adapter configs were loaded.
        ErrorReporter.reportError(ErrorType.AD_NETWORK_NOT_SUPPORTED, "Do not support Ad Network: " +
                adSdk.getDisplayName() +
                "\nWith Version: " +
                version +
                "\nOn AH Version: 2.21.1" +
                "\nAd Format: " +
                adFormat +
                "\nIs Fresh Install: " +
                AdQualitySdkManager.INSTANCE.isBlockListMissing() +
                "\nIs Initialization Done: " +
                AdQualitySdkManager.INSTANCE.getInitializedFlag() +
                "\nAdapter Loaded? " +
                getInstance().hasAdapters(), request);

        if (AdQualitySdkManager.INSTANCE.isDebugEnabled()) {
            Logger.log("Version of Ad Network[" + adSdk.getDisplayName() + "] with Ad Format[" + adFormat + "] is not supported!");
        }
        return false;
    }
}
