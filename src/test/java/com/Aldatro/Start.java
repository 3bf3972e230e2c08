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

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.unity3d.services.ads.video.VideoPlayerView;
import java.util.function.Supplier;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import p.haeg.adnetwork.AdDataParams;
import p.haeg.adnetwork.AdEvent;
import p.haeg.adnetwork.AdQualitySdkManager;
import p.haeg.adnetwork.DataType;
import p.haeg.adnetwork.EnrichmentParams;
import p.haeg.adnetwork.EventBus;
import p.haeg.adnetwork.ExoPlayerVolumeAdapter;
import p.haeg.adnetwork.FeatureManager;
import p.haeg.adnetwork.PlayerParams;
import p.haeg.adnetwork.ReflectionId;
import p.haeg.adnetwork.UnityVideoVolumeTracker;
import p.haeg.adnetwork.VideoPlayerListener;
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
            // The publisher mutes ads that play sound, and closes AdMob interstitials left open past 3 s.
            AHSdkConfiguration configuration = new AHSdkConfiguration.Builder("demo-api-key").withDebug(true, false)
                    .withMuteAds(true).withTimeLimit(AdFormat.INTERSTITIAL, 3, AdSdk.ADMOB).build();
            AppHarbr.initialize(activity, configuration, () -> say("SDK init listener", "onSuccess"));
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
            Thread.sleep(500);
            for (String request : service.received) {
                say("SDK service received", request.startsWith("POST /api/report ")
                        ? "POST /api/report, ad unit and verdict: " + reportOf(request.substring("POST /api/report ".length())) : request);
            }
            muteTimeLimitAndAbnormalAds(activity, service, configuration);
        }
        // Again with the service stopped and the storage empty: the failure path.
        context.getSharedPreferences("ah_storage", Context.MODE_PRIVATE).edit().clear().commit();
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("demo-api-key").build(), () -> say("SDK init listener", "onSuccess"));
        awaitSdk(false);
        say("SDK initialized with the service down and nothing stored", AppHarbr.isInitialized());
    }

    /** Videos that start with sound are muted; an interstitial left open too long is closed; an ANR and abnormal ads reach the service. */
    private static void muteTimeLimitAndAbnormalAds(Activity activity, SdkService service, AHSdkConfiguration configuration) throws Exception {
        service.received.clear();
        AHAdmobRewardedInterstitialAd video = new AHAdmobRewardedInterstitialAd();
        Object videoCallback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL, video,
                new RewardedInterstitialAdLoadCallback() { }, Start::blocked);
        RewardedInterstitialAd.load(activity, "video-unit", new AdRequest.Builder().setCreative(GOOD_CREATIVE).setVideo(1f).build(),
                (RewardedInterstitialAdLoadCallback) videoCallback);
        settle(() -> AppHarbr.getAdResult(video, AdFormat.REWARDED_INTERSTITIAL).getAdStateResult() != AdStateResult.UNKNOWN);
        RewardedInterstitialAd videoAd = video.getRewardedInterstitialAd();
        say("AdMob rewarded interstitial with a video, its sound's volume as it starts", videoAd.getVideo().getVolume());
        videoAd.show(activity, Start::rewarded);
        ActivityController<AdActivity> videoScreen = Robolectric.buildActivity(AdActivity.class).setup();
        settle(() -> videoAd.getVideo().getVolume() == 0f);
        say("its volume once the SDK found the video player's audio track", videoAd.getVideo().getVolume());
        videoScreen.get().onBackPressed();
        videoScreen.pause().stop().destroy();
        AppHarbr.releaseAd(AppHarbr.getAdHashId(video), AdFormat.REWARDED_INTERSTITIAL);
        REWARDS.set(0);

        ExoPlayer exoPlayer = new ExoPlayer.Builder(activity).build();
        exoPlayer.setMediaSource(new SilenceMediaSource(30_000_000));
        exoPlayer.prepare();
        exoPlayer.play();
        muteVideo("A video ad playing in an ExoPlayer", new ExoPlayerVolumeAdapter(playerParams(AdSdk.ADMOB)), new VideoAd(exoPlayer),
                exoPlayer::getVolume);
        exoPlayer.release();
        Activity unityAdScreen = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerView unityVideo = new VideoPlayerView(unityAdScreen, 15_000);
        unityAdScreen.setContentView(unityVideo);
        muteVideo("A Unity Ads video", new UnityVideoVolumeTracker(playerParams(AdSdk.UNITY)), unityAdScreen, unityVideo::getVolume);
        Thread.sleep(500);
        printReceived(service, "/api/event");

        service.received.clear();
        AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, interstitial, new InterstitialAdLoadCallback() { },
                Start::blocked);
        InterstitialAd.load(activity, "interstitial-unit", new AdRequest.Builder().setCreative(GOOD_CREATIVE).build(),
                (InterstitialAdLoadCallback) callback);
        settle(() -> AppHarbr.getAdResult(interstitial, AdFormat.INTERSTITIAL).getAdStateResult() != AdStateResult.UNKNOWN);
        interstitial.getAdMobInterstitialAd().show(activity);
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class).setup();
        for (int i = 0; i < 3 && !screen.get().isFinishing(); i++) {
            settle(() -> screen.get().isFinishing());
        }
        say("AdMob interstitial left open past the publisher's 3 s limit, closed by the SDK", screen.get().isFinishing());
        screen.pause().stop().destroy();
        AppHarbr.releaseAd(AppHarbr.getAdHashId(interstitial), AdFormat.INTERSTITIAL);
        settle(() -> false);
        printReceived(service, "/api/report");

        service.received.clear();
        AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
        Object rewardedCallback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, rewarded, new RewardedAdLoadCallback() { },
                Start::blocked);
        RewardedAd.load(activity, "rewarded-unit", new AdRequest.Builder().setCreative(GOOD_CREATIVE).build(),
                (RewardedAdLoadCallback) rewardedCallback);
        settle(() -> AppHarbr.getAdResult(rewarded, AdFormat.REWARDED).getAdStateResult() != AdStateResult.UNKNOWN);
        rewarded.getAdMobRewardedAd().show(activity, Start::rewarded);
        ActivityController<AdActivity> rewardedScreen = Robolectric.buildActivity(AdActivity.class).setup();
        settle(() -> false);
        say("AdMob rewarded ad showing: the game's main thread now hangs for", "11 s");
        Thread.sleep(11_000);
        settle(() -> false);
        rewardedScreen.get().onBackPressed();
        rewardedScreen.pause().stop().destroy();
        AppHarbr.releaseAd(AppHarbr.getAdHashId(rewarded), AdFormat.REWARDED);
        REWARDS.set(0);
        Thread.sleep(500);
        printReceived(service, "/api/event");

        // The game's next session: the stored configs are out of date by then, and the SDK starts afresh.
        service.received.clear();
        for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
            AHStorage.getInstance().putLong(config + "_ts", 0);
        }
        AppHarbr.initialize(activity, configuration, () -> say("SDK init listener (next session)", "onSuccess"));
        for (int i = 0; i < 5 && service.received.stream().noneMatch(r -> r.contains("/api/abnormal")); i++) {
            settle(() -> false);
        }
        printReceived(service, "/api/abnormal");
    }

    /** What a network's handler does for a video ad: its player's owner shows, then its verdict comes (clean). */
    private static void muteVideo(String what, VideoPlayerListener muter, Object owner, Supplier<Float> volume) throws InterruptedException {
        say(what + ", its volume as it starts", volume.get());
        EventBus bus = new EventBus(CoroutineScopeKt.MainScope());
        FeatureManager features = new FeatureManager(new AdDataParams(bus, CoroutineScopeKt.MainScope(), AdSdk.ADMOB,
                java.util.Collections.emptyList(), AdFormat.REWARDED, AdSdk.ADMOB, "video-unit", muter));
        bus.post(AdEvent.ON_AD_PLAYER_DATA_READY, owner);
        bus.post(AdEvent.ON_PARAMS_READY, new EnrichmentParams("https://cdn.example/video.mp4"));
        settle(() -> volume.get() == 0f);
        say("its volume once the SDK found the player", volume.get());
        settle(() -> false);
        features.release();
    }

    private static PlayerParams playerParams(AdSdk adSdk) {
        return new PlayerParams(adSdk, AdFormat.REWARDED, DataType.UNKNOWN, CoroutineScopeKt.MainScope(), ReflectionId.UNCACHEABLE,
                Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    /** A network's video ad, holding its player. */
    private static final class VideoAd {
        private final Object player;

        VideoAd(Object player) {
            this.player = player;
        }
    }

    private static void printReceived(SdkService service, String path) {
        for (String request : service.received) {
            if (request.startsWith("POST " + path + " ")) {
                say("SDK service received", path.equals("/api/report")
                        ? "POST /api/report, ad unit and verdict: " + reportOfQuietly(request.substring(("POST " + path + " ").length())) : request);
            }
        }
    }

    private static String reportOfQuietly(String body) {
        try {
            return reportOf(body);
        } catch (org.json.JSONException e) {
            return body;
        }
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
