package com.Aldatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.storage.AHStorage;
import com.appharbr.unity.mediation.AHUnityMediators;
import com.facebook.appevents.AppEventsLogger;
import com.platinmods.Injection;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import p.haeg.adnetwork.AdQualitySdkManager;
import p.haeg.adnetwork.AdQualityTimeoutListener;
import p.haeg.adnetwork.BaseMediationAdapter;
import p.haeg.adnetwork.AdapterVersionManager;
import p.haeg.adnetwork.BaseSdkAdapter;
import sdkservice.SdkService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's launcher activity under Robolectric, then plays the part of the game's
 * Unity scripts, calling AldatroJava as they do and printing what each call gives back.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), "com.android.vending", "com.android.vending");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        say("launcher activity", activity.getClass().getName());
        say("mod-menu injector started with", Injection.startedWith);
        say("toast", ShadowToast.getTextOfLatestToast());
        say("content view", activity.findViewById(android.R.id.content) == null ? null
                : ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getName());
        say("getApplicationStartTimestamp", AldatroActivity.getApplicationStartTimestamp());

        try (EventReceiver receiver = new EventReceiver()) {
            AldatroJava.Init("demo-token", "game-42");
            say("getSessionId", AldatroJava.getSessionId());
            AldatroJava.SendEvent("app_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true}", "[60]");
            say("receiver got", receiver.next(5000));
            AldatroJava.SendEvent("level_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":1}", "[58,60]");
            AldatroJava.SendEvent("level_end", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":1}", "");
            say("receiver got (batched, within the send delay)", receiver.next(300));
            Thread.sleep(1100);
            AldatroJava.SendEvent("level_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":2}", null);
            say("receiver got (after the send delay)", receiver.next(5000));
        }
        say("IDFA", AldatroJava.IDFA);

        AldatroJava.ShowGoogleCMPPopup();
        say("Unity was sent", UnityPlayer.sentMessages);
        say("getInstallStore", AldatroJava.getInstallStore());
        AldatroJava.showRatePopup();
        say("review flows launched", com.google.android.play.core.review.ReviewManagerFactory.launchedFlows);
        AldatroJava.initializeFB();
        say("Facebook events flushed", AppEventsLogger.flushed);

        // The ad-quality SDK, started as the game's scripts start it, against its local service.
        try (SdkService service = new SdkService()) {
            System.setProperty("sdk.service.url", service.address());
            AHUnityMediators.setUnityVersion("2022.3.10f1");
            AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
            AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("demo-api-key").withDebug(true, false).build(),
                    () -> say("SDK init listener", "onSuccess"));
            awaitSdk(true);
            say("SDK initialized", AppHarbr.isInitialized());
            AHStorage storage = AHStorage.getInstance();
            say("SDK stored configs (block list, SDK, extras)", storage.getBoolean("ge_bl_exist", false) + ", "
                    + storage.getBoolean("ge_sdk_c_exist", false) + ", " + storage.getBoolean("ge_sdk_w_exist", false));
            for (java.util.Map.Entry<AdSdk, BaseSdkAdapter> entry : AdapterVersionManager.INSTANCE.getAdapterStates().entrySet()) {
                say("ad SDK present", entry.getKey() + " " + entry.getValue().getVersion() + " " + entry.getValue().getStatus());
            }
            Thread.sleep(500);
            for (String request : service.received) {
                say("SDK service received", request);
            }
            // The game hands its AdMob ads to the SDK, one with a creative on the block list and one without, per format.
            AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
            service.received.clear();
            watchEach("AdMob banner", AdFormat.BANNER, creative -> {
                AdView banner = new AdView(activity);
                banner.setAdUnitId("banner-unit");
                banner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        say("game's banner listener", "onAdLoaded");
                    }
                });
                AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, Start::blocked);
                banner.loadAd(new AdRequest.Builder().setCreative(creative).build());
                return banner;
            }, null);
            watchEach("AdMob interstitial", AdFormat.INTERSTITIAL, creative -> {
                AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, interstitial, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("interstitial"));
                    }
                }, Start::blocked);
                InterstitialAd.load(activity, "interstitial-unit", new AdRequest.Builder().setCreative(creative).build(), (InterstitialAdLoadCallback) callback);
                return interstitial;
            }, ad -> {
                ((AHAdMobInterstitialAd) ad).getAdMobInterstitialAd().show(activity);
                showAdActivity(AdActivity.class);
            });
            watchEach("AdMob rewarded ad", AdFormat.REWARDED, creative -> {
                AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, rewarded, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("rewarded"));
                    }
                }, Start::blocked);
                RewardedAd.load(activity, "rewarded-unit", new AdRequest.Builder().setCreative(creative).build(), (RewardedAdLoadCallback) callback);
                return rewarded;
            }, ad -> {
                ((AHAdMobRewardedAd) ad).getAdMobRewardedAd().show(activity, Start::rewarded);
                showAdActivity(AdActivity.class);
            });
            watchEach("AdMob rewarded interstitial", AdFormat.REWARDED_INTERSTITIAL, creative -> {
                AHAdmobRewardedInterstitialAd rewardedInterstitial = new AHAdmobRewardedInterstitialAd();
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL, rewardedInterstitial, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("rewarded interstitial"));
                    }
                }, Start::blocked);
                RewardedInterstitialAd.load(activity, "rewarded-interstitial-unit", new AdRequest.Builder().setCreative(creative).build(),
                        (RewardedInterstitialAdLoadCallback) callback);
                return rewardedInterstitial;
            }, ad -> {
                ((AHAdmobRewardedInterstitialAd) ad).getRewardedInterstitialAd().show(activity, Start::rewarded);
                showAdActivity(AdActivity.class);
            });
            // Direct mediation platforms ask the SDK to verify each AdMob ad they loaded before they show it.
            AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
            GameShow showInterstitial = ad -> {
                ((InterstitialAd) ad).show(activity);
                showAdActivity(AdActivity.class);
            };
            GameShow showRewarded = ad -> {
                ((RewardedAd) (ad instanceof PlatformAd ? ((PlatformAd) ad).networkAd : ad)).show(activity, Start::rewarded);
                showAdActivity(AdActivity.class);
            };
            verifyEach("AdMost banner", AdSdk.ADMOST, AdFormat.BANNER, creative -> loadBanner(activity, creative), null);
            verifyEach("AdMost rewarded ad", AdSdk.ADMOST, AdFormat.REWARDED,
                    creative -> new PlatformAd(loadFullscreen(activity, AdFormat.REWARDED, creative)), showRewarded);
            verifyEach("XMediator banner", AdSdk.XMEDIATOR, AdFormat.BANNER, creative -> loadBanner(activity, creative), null);
            verifyEach("XMediator interstitial", AdSdk.XMEDIATOR, AdFormat.INTERSTITIAL,
                    creative -> loadFullscreen(activity, AdFormat.INTERSTITIAL, creative), showInterstitial);
            verifyEach("Gravite banner", AdSdk.GRAVITE, AdFormat.BANNER, creative -> loadBanner(activity, creative), null);
            verifyEach("Meson rewarded ad", AdSdk.MESON, AdFormat.REWARDED,
                    creative -> new PlatformAd(loadFullscreen(activity, AdFormat.REWARDED, creative)), showRewarded);
            verifyEach("Appodeal rewarded ad", AdSdk.APPODEAL, AdFormat.REWARDED,
                    creative -> loadFullscreen(activity, AdFormat.REWARDED, creative), showRewarded);
            verifyEach("Automattic interstitial", AdSdk.AUTOMATTIC, AdFormat.INTERSTITIAL,
                    creative -> loadFullscreen(activity, AdFormat.INTERSTITIAL, creative), showInterstitial);
            verifyEach("Custom mediation interstitial", AdSdk.CUSTOM, AdFormat.INTERSTITIAL,
                    creative -> loadFullscreen(activity, AdFormat.INTERSTITIAL, creative), showInterstitial);
            verifyEach("Custom mediation rewarded ad", AdSdk.CUSTOM, AdFormat.REWARDED,
                    creative -> loadFullscreen(activity, AdFormat.REWARDED, creative), showRewarded);
            // Once, a banner whose page is still loading and never answers the SDK's script: no verdict within 300 ms.
            BaseMediationAdapter verifier = AppHarbr.useAsDirectMediation().createAdapter(AdSdk.XMEDIATOR, AdFormat.BANNER, Start::blocked);
            AdQualityTimeoutListener inTime = new AdQualityTimeoutListener(platformListener("XMediator platform's listener"), 300L);
            AdView loading = new AdView(activity);
            loading.addView(new android.webkit.WebView(activity));
            say("XMediator banner still loading, verifyAd", verifier.verifyAd(loading, "ad-id", AdSdk.ADMOB, "network-unit",
                    "AdMob", "placement", null, UNIT, inTime));
            settle(() -> inTime.lastEventTime == null);
            AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
            Thread.sleep(500);
            for (String request : service.received) {
                say("SDK service received", request.startsWith("POST /api/report ")
                        ? "POST /api/report, ad unit and verdict: " + reportOf(request.substring("POST /api/report ".length())) : request);
            }
        }
        // Again with the service stopped and the storage empty: the failure path.
        context.getSharedPreferences("ah_storage", Context.MODE_PRIVATE).edit().clear().commit();
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("demo-api-key").build(), () -> say("SDK init listener", "onSuccess"));
        awaitSdk(false);
        say("SDK initialized with the service down and nothing stored", AppHarbr.isInitialized());
    }

    private static final String BAD_CREATIVE = "<html><body><a href=\"https://malware-casino.example/win\">Win big</a></body></html>";
    private static final String GOOD_CREATIVE = "<html><body><a href=\"https://shop.example/shoes\">Shoes</a></body></html>";

    private static final java.util.concurrent.atomic.AtomicInteger REWARDS = new java.util.concurrent.atomic.AtomicInteger();

    private static void rewarded(com.google.android.gms.ads.rewarded.RewardItem reward) {
        REWARDS.incrementAndGet();
        say("game's reward listener", "onUserEarnedReward " + reward.getAmount() + " " + reward.getType());
    }

    private static void blocked(Object ad, String unitId, AdFormat adFormat, AdBlockReason[] reasons) {
        say("game's AHListener", "onAdBlocked " + adFormat + " " + unitId + " " + java.util.Arrays.toString(reasons));
    }

    private static FullScreenContentCallback gameCallback(String format) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                say("game's " + format + " callback", "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                say("game's " + format + " callback", "onAdDismissedFullScreenContent");
            }
        };
    }

    /** How the game loads one ad with the given creative: it returns the ad object that it handed to the SDK. */
    private interface GameAd {
        Object load(String creative) throws Exception;
    }

    /** How the game shows a loaded fullscreen ad. */
    private interface GameShow {
        void show(Object ad) throws Exception;
    }

    /**
     * One network's ad of one format, once with a creative on the block list and once with one that is not: the game
     * loads it, the SDK judges it, the game shows it (fullscreen formats) and lets it go; prints what each step gave.
     */
    private static void watchEach(String what, AdFormat format, GameAd gameAd, GameShow gameShow) throws Exception {
        for (String creative : new String[]{BAD_CREATIVE, GOOD_CREATIVE}) {
            say(what + " with creative", creative);
            Object ad = gameAd.load(creative);
            settle(() -> AppHarbr.getAdResult(ad, format).getAdStateResult() != AdStateResult.UNKNOWN);
            say("getAdResult", AppHarbr.getAdResult(ad, format));
            if (gameShow != null) {
                gameShow.show(ad);
            }
            if (format == AdFormat.REWARDED || format == AdFormat.REWARDED_INTERSTITIAL) {
                say("rewards the game got for this ad", REWARDS.getAndSet(0));
            }
            if (format == AdFormat.BANNER) {
                AppHarbr.removeAd(ad, format);
            } else {
                AppHarbr.releaseAd(AppHarbr.getAdHashId(ad), format);
            }
            say("getAdResult after it was let go", AppHarbr.getAdResult(ad, format));
        }
    }

    /** The network's ad unit, among the custom parameters that a platform hands over. */
    private static final java.util.Map<String, Object> UNIT = java.util.Collections.singletonMap("ad_unit_id", "network-unit");

    /** A mediation platform's own ad object, holding the network's ad that it mediated. */
    private static final class PlatformAd {
        final Object networkAd;

        PlatformAd(Object networkAd) {
            this.networkAd = networkAd;
        }
    }

    private static AdView loadBanner(Activity activity, String creative) {
        AdView banner = new AdView(activity);
        banner.setAdUnitId("network-banner-unit");
        banner.loadAd(new AdRequest.Builder().setCreative(creative).build());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return banner;
    }

    /** An AdMob interstitial or rewarded ad, loaded as a platform's network adapter loads it. */
    private static Object loadFullscreen(Activity activity, AdFormat format, String creative) {
        java.util.concurrent.atomic.AtomicReference<Object> loaded = new java.util.concurrent.atomic.AtomicReference<>();
        AdRequest request = new AdRequest.Builder().setCreative(creative).build();
        if (format == AdFormat.INTERSTITIAL) {
            InterstitialAd.load(activity, "network-interstitial-unit", request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    loaded.set(ad);
                }
            });
        } else {
            RewardedAd.load(activity, "network-rewarded-unit", request, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    loaded.set(ad);
                }
            });
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return loaded.get();
    }

    /** The platform's listener of the SDK's verdicts: it prints each one. */
    private static AdQualityListener platformListener(String who) {
        return new AdQualityListener() {
            @Override
            public void onAdIncident(Object ad, AdFormat adFormat, String adId, int toolId, String origin, String detectorId,
                    AdBlockReason[] reasons, AdBlockReason[] advancedReasons, long adTs) {
                say(who, "onAdIncident " + adFormat + " " + origin + " " + java.util.Arrays.toString(reasons));
            }

            @Override
            public void onAdIncidentOnDisplay(Object ad, AdFormat adFormat, String adId, int toolId, String origin,
                    String detectorId, AdBlockReason[] reasons, AdBlockReason[] advancedReasons, long adTs) {
                say(who, "onAdIncidentOnDisplay " + adFormat + " " + origin + " " + java.util.Arrays.toString(reasons));
            }

            @Override
            public void onAdNotVerified(Object ad, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int toolId,
                    String origin, long eventTs) {
                say(who, "onAdNotVerified " + adFormat + " " + origin + " " + reason);
            }

            @Override
            public void onAdVerified(Object ad, AdFormat adFormat, int toolId, String origin, long eventTs) {
                say(who, "onAdVerified " + adFormat + " " + origin);
            }
        };
    }

    /**
     * A direct mediation platform's verifier of one format, asked about the AdMob ad that the platform loaded with a
     * blocked and with a clean creative (through watchEach): the status verifyAd answers, then what the platform's
     * listener heard. The platform tells the verifier when it shows a fullscreen ad.
     */
    private static void verifyEach(String what, AdSdk platform, AdFormat format, GameAd networkAd, GameShow show) throws Exception {
        BaseMediationAdapter verifier = AppHarbr.useAsDirectMediation().createAdapter(platform, format, Start::blocked);
        watchEach(what, format, creative -> {
            Object ad = networkAd.load(creative);
            AdQualityTimeoutListener listener = new AdQualityTimeoutListener(platformListener(what + " platform's listener"), null);
            say(what + " verifyAd", verifier.verifyAd(ad, "ad-id", AdSdk.ADMOB, "network-unit", "AdMob", "placement", null, UNIT, listener));
            settle(() -> listener.lastEventTime == null);
            return ad;
        }, show == null ? null : ad -> {
            verifier.verifyAd(ad, "ad-id", AdSdk.ADMOB, "network-unit", "AdMob", "placement", null, UNIT,
                    platformListener(what + " platform's display listener"));
            show.show(ad);
        });
    }

    /** The shown ad's activity comes to the front, stays a moment, and is closed by the user unless the SDK closed it. */
    private static <A extends Activity> void showAdActivity(Class<A> adActivity) throws InterruptedException {
        ActivityController<A> screen = Robolectric.buildActivity(adActivity).setup();
        settle(() -> screen.get().isFinishing());
        say("ad activity closed by the SDK", screen.get().isFinishing());
        if (!screen.get().isFinishing()) {
            screen.get().onBackPressed();
        }
        screen.pause().stop().destroy();
        settle(() -> false);
    }

    private static String reportOf(String body) throws org.json.JSONException {
        org.json.JSONObject meta = new org.json.JSONObject(body).getJSONObject("meta");
        return meta.optString("adup") + " " + meta.optString("data");
    }

    /** Runs the main looper until the condition holds, for two seconds at most. */
    private static void settle(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the SDK's initialized flag is as expected, for ten seconds at most. */
    private static void awaitSdk(boolean initialized) throws InterruptedException {
        for (int i = 0; i < 200 && AppHarbr.isInitialized() != initialized; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void say(String what, Object value) {
        Log.i("Start", what + ": " + value);
    }
}
