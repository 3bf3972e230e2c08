package com.appharbr.sdk.engine;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.ConfigurationHolder;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

import java.util.List;

import p.haeg.adnetwork.AdQualitySdkManager;
import p.haeg.adnetwork.AdWrapper;
import p.haeg.adnetwork.AdWrapperFactory;
import p.haeg.adnetwork.AppSettings;
import p.haeg.adnetwork.MediationException;
import p.haeg.adnetwork.MediationParams;
import p.haeg.adnetwork.NativeAdTypeResolver;
import p.haeg.adnetwork.RewardedInterstitialFactory;

/** The SDK's public entry: the app starts it with its configuration and asks it about its ads. */
public final class AppHarbr {
    private static volatile Context context;

    private AppHarbr() {
    }

    /** Starts the SDK: it loads its configs from its service and tells the listener once it runs. */
    public static void initialize(Context appContext, AHSdkConfiguration configuration,
            OnAppHarbrInitializationCompleteListener listener) {
        context = appContext.getApplicationContext();
        ConfigurationHolder.set(configuration);
        AppSettings.INSTANCE.setAppKey(configuration.getApiKey());
        AdQualitySdkManager.INSTANCE.setConfiguration(configuration);
        AdQualitySdkManager.INSTANCE.initialize(System.currentTimeMillis(), listener);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return AdQualitySdkManager.INSTANCE.getInitializedFlag().get();
    }

    /**
     * Hands the SDK an ad to watch as it loads through its mediator: the publisher's ad object (a
     * banner view, or the SDK's holder of a fullscreen ad), the publisher's own load callback and
     * listener. Answers the load callback to give the mediator in place of the publisher's, or
     * null for a banner, whose view the SDK listens on.
     */
    @Nullable
    public static Object watchAd(@NonNull AdSdk mediator, @NonNull AdFormat adFormat, @NonNull Object ad,
            @Nullable Object loadCallback, @Nullable AHListener listener) throws MediationException {
        return watchAd(mediator, adFormat, ad, loadCallback, listener, null);
    }

    /**
     * watchAd, for an ad that the app's in-app bidders bid for: inAppBidding answers the bid objects they gave the
     * app (Prebid's, Amazon's, Nimbus's), which tell the SDK which bidder won the ad.
     */
    @Nullable
    public static Object watchAd(@NonNull AdSdk mediator, @NonNull AdFormat adFormat, @NonNull Object ad,
            @Nullable Object loadCallback, @Nullable AHListener listener, @Nullable InAppBidding inAppBidding)
            throws MediationException {
        MediationParams params = new MediationParams(mediator, adFormat, ad, listener, loadCallback, inAppBidding);
        AdWrapper wrapper = adFormat == AdFormat.REWARDED_INTERSTITIAL
                ? RewardedInterstitialFactory.Companion.createRewardedAd(params)
                : AdWrapperFactory.create(params);
        return wrapper != null ? wrapper.getAdObject() : null;
    }

    /**
     * Hands the SDK a native ad that the mediator loaded for the ad unit: the SDK checks its data at once, tells the
     * listener when it blocks it, and answers the verdict, which getAdResult answers too from then on.
     */
    @NonNull
    public static AdResult watchNativeAd(@NonNull AdSdk mediator, @NonNull Object nativeAd, @Nullable String adUnitId,
            @Nullable AHListener listener) throws MediationException {
        MediationParams params = new MediationParams(mediator, AdFormat.NATIVE, nativeAd, listener);
        params.setAdSlotId(adUnitId);
        AdWrapper wrapper = NativeAdTypeResolver.resolveNativeAdType(params);
        return wrapper != null ? wrapper.getAdResult() : new AdResult(AdStateResult.UNKNOWN);
    }

    /** The id under which the SDK keeps a watched ad, for releaseAd. */
    @NonNull
    public static String getAdHashId(@NonNull Object ad) {
        return AdQualitySdkManager.INSTANCE.getAdReferences().hashOf(ad);
    }

    /** Where the SDK's check of a watched ad stands; a string is taken as the ad's hash id. */
    @NonNull
    public static AdResult getAdResult(@Nullable Object ad, @NonNull AdFormat adFormat) {
        return AdQualitySdkManager.INSTANCE.getAdResult(ad, adFormat);
    }

    /** Stops watching the ad with this hash id. */
    public static void releaseAd(@Nullable String adHashId, @NonNull AdFormat adFormat) {
        AdQualitySdkManager.INSTANCE.releaseAd(adHashId, adFormat);
    }

    /** Stops watching the ad. */
    public static void removeAd(@Nullable Object ad, @NonNull AdFormat adFormat) {
        AdQualitySdkManager.INSTANCE.removeAd(ad, adFormat);
    }

    /** Stops watching the banners shown in these views. */
    public static void removeBannerViews(@NonNull List<ViewGroup> views) {
        AdQualitySdkManager.INSTANCE.removeBannerViews(views);
    }

    /** The direct-mediation manager, when a publisher's mediation integrates the SDK; else null. */
    public static AdQualityAdapterManager useAsDirectMediation() {
        return AdQualitySdkManager.INSTANCE.getIntegratedAdQualityManager();
    }
}
