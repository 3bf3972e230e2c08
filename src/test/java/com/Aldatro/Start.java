/*
 * Drives the app under Robolectric from its launcher activity through one long scripted session,
 * logging every result through say, so the test output is the record of what happened. After
 * launching the activity it calls AldatroJava as the game's scripts do, with EventReceiver
 * standing in for the events host, then starts the ad-quality SDK against a local SdkService and
 * feeds it ads of many networks and formats. Most ads go through watchEach, which loads each ad
 * once with BAD_CREATIVE and once with GOOD_CREATIVE, waits through settle for a verdict, shows
 * fullscreen ads and releases them; watchUnderAdMob and verifyEach build on it. The phases depend
 * on order: the mediation-integrated flag is switched between them, the service's received list is
 * cleared before each printed phase, and the final step initializes again with the service closed
 * and the storage emptied.
 */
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
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.appharbr.sdk.storage.db.entities.DataConvertorLevelPlayMissedAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.explorestack.iab.mraid.MraidActivity;
import com.google.ads.mediation.bidmachine.BidMachineMediationAdapter;
import com.google.ads.mediation.bigo.BigoMediationAdapter;
import com.google.ads.mediation.moloco.MolocoMediationAdapter;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.ads.mediation.mintegral.MintegralMediationAdapter;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.ads.mediation.vungle.VungleMediationAdapter;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.vungle.ads.internal.ui.VungleActivity;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.ads.mediation.mytarget.MyTargetMediationAdapter;
import com.google.ads.mediation.yandex.YandexMediationAdapter;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;
import com.facebook.ads.AudienceNetworkActivity;
import com.my.target.common.MyTargetActivity;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.storage.AHStorage;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appharbr.unity.mediation.AHUnityMediators;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.mediation.inmobi.InMobiMediationAdapter;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;
import com.chartboost.sdk.view.CBImpressionActivity;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.google.ads.mediation.chartboost.ChartboostMediationAdapter;
import com.google.ads.mediation.fyber.FyberMediationAdapter;
import org.prebid.mobile.PrebidNativeAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.NetworkInstance;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ironsource.sdk.controller.ControllerActivity;
import com.platinmods.Injection;
import com.unity3d.player.UnityPlayer;

import com.adsbynimbus.request.NimbusResponse;
import com.amazon.device.ads.DTBAdResponse;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;

import org.prebid.mobile.api.rendering.BannerView;
import org.prebid.mobile.eventhandlers.GamBannerEventHandler;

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
import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import p.haeg.adnetwork.AdQualityTimeoutListener;
import p.haeg.adnetwork.BaseMediationAdapter;
import p.haeg.adnetwork.AdapterVersionManager;
import p.haeg.adnetwork.BaseSdkAdapter;
import p.haeg.adnetwork.PrebidInAppBidding;
import p.haeg.adnetwork.LevelPlayMissedAd;
import p.haeg.adnetwork.StorageQuery;
import sdkservice.SdkService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's launcher activity under Robolectric, then plays the part of the game's
 * Unity scripts, calling AldatroJava as they do and printing what each call gives back.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Each phase relies on the ones before it: the activity built here is the Context for every
     * later SDK call, and the order of the blocks below decides which system properties, flags and
     * stored values are in force when each block runs.
     */
    @Test
    public void start() throws Exception {
        // Sending Robolectric's log to standard output makes every say line, logged at info level
        // under the tag Start, appear in the test output.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // Records the Play Store package as both installer and initiating installer of this app
        // before the activity starts, so a later install-source lookup through the package manager
        // returns it.
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), "com.android.vending", "com.android.vending");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent rather than being named here;
        // a package without a launcher activity would leave launch null and end the test at this
        // line.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and becoming
        // visible, so whatever the activity starts during launch has already run before the first
        // say.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        say("launcher activity", activity.getClass().getName());
        // Injection.startedWith is read only after setup, so it shows the value left by the
        // launch.
        say("mod-menu injector started with", Injection.startedWith);
        say("toast", ShadowToast.getTextOfLatestToast());
        // The content view is looked up through android.R.id.content, and the class name of its
        // first child shows which view the activity installed.
        say("content view", activity.findViewById(android.R.id.content) == null ? null
                : ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getName());
        say("getApplicationStartTimestamp", AldatroActivity.getApplicationStartTimestamp());

        // The receiver is created before Init so that the proxy and trust-store properties it sets
        // are already in place when AldatroJava first connects; leaving the try block clears the
        // proxy properties again before the ad phase.
        try (EventReceiver receiver = new EventReceiver()) {
            AldatroJava.Init("demo-token", "game-42");
            say("getSessionId", AldatroJava.getSessionId());
            // The third argument is a bracketed list here; the later calls pass an empty string
            // and null in that place, so those two inputs are run as well.
            AldatroJava.SendEvent("app_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true}", "[60]");
            // Allows up to 5 s for the first real request; next returns null if only CONNECTs, or
            // nothing, arrive in that time.
            say("receiver got", receiver.next(5000));
            AldatroJava.SendEvent("level_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":1}", "[58,60]");
            AldatroJava.SendEvent("level_end", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":1}", "");
            // Only a 300 ms window right after two quick sends, so this line shows whether those
            // two events went out at once or were held back.
            say("receiver got (batched, within the send delay)", receiver.next(300));
            // The 1.1 s pause separates the next send from the two before it; the following next
            // call then allows up to 5 s for what arrives.
            Thread.sleep(1100);
            AldatroJava.SendEvent("level_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":2}", null);
            say("receiver got (after the send delay)", receiver.next(5000));
        }
        say("IDFA", AldatroJava.IDFA);

        // Each of these calls is followed by a read of a static record kept by the library class
        // involved, so the output shows what the call did.
        AldatroJava.ShowGoogleCMPPopup();
        say("Unity was sent", UnityPlayer.sentMessages);
        say("getInstallStore", AldatroJava.getInstallStore());
        AldatroJava.showRatePopup();
        say("review flows launched", com.google.android.play.core.review.ReviewManagerFactory.launchedFlows);
        AldatroJava.initializeFB();
        say("Facebook events flushed", AppEventsLogger.flushed);

        // The ad-quality SDK, started as the game's scripts start it, against its local service.
        try (SdkService service = new SdkService()) {
            // The service's address goes in as a system property before initialize, and the
            // try-with-resources around the whole ad phase keeps the service running until the
            // last report is printed.
            System.setProperty("sdk.service.url", service.address());
            AHUnityMediators.setUnityVersion("2022.3.10f1");
            // The mediation-integrated flag is on for initialization, off from the first watchEach
            // on, on again for the direct-mediation verifiers and off after them; each block below
            // runs under the setting in force at that point.
            AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
            // The publisher mutes ads that play sound, and closes AdMob interstitials left open past 3 s.
            AHSdkConfiguration configuration = new AHSdkConfiguration.Builder("demo-api-key").withDebug(true, false)
                    .withMuteAds(true).withTimeLimit(AdFormat.INTERSTITIAL, 3, AdSdk.ADMOB).build();
            AppHarbr.initialize(activity, configuration, () -> say("SDK init listener", "onSuccess"));
            // initialize returns before the SDK is ready; awaitSdk idles the main looper every 50
            // ms for up to 10 s until isInitialized reads true.
            awaitSdk(true);
            say("SDK initialized", AppHarbr.isInitialized());
            AHStorage storage = AHStorage.getInstance();
            // The three flags use the key prefixes ge_bl, ge_sdk_c and ge_sdk_w; the same three
            // prefixes get their _ts values zeroed before the next-session run in
            // muteTimeLimitAndAbnormalAds.
            say("SDK stored configs (block list, SDK, extras)", storage.getBoolean("ge_bl_exist", false) + ", "
                    + storage.getBoolean("ge_sdk_c_exist", false) + ", " + storage.getBoolean("ge_sdk_w_exist", false));
            // Prints one line for each AdSdk the version manager holds, with that adapter's
            // version and status.
            for (java.util.Map.Entry<AdSdk, BaseSdkAdapter> entry : AdapterVersionManager.INSTANCE.getAdapterStates().entrySet()) {
                say("ad SDK present", entry.getKey() + " " + entry.getValue().getVersion() + " " + entry.getValue().getStatus());
            }
            // A 500 ms pause gives the service time to record the requests made during start-up
            // before its list is printed.
            Thread.sleep(500);
            for (String request : service.received) {
                say("SDK service received", request);
            }
            // The game hands its AdMob ads to the SDK, one with a creative on the block list and one without, per format.
            AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
            // Clearing the recorded requests here means the report list printed after the
            // verifiers holds only requests made by the ad blocks below.
            service.received.clear();
            // Banners get a null GameShow, so watchEach loads, judges and removes them without a
            // show step; the game's AdListener stays set on the view itself.
            watchEach("AdMob banner", AdFormat.BANNER, creative -> {
                AdView banner = new AdView(activity);
                banner.setAdUnitId("banner-unit");
                banner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        say("game's banner listener", "onAdLoaded");
                    }
                });
                // watchAd is called before loadAd, so the view is handed to the SDK before its
                // load begins; for a banner no callback is passed and the return value is unused.
                AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, Start::blocked);
                banner.loadAd(new AdRequest.Builder().setCreative(creative).build());
                return banner;
            }, null);
            watchEach("AdMob interstitial", AdFormat.INTERSTITIAL, creative -> {
                AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
                // For fullscreen formats the object watchAd returns, not the game's callback, is
                // what InterstitialAd.load receives; the cast on the load line requires watchAd to
                // return an InterstitialAdLoadCallback for this format.
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, interstitial, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        say("game's load callback", "onAdLoaded");
                        // The content callback is set inside the game's onAdLoaded, so it is
                        // attached only when that callback is reached.
                        ad.setFullScreenContentCallback(gameCallback("interstitial"));
                    }
                }, Start::blocked);
                InterstitialAd.load(activity, "interstitial-unit", new AdRequest.Builder().setCreative(creative).build(), (InterstitialAdLoadCallback) callback);
                // The AHAdMobInterstitialAd wrapper, not the loaded InterstitialAd, is the ad
                // object watchEach asks getAdResult about and that the show step reaches through
                // getAdMobInterstitialAd.
                return interstitial;
            }, ad -> {
                ((AHAdMobInterstitialAd) ad).getAdMobInterstitialAd().show(activity);
                // The ad's screen is AdActivity, built and closed by showAdActivity after show was
                // called.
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
                // The rewarded load mirrors the interstitial one; the show step passes
                // Start::rewarded, which adds to REWARDS that watchEach reads and resets.
                RewardedAd.load(activity, "rewarded-unit", new AdRequest.Builder().setCreative(creative).build(), (RewardedAdLoadCallback) callback);
                return rewarded;
            }, ad -> {
                ((AHAdMobRewardedAd) ad).getAdMobRewardedAd().show(activity, Start::rewarded);
                showAdActivity(AdActivity.class);
            });
            watchEach("AdMob rewarded interstitial", AdFormat.REWARDED_INTERSTITIAL, creative -> {
                // AdMob's rewarded interstitial uses AHAdmobRewardedInterstitialAd while the GAM
                // case uses AHGAMRewardedInterstitialAd; the cast in each show step must match the
                // wrapper created here.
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
            // The same four formats loaded through Google Ad Manager: an AdManagerAdView, the others from AdManagerAdRequests.
            watchEach("GAM banner", AdFormat.BANNER, creative -> {
                // GAM banners are AdManagerAdViews loaded with an AdManagerAdRequest; the other
                // GAM cases reuse the AdMob wrapper classes for interstitial and rewarded ads but
                // pass AdSdk.GAM to watchAd.
                AdManagerAdView banner = new AdManagerAdView(activity);
                banner.setAdUnitId("gam-banner-unit");
                AppHarbr.watchAd(AdSdk.GAM, AdFormat.BANNER, banner, null, Start::blocked);
                banner.loadAd(new AdManagerAdRequest.Builder().setCreative(creative).build());
                return banner;
            }, null);
            watchEach("GAM interstitial", AdFormat.INTERSTITIAL, creative -> {
                AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
                Object callback = AppHarbr.watchAd(AdSdk.GAM, AdFormat.INTERSTITIAL, interstitial, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("GAM interstitial"));
                    }
                }, Start::blocked);
                InterstitialAd.load(activity, "gam-interstitial-unit", new AdManagerAdRequest.Builder().setCreative(creative).build(),
                        (InterstitialAdLoadCallback) callback);
                return interstitial;
            }, ad -> {
                ((AHAdMobInterstitialAd) ad).getAdMobInterstitialAd().show(activity);
                showAdActivity(AdActivity.class);
            });
            watchEach("GAM rewarded ad", AdFormat.REWARDED, creative -> {
                AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
                Object callback = AppHarbr.watchAd(AdSdk.GAM, AdFormat.REWARDED, rewarded, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("GAM rewarded"));
                    }
                }, Start::blocked);
                RewardedAd.load(activity, "gam-rewarded-unit", new AdManagerAdRequest.Builder().setCreative(creative).build(),
                        (RewardedAdLoadCallback) callback);
                return rewarded;
            }, ad -> {
                ((AHAdMobRewardedAd) ad).getAdMobRewardedAd().show(activity, Start::rewarded);
                showAdActivity(AdActivity.class);
            });
            watchEach("GAM rewarded interstitial", AdFormat.REWARDED_INTERSTITIAL, creative -> {
                AHGAMRewardedInterstitialAd rewardedInterstitial = new AHGAMRewardedInterstitialAd();
                Object callback = AppHarbr.watchAd(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL, rewardedInterstitial, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("GAM rewarded interstitial"));
                    }
                }, Start::blocked);
                RewardedInterstitialAd.load(activity, "gam-rewarded-interstitial-unit", new AdManagerAdRequest.Builder().setCreative(creative).build(),
                        (RewardedInterstitialAdLoadCallback) callback);
                return rewardedInterstitial;
            }, ad -> {
                ((AHGAMRewardedInterstitialAd) ad).getRewardedInterstitialAd().show(activity, Start::rewarded);
                showAdActivity(AdActivity.class);
            });
            // LevelPlay: the game hands its interstitials and rewarded ads to the SDK, IronSource's own network serving them.
            IronSource.init(activity, "demo-app-key");
            // The SDK's database as earlier sessions left it: 36 LevelPlay interstitials counted, none missed.
            AHStorage.getInstance().write(new StorageQuery("levelplay_table", new String[]{"ad_format"}, new String[]{"2"},
                    new DataConvertorLevelPlayMissedAd().toContentValues(new LevelPlayMissedAd(36))));
            // The row written just above selects ad_format "2" in levelplay_table, the same
            // selection levelPlayStats reads, so the stats printed later start from
            // LevelPlayMissedAd(36) rather than from an empty table.
            watchEach("LevelPlay interstitial", AdFormat.INTERSTITIAL, creative -> {
                // Per the labels printed at the auction cases, a NetworkInstance takes the
                // network, BID or RATE, the price, the milliseconds until ready and the creative
                // it serves; a single instance means no competing network.
                IronSource.setNetworkInstances(IronSource.AD_UNIT.INTERSTITIAL, new NetworkInstance("ironsource", "BID", 0.5, 100, creative));
                // loadLevelPlayInterstitial returns its IronsourceInterstitialAd once onAdReady
                // was heard or after up to 8 s of settling.
                return loadLevelPlayInterstitial();
            }, Start::showLevelPlayInterstitial);
            watchEach("LevelPlay rewarded ad", AdFormat.REWARDED, creative -> {
                IronSource.setNetworkInstances(IronSource.AD_UNIT.REWARDED_VIDEO, new NetworkInstance("ironsource", "BID", 0.5, 100, creative));
                // The placement name given to the wrapper is the one showRewardedVideo uses in the
                // show step.
                IronsourceRewardedAd rewarded = new IronsourceRewardedAd("levelplay-rewarded");
                // LevelPlay receives the listener that watchAd returns for
                // levelPlayRewardedListener(), cast to the manual rewarded listener type.
                IronSource.setLevelPlayRewardedVideoManualListener((LevelPlayRewardedVideoManualListener) AppHarbr.watchAd(
                        AdSdk.IRONSOURCE, AdFormat.REWARDED, rewarded, levelPlayRewardedListener(), Start::blocked));
                IronSource.loadRewardedVideo();
                return rewarded;
            }, ad -> {
                IronSource.showRewardedVideo("levelplay-rewarded");
                showAdActivity(ControllerActivity.class);
                // The result is printed once more after showing and before watchEach releases the
                // ad.
                say("getAdResult after it was shown", AppHarbr.getAdResult(ad, AdFormat.REWARDED));
            });
            // IronSource's ad is ready first, and a unityads bid that loads a moment later wins the auction.
            say("LevelPlay interstitial auction", "ironsource at a rate of 0.3 ready in 100 ms, unityads bidding 0.8 ready in 400 ms");
            // Two instances, both serving GOOD_CREATIVE, so this case is about which network's ad
            // is shown: ironsource at rate 0.3 ready after 100 ms and unityads bidding 0.8 ready
            // after 400 ms.
            IronSource.setNetworkInstances(IronSource.AD_UNIT.INTERSTITIAL, new NetworkInstance("ironsource", "RATE", 0.3, 100, GOOD_CREATIVE),
                    new NetworkInstance("unityads", "BID", 0.8, 400, GOOD_CREATIVE));
            // Not run through watchEach: the interstitial is loaded and shown, then the stored
            // stats are read, and the ad is never released.
            showLevelPlayInterstitial(loadLevelPlayInterstitial());
            say("SDK's LevelPlay stats stored", levelPlayStats());
            // The unityads bid loads after the SDK stopped looking for the winner: the ad shown is one the SDK missed.
            say("LevelPlay interstitial auction", "ironsource at a rate of 0.3 ready in 100 ms, unityads bidding 0.8 ready in 4000 ms");
            // The same pair, but unityads is ready only after 4000 ms, ten times later than in the
            // first auction.
            IronSource.setNetworkInstances(IronSource.AD_UNIT.INTERSTITIAL, new NetworkInstance("ironsource", "RATE", 0.3, 100, GOOD_CREATIVE),
                    new NetworkInstance("unityads", "BID", 0.8, 4000, GOOD_CREATIVE));
            // loadedAt is taken before the load, which itself may spend up to 8 s waiting for
            // onAdReady.
            long loadedAt = System.currentTimeMillis();
            Object missed = loadLevelPlayInterstitial();
            // Sleeps until 4500 ms after loadedAt, 500 ms past the unityads readiness. A load that
            // returned after 1200 ms leaves a 3300 ms sleep; if the load took longer than 4500 ms,
            // Math.max keeps the argument at zero, since Thread.sleep rejects negative values.
            Thread.sleep(Math.max(0, loadedAt + 4500 - System.currentTimeMillis()));
            showLevelPlayInterstitial(missed);
            say("SDK's LevelPlay stats stored", levelPlayStats());
            // AppLovin MAX: a banner, an interstitial (an MRAID creative) and a rewarded ad, served by AppLovin's network.
            watchEach("MAX banner", AdFormat.BANNER, creative -> {
                // The MAX banner takes its unit id and the activity; the game's listener is set on
                // it directly and watchAd's return for a banner is unused.
                MaxAdView banner = new MaxAdView("max-banner-unit", activity);
                banner.setListener(maxListener("banner"));
                AppHarbr.watchAd(AdSdk.MAX, AdFormat.BANNER, banner, null, Start::blocked);
                banner.setCreative(creative);
                banner.loadAd();
                return banner;
            }, null);
            watchEach("MAX interstitial", AdFormat.INTERSTITIAL, creative -> {
                MaxInterstitialAd interstitial = new MaxInterstitialAd("max-interstitial-unit", activity);
                // For MAX fullscreen ads the listener set on the ad is the one watchAd returns for
                // the game's listener, cast to MaxAdListener.
                interstitial.setListener((MaxAdListener) AppHarbr.watchAd(AdSdk.MAX, AdFormat.INTERSTITIAL, interstitial,
                        maxListener("interstitial"), Start::blocked));
                // Inserting an mraid.js script tag right after <body> makes both creatives MRAID
                // pages; replace changes every <body>, and each creative constant has exactly one.
                interstitial.setCreative(creative.replace("<body>", "<body><script src=\"mraid.js\"></script>"));
                interstitial.loadAd();
                return interstitial;
            }, ad -> {
                ((MaxInterstitialAd) ad).showAd();
                showAdActivity(AppLovinFullscreenActivity.class);
            });
            watchEach("MAX rewarded ad", AdFormat.REWARDED, creative -> {
                // The MAX rewarded ad is obtained through getInstance rather than constructed.
                MaxRewardedAd rewarded = MaxRewardedAd.getInstance("max-rewarded-unit", activity);
                rewarded.setListener((MaxRewardedAdListener) AppHarbr.watchAd(AdSdk.MAX, AdFormat.REWARDED, rewarded,
                        maxListener("rewarded"), Start::blocked));
                rewarded.setCreative(creative);
                rewarded.loadAd();
                return rewarded;
            }, ad -> {
                ((MaxRewardedAd) ad).showAd();
                showAdActivity(AppLovinFullscreenActivity.class);
            });
            // AppLovin's ads served under AdMob's mediation: the AdMob ad shows in AppLovin's screen.
            watchEach("AppLovin interstitial under AdMob", AdFormat.INTERSTITIAL, creative -> {
                AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, interstitial, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The game's onAdLoaded prints the mediation adapter class name from the
                        // response info, which shows the AppLovin adapter set on the request
                        // served it.
                        say("game's load callback", "onAdLoaded, served by " + ad.getResponseInfo().getMediationAdapterClassName());
                        ad.setFullScreenContentCallback(gameCallback("interstitial"));
                    }
                }, Start::blocked);
                InterstitialAd.load(activity, "applovin-interstitial-unit", new AdRequest.Builder().setCreative(creative)
                        .setMediationAdapter(new com.google.ads.mediation.applovin.AppLovinMediationAdapter("applovin-zone-1")).build(),
                        (InterstitialAdLoadCallback) callback);
                return interstitial;
            }, ad -> {
                ((AHAdMobInterstitialAd) ad).getAdMobInterstitialAd().show(activity);
                // The shown screen here is AppLovin's fullscreen activity rather than AdActivity,
                // matching the adapter that served the ad.
                showAdActivity(AppLovinFullscreenActivity.class);
            });
            watchEach("AppLovin rewarded ad under AdMob", AdFormat.REWARDED, creative -> {
                AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, rewarded, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        say("game's load callback", "onAdLoaded, served by " + ad.getResponseInfo().getMediationAdapterClassName());
                        ad.setFullScreenContentCallback(gameCallback("rewarded"));
                    }
                }, Start::blocked);
                // Only this rewarded case injects mraid.js into the creative before building the
                // request; the AppLovin interstitial above passes the creative unchanged.
                RewardedAd.load(activity, "applovin-rewarded-unit", new AdRequest.Builder()
                        .setCreative(creative.replace("<body>", "<body><script src=\"mraid.js\"></script>"))
                        .setMediationAdapter(new com.google.ads.mediation.applovin.AppLovinMediationAdapter("applovin-zone-2")).build(),
                        (RewardedAdLoadCallback) callback);
                return rewarded;
            }, ad -> {
                ((AHAdMobRewardedAd) ad).getAdMobRewardedAd().show(activity, Start::rewarded);
                showAdActivity(AppLovinFullscreenActivity.class);
            });
            // InMobi's own wrappers: its banner, and the interstitial the game shows as a rewarded ad in InMobi's screen.
            watchEach("InMobi banner", AdFormat.BANNER, creative -> {
                // The long number is the InMobi placement id; 1700000001, 1700000002 and
                // 1700000003 go to the banner, the rewarded ad and the AdMob-served interstitial.
                InMobiBanner banner = new InMobiBanner(activity, 1700000001L);
                banner.setListener(new com.inmobi.ads.listeners.BannerAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
                        say("game's InMobi banner listener", "onAdLoadSucceeded, creative " + info.getCreativeID());
                    }
                });
                AppHarbr.watchAd(AdSdk.INMOBI, AdFormat.BANNER, banner, null, Start::blocked);
                banner.setCreative(creative);
                banner.load();
                return banner;
            }, null);
            watchEach("InMobi rewarded ad", AdFormat.REWARDED, creative -> {
                // The rewarded ad is built as an InMobiInterstitial whose listener counts rewards
                // in onRewardsUnlocked; watchAd is told the format is REWARDED.
                InMobiInterstitial rewarded = new InMobiInterstitial(activity, 1700000002L, new InterstitialAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                        say("game's InMobi listener", "onAdLoadSucceeded, creative " + info.getCreativeID());
                    }

                    @Override
                    public void onRewardsUnlocked(InMobiInterstitial ad, java.util.Map<Object, Object> rewards) {
                        REWARDS.incrementAndGet();
                        say("game's InMobi listener", "onRewardsUnlocked " + rewards);
                    }

                    @Override
                    public void onAdDismissed(InMobiInterstitial ad) {
                        say("game's InMobi listener", "onAdDismissed");
                    }
                });
                // watchAd gets no listener here; the game's listener stays inside the
                // InMobiInterstitial given to its constructor.
                AppHarbr.watchAd(AdSdk.INMOBI, AdFormat.REWARDED, rewarded, null, Start::blocked);
                rewarded.setCreative(creative);
                rewarded.load();
                return rewarded;
            }, ad -> {
                ((InMobiInterstitial) ad).show();
                showAdActivity(InMobiAdActivity.class);
            });
            // InMobi, Chartboost and DT Exchange ads that AdMob serves through their mediation adapters.
            watchUnderAdMob(activity, "InMobi interstitial (AdMob)", AdFormat.INTERSTITIAL, () -> new InMobiMediationAdapter(1700000003L), InMobiAdActivity.class);
            // watchUnderAdMob derives the ad unit id from the label: "Chartboost banner (AdMob)"
            // gives "chartboost-banner-admob". The Supplier makes a new adapter for each load, so
            // the blocked and the clean creative never share one; null is passed for banners,
            // which are not shown.
            watchUnderAdMob(activity, "Chartboost banner (AdMob)", AdFormat.BANNER, () -> new ChartboostMediationAdapter("Default"), null);
            watchUnderAdMob(activity, "Chartboost interstitial (AdMob)", AdFormat.INTERSTITIAL, () -> new ChartboostMediationAdapter("Default"), CBImpressionActivity.class);
            watchUnderAdMob(activity, "Chartboost rewarded (AdMob)", AdFormat.REWARDED, () -> new ChartboostMediationAdapter("Default"), CBImpressionActivity.class);
            // The label here gives the unit id "dt-exchange-interstitial-admob", and the
            // fullscreen ad is expected in InneractiveFullscreenAdActivity.
            watchUnderAdMob(activity, "DT Exchange interstitial (AdMob)", AdFormat.INTERSTITIAL, () -> new FyberMediationAdapter("dt-spot-1"), InneractiveFullscreenAdActivity.class);
            watchUnderAdMob(activity, "DT Exchange rewarded (AdMob)", AdFormat.REWARDED, () -> new FyberMediationAdapter("dt-spot-2"), InneractiveFullscreenAdActivity.class);
            // Ads of other networks that AdMob serves through their mediation adapters, and Pangle's own banner.
            watchUnderAdMob(activity, "Bigo banner (AdMob)", AdFormat.BANNER, BigoMediationAdapter::new, null);
            // Constructor references act as the Supplier when the adapter takes no argument; each
            // get() still makes a new adapter.
            watchUnderAdMob(activity, "Bigo interstitial (AdMob)", AdFormat.INTERSTITIAL, BigoMediationAdapter::new, sg.bigo.ads.api.AdActivity.class);
            watchUnderAdMob(activity, "Bigo rewarded (AdMob)", AdFormat.REWARDED, BigoMediationAdapter::new, sg.bigo.ads.api.AdActivity.class);
            watchUnderAdMob(activity, "Moloco rewarded (AdMob)", AdFormat.REWARDED, MolocoMediationAdapter::new, VastActivity.class);
            watchUnderAdMob(activity, "Pangle interstitial (AdMob)", AdFormat.INTERSTITIAL, PangleMediationAdapter::new, TTFullScreenVideoActivity.class);
            watchUnderAdMob(activity, "Pangle rewarded (AdMob)", AdFormat.REWARDED, PangleMediationAdapter::new, TTRewardVideoActivity.class);
            watchUnderAdMob(activity, "BidMachine banner (AdMob)", AdFormat.BANNER, BidMachineMediationAdapter::new, null);
            watchUnderAdMob(activity, "BidMachine interstitial (AdMob)", AdFormat.INTERSTITIAL, BidMachineMediationAdapter::new, MraidActivity.class);
            watchUnderAdMob(activity, "BidMachine rewarded (AdMob)", AdFormat.REWARDED, BidMachineMediationAdapter::new,
                    com.explorestack.iab.vast.activity.VastActivity.class);
            // Unlike the banners above, the Pangle banner has no view object before it loads: the
            // game's load listener doubles as the ad object.
            watchEach("Pangle banner", AdFormat.BANNER, creative -> {
                PAGBannerAdLoadListener gameListener = new PAGBannerAdLoadListener() {
                    @Override
                    public void onAdLoaded(PAGBannerAd bannerAd) {
                        say("game's banner listener", "onAdLoaded");
                    }

                    @Override
                    public void onError(int code, String message) {
                        say("game's banner listener", "onError " + message);
                    }
                };
                // The same object is passed as both the ad and the game's listener;
                // PAGBannerAd.loadAd receives the listener watchAd returns, and gameListener is
                // returned as the ad watchEach asks about.
                Object listener = AppHarbr.watchAd(AdSdk.PANGLE, AdFormat.BANNER, gameListener, gameListener, Start::blocked);
                PAGBannerAd.loadAd(activity, "pangle-banner-unit", creative, (PAGBannerAdLoadListener) listener);
                return gameListener;
            }, null);
            // Vungle's ads that AdMob serves (an interstitial also as a video ad), and Unity's and Mintegral's banners.
            watchUnderAdMob(activity, "Vungle banner (AdMob)", AdFormat.BANNER, VungleMediationAdapter::new, null);
            watchUnderAdMob(activity, "Vungle interstitial (AdMob)", AdFormat.INTERSTITIAL, VungleMediationAdapter::new, VungleActivity.class);
            // A second Vungle interstitial whose adapter is given a video URL; it shows in the
            // same VungleActivity.
            watchUnderAdMob(activity, "Vungle video interstitial (AdMob)", AdFormat.INTERSTITIAL,
                    () -> new VungleMediationAdapter("https://cdn.vungle.example/video.mp4"), VungleActivity.class);
            watchUnderAdMob(activity, "Vungle rewarded (AdMob)", AdFormat.REWARDED, VungleMediationAdapter::new, VungleActivity.class);
            watchUnderAdMob(activity, "Unity banner (AdMob)", AdFormat.BANNER, UnityMediationAdapter::new, null);
            watchUnderAdMob(activity, "Mintegral banner (AdMob)", AdFormat.BANNER, MintegralMediationAdapter::new, null);
            // Unity Ads' interstitials and rewarded ads that LevelPlay mediates: a bid, or Unity's own media when it does not bid.
            for (String precision : new String[]{"BID", "RATE"}) {
                watchEach("Unity interstitial (LevelPlay, " + precision + ")", AdFormat.INTERSTITIAL, creative -> {
                    IronSource.setNetworkInstances(IronSource.AD_UNIT.INTERSTITIAL, new NetworkInstance("unityads", precision, 0.5, 100, creative));
                    return loadLevelPlayInterstitial();
                }, ad -> {
                    // The show step calls IronSource directly and expects Unity's AdUnitActivity,
                    // where showLevelPlayInterstitial would expect ControllerActivity.
                    IronSource.showInterstitial();
                    showAdActivity(AdUnitActivity.class);
                });
            }
            watchEach("Unity rewarded (LevelPlay)", AdFormat.REWARDED, creative -> {
                // The Unity rewarded case runs only at a rate; its show step expects
                // AdUnitActivity as the interstitials above do.
                IronSource.setNetworkInstances(IronSource.AD_UNIT.REWARDED_VIDEO, new NetworkInstance("unityads", "RATE", 0.5, 100, creative));
                IronsourceRewardedAd rewarded = new IronsourceRewardedAd("levelplay-rewarded");
                IronSource.setLevelPlayRewardedVideoManualListener((LevelPlayRewardedVideoManualListener) AppHarbr.watchAd(
                        AdSdk.IRONSOURCE, AdFormat.REWARDED, rewarded, levelPlayRewardedListener(), Start::blocked));
                IronSource.loadRewardedVideo();
                return rewarded;
            }, ad -> {
                IronSource.showRewardedVideo("levelplay-rewarded");
                showAdActivity(AdUnitActivity.class);
            });
            // Mintegral's own rewarded ad: the SDK judges it in the screen it plays in.
            watchEach("Mintegral rewarded", AdFormat.REWARDED, creative -> {
                // Mintegral handlers take placement and unit ids; the game's listener is set on
                // the handler, and watchAd gets no listener and its return is unused.
                MBRewardVideoHandler rewarded = new MBRewardVideoHandler(activity, "mintegral-placement", "mintegral-unit");
                rewarded.setCreative(creative);
                rewarded.setRewardVideoListener(mintegralRewardedListener());
                AppHarbr.watchAd(AdSdk.MINTEGRAL, AdFormat.REWARDED, rewarded, null, Start::blocked);
                rewarded.load();
                return rewarded;
            }, ad -> {
                ((MBRewardVideoHandler) ad).show();
                showAdActivity(MBRewardVideoActivity.class);
            });
            watchEach("Mintegral interstitial", AdFormat.INTERSTITIAL, creative -> {
                MBInterstitialHandler interstitial = new MBInterstitialHandler(activity, "mintegral-placement", "mintegral-interstitial-unit");
                interstitial.setCreative(creative);
                interstitial.setInterstitialListener(mintegralInterstitialListener());
                AppHarbr.watchAd(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL, interstitial, null, Start::blocked);
                // The Mintegral interstitial loads through preload, while the rewarded and
                // interstitial-video handlers use load.
                interstitial.preload();
                return interstitial;
            }, ad -> {
                ((MBInterstitialHandler) ad).show();
                // All three Mintegral formats are expected to show in MBRewardVideoActivity.
                showAdActivity(MBRewardVideoActivity.class);
            });
            watchEach("Mintegral interstitial video", AdFormat.INTERSTITIAL, creative -> {
                MBInterstitialVideoHandler interstitialVideo = new MBInterstitialVideoHandler(activity, "mintegral-placement", "mintegral-video-unit");
                interstitialVideo.setCreative(creative);
                interstitialVideo.setInterstitialVideoListener(mintegralInterstitialVideoListener());
                AppHarbr.watchAd(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL, interstitialVideo, null, Start::blocked);
                interstitialVideo.load();
                return interstitialVideo;
            }, ad -> {
                ((MBInterstitialVideoHandler) ad).show();
                showAdActivity(MBRewardVideoActivity.class);
            });
            // Audience Network, myTarget, Yandex and AdColony ads under AdMob; AdColony's and Yandex's own ads through their wrappers.
            watchUnderAdMob(activity, "Audience Network interstitial (AdMob)", AdFormat.INTERSTITIAL,
                    () -> new FacebookMediationAdapter("fb-placement-1"), AudienceNetworkActivity.class);
            watchUnderAdMob(activity, "Audience Network rewarded (AdMob)", AdFormat.REWARDED,
                    () -> new FacebookMediationAdapter("fb-placement-2"), AudienceNetworkActivity.class);
            // myTarget adapters take numeric ids: 101 for the banner, 103 for the interstitial and
            // 102 for the rewarded ad.
            watchUnderAdMob(activity, "myTarget banner (AdMob)", AdFormat.BANNER, () -> new MyTargetMediationAdapter(101), null);
            watchUnderAdMob(activity, "myTarget interstitial (AdMob)", AdFormat.INTERSTITIAL, () -> new MyTargetMediationAdapter(103), MyTargetActivity.class);
            watchUnderAdMob(activity, "myTarget rewarded (AdMob)", AdFormat.REWARDED, () -> new MyTargetMediationAdapter(102), MyTargetActivity.class);
            watchUnderAdMob(activity, "Yandex interstitial (AdMob)", AdFormat.INTERSTITIAL,
                    () -> new YandexMediationAdapter("R-M-1-1"), com.yandex.mobile.ads.common.AdActivity.class);
            watchUnderAdMob(activity, "Yandex rewarded (AdMob)", AdFormat.REWARDED,
                    () -> new YandexMediationAdapter("R-M-1-2"), com.yandex.mobile.ads.common.AdActivity.class);
            // AdColony's rewarded ad runs only under AdMob; its own banner and interstitial go
            // through the wrapper cases below.
            watchUnderAdMob(activity, "AdColony rewarded (AdMob)", AdFormat.REWARDED,
                    () -> new AdColonyMediationAdapter("adcolony-zone-1"), AdColonyInterstitialActivity.class);
            watchEach("Yandex banner", AdFormat.BANNER, creative -> {
                BannerAdView banner = new BannerAdView(activity);
                banner.setAdUnitId("R-M-1-3");
                // The Yandex banner's event listener is whatever watchAd returns when given no
                // game listener, cast to BannerAdEventListener.
                banner.setBannerAdEventListener((BannerAdEventListener) AppHarbr.watchAd(AdSdk.YANDEX, AdFormat.BANNER, banner, null, Start::blocked));
                banner.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder().setCreative(creative).build());
                return banner;
            }, null);
            // AdColony is configured once before its two wrapper cases; AdColony.setCreative is
            // static, so each load sets the creative for the next request.
            AdColony.configure(activity, "adcolony-app");
            watchEach("AdColony banner", AdFormat.BANNER, creative -> {
                // The banner wrapper holds a fresh FrameLayout; the wrapper, not any AdColony
                // view, is the ad object handed to watchAd and asked about later.
                AdColonyBannerWrapper banner = new AdColonyBannerWrapper(new android.widget.FrameLayout(activity));
                AdColony.setCreative(creative);
                AdColony.requestAdView("adcolony-zone-2", (AdColonyAdViewListener) AppHarbr.watchAd(AdSdk.ADCOLONY, AdFormat.BANNER,
                        banner, null, Start::blocked), AdColonyAdSize.BANNER);
                return banner;
            }, null);
            watchEach("AdColony interstitial", AdFormat.INTERSTITIAL, creative -> {
                AdColonyInterstitialWrapper interstitial = new AdColonyInterstitialWrapper();
                AdColony.setCreative(creative);
                AdColony.requestInterstitial("adcolony-zone-3", (AdColonyInterstitialListener) AppHarbr.watchAd(AdSdk.ADCOLONY,
                        AdFormat.INTERSTITIAL, interstitial, new AdColonyInterstitialListener() {
                            @Override
                            public void onRequestFilled(AdColonyInterstitial ad) {
                                say("game's AdColony listener", "onRequestFilled");
                                // The filled interstitial is kept in ADCOLONY_AD because the
                                // wrapper returned to watchEach is not used to reach it; the show
                                // step reads it back, so it relies on onRequestFilled having run.
                                ADCOLONY_AD.set(ad);
                            }

                            @Override
                            public void onClosed(AdColonyInterstitial ad) {
                                say("game's AdColony listener", "onClosed");
                            }
                        }, Start::blocked));
                return interstitial;
            }, ad -> {
                ADCOLONY_AD.get().show();
                showAdActivity(AdColonyInterstitialActivity.class);
            });
            // Native ads: the game loads each network's native ad and hands it to the SDK, which checks its data at once.
            watchEach("AdMob native ad", AdFormat.NATIVE, creative ->
                    watchNative(AdSdk.ADMOB, loadGoogleNative(activity, nativeAssets(creative), null, null)), null);
            // "10063170" is passed as a custom format id, which makes loadGoogleNative use
            // forCustomFormatAd instead of forNativeAd.
            watchEach("GAM native custom-format ad", AdFormat.NATIVE, creative ->
                    watchNative(AdSdk.GAM, loadGoogleNative(activity, nativeAssets(creative), "10063170", null)), null);
            watchEach("InMobi native ad served under AdMob", AdFormat.NATIVE, creative -> {
                InMobiNative served = new InMobiNative(activity, 1234L);
                served.setCreative(nativeAssets(creative));
                // The served InMobiNative carries the tested assets while the AdMob request itself
                // is built with GOOD_NATIVE, so the two creatives differ only in what the mediated
                // network's ad holds.
                return watchNative(AdSdk.ADMOB, loadGoogleNative(activity, GOOD_NATIVE, null, new InMobiMediationAdapter(served)));
            }, null);
            watchEach("Bigo native ad served under AdMob", AdFormat.NATIVE, creative -> {
                sg.bigo.ads.api.NativeAd served = new sg.bigo.ads.api.NativeAd();
                served.setCreative(nativeAssets(creative));
                return watchNative(AdSdk.ADMOB, loadGoogleNative(activity, GOOD_NATIVE, null, new BigoMediationAdapter(served)));
            }, null);
            watchEach("BidMachine native ad served under AdMob", AdFormat.NATIVE, creative -> {
                io.bidmachine.nativead.NativeAd served = new io.bidmachine.nativead.NativeAd();
                served.setCreative(nativeAssets(creative));
                return watchNative(AdSdk.ADMOB, loadGoogleNative(activity, GOOD_NATIVE, null, new BidMachineMediationAdapter(served)));
            }, null);
            // Network-native cases skip AdMob: the network's ad object is created with the assets
            // and handed to watchNative directly.
            watchEach("InMobi native ad", AdFormat.NATIVE, creative -> {
                InMobiNative inMobi = new InMobiNative(activity, 1234L);
                inMobi.setCreative(nativeAssets(creative));
                return watchNative(AdSdk.INMOBI, inMobi);
            }, null);
            watchEach("Pangle native ad", AdFormat.NATIVE, creative -> {
                PAGNativeAd pangle = new PAGNativeAd("pangle-native-slot");
                pangle.setCreative(nativeAssets(creative));
                return watchNative(AdSdk.PANGLE, pangle);
            }, null);
            // The Prebid native ad is built straight from the assets through its create factory.
            watchEach("Prebid native ad", AdFormat.NATIVE, creative -> watchNative(AdSdk.PREBID, PrebidNativeAd.create(nativeAssets(creative))), null);
            watchEach("Vungle native ad", AdFormat.NATIVE, creative -> {
                com.vungle.ads.NativeAd vungle = new com.vungle.ads.NativeAd(activity, "vungle-native-placement");
                vungle.setCreative(nativeAssets(creative));
                return watchNative(AdSdk.VUNGLE, vungle);
            }, null);
            // The MAX native ad is a MaxAd for the unit built around a MaxNativeAd holding the
            // assets.
            watchEach("MAX native ad", AdFormat.NATIVE, creative ->
                    watchNative(AdSdk.MAX, new MaxAd("max-native-unit", new com.applovin.mediation.nativeAds.MaxNativeAd(nativeAssets(creative)))), null);
            // In-app bidding: GAM banners that a bid of the game's bidders won; the game hands its bids with the ad.
            watchEach("GAM banner won by a Prebid bid", AdFormat.BANNER, creative -> {
                // The Prebid ad unit is given a server response serving the creative, then
                // fetchDemand adds its targeting to the same AdManagerAdRequest builder that loads
                // the GAM banner.
                org.prebid.mobile.BannerAdUnit prebid = new org.prebid.mobile.BannerAdUnit("prebid-banner-config");
                prebid.setServerResponse(prebidResponse("prebid-banner-imp", creative));
                AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
                prebid.fetchDemand(request);
                // The creative is set on the GAM request as well, so GAM's banner and the Prebid
                // bid carry the same creative.
                return gamBanner(activity, request.setCreative(creative), new PrebidInAppBidding(prebid));
            }, null);
            // The na_id targeting value and the BidResponse's auction id are the same string,
            // "nimbus-auction", and the answer reaches watchAd through the third GameBids slot.
            watchEach("GAM banner won by a Nimbus bid", AdFormat.BANNER, creative -> gamBanner(activity,
                    new AdManagerAdRequest.Builder().addCustomTargeting("na_id", "nimbus-auction").setCreative(creative),
                    new GameBids(null, null, new NimbusResponse(new com.adsbynimbus.openrtb.response.BidResponse("static", "nimbus-auction", creative, "nimbus-creative")))), null);
            // The amzn_b targeting value equals the DTBAdResponse id, "amazon-bid", which reaches
            // watchAd through the second GameBids slot.
            watchEach("GAM banner won by an Amazon bid", AdFormat.BANNER, creative -> gamBanner(activity,
                    new AdManagerAdRequest.Builder().addCustomTargeting("amzn_b", "amazon-bid").setCreative(creative),
                    new GameBids(null, new DTBAdResponse("amazon-bid"), null)), null);
            // Here the Prebid bid carries the VAST of the creative's advertiser while GAM's
            // request carries the HTML creative.
            watchEach("GAM banner won by a Prebid video bid (VAST)", AdFormat.BANNER, creative -> {
                org.prebid.mobile.BannerAdUnit prebid = new org.prebid.mobile.BannerAdUnit("prebid-banner-config");
                prebid.setServerResponse(prebidResponse("prebid-video-imp", vastOf(creative)));
                AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
                prebid.fetchDemand(request);
                return gamBanner(activity, request.setCreative(creative), new PrebidInAppBidding(prebid));
            }, null);
            watchEach("GAM banner won by a Prebid native bid (JSON)", AdFormat.BANNER, creative -> {
                org.prebid.mobile.BannerAdUnit prebid = new org.prebid.mobile.BannerAdUnit("prebid-banner-config");
                // The Prebid bid's adm is the native JSON assets, so the bid and the GAM creative
                // are in different forms.
                prebid.setServerResponse(prebidResponse("prebid-native-imp", nativeAssets(creative)));
                AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
                prebid.fetchDemand(request);
                return gamBanner(activity, request.setCreative(creative), new PrebidInAppBidding(prebid));
            }, null);
            // GAM fullscreen ads that GAM rendered for the game's Prebid bid (an MRAID interstitial, a VAST rewarded video).
            watchEach("GAM interstitial won by a Prebid bid", AdFormat.INTERSTITIAL, creative -> {
                org.prebid.mobile.InterstitialAdUnit prebid = new org.prebid.mobile.InterstitialAdUnit("prebid-interstitial-config");
                prebid.setServerResponse(prebidResponse("prebid-gam-interstitial-imp", creative));
                AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
                prebid.fetchDemand(request);
                AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
                // watchAd takes the bids as a sixth argument, so the SDK gets the Prebid ad unit
                // along with the GAM interstitial.
                Object callback = AppHarbr.watchAd(AdSdk.GAM, AdFormat.INTERSTITIAL, interstitial, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("GAM Prebid interstitial"));
                    }
                }, Start::blocked, new PrebidInAppBidding(prebid));
                InterstitialAd.load(activity, "gam-interstitial-unit", request.setCreative(creative).build(), (InterstitialAdLoadCallback) callback);
                return interstitial;
            }, ad -> {
                ((AHAdMobInterstitialAd) ad).getAdMobInterstitialAd().show(activity);
                showAdActivity(AdActivity.class);
            });
            watchEach("GAM rewarded ad won by a Prebid bid (VAST)", AdFormat.REWARDED, creative -> {
                org.prebid.mobile.RewardedVideoAdUnit prebid = new org.prebid.mobile.RewardedVideoAdUnit("prebid-rewarded-config");
                prebid.setServerResponse(prebidResponse("prebid-gam-rewarded-imp", vastOf(creative)));
                AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
                prebid.fetchDemand(request);
                AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
                Object callback = AppHarbr.watchAd(AdSdk.GAM, AdFormat.REWARDED, rewarded, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("GAM Prebid rewarded"));
                    }
                }, Start::blocked, new PrebidInAppBidding(prebid));
                // The rewarded request carries the VAST as its creative too, unlike the GAM
                // interstitial above, which keeps the HTML.
                RewardedAd.load(activity, "gam-rewarded-unit", request.setCreative(vastOf(creative)).build(), (RewardedAdLoadCallback) callback);
                return rewarded;
            }, ad -> {
                ((AHAdMobRewardedAd) ad).getAdMobRewardedAd().show(activity, Start::rewarded);
                showAdActivity(AdActivity.class);
            });
            // A MAX banner that MAX's Amazon adapter served for the game's Amazon bid.
            watchEach("MAX banner won by an Amazon bid", AdFormat.BANNER, creative -> {
                DTBAdResponse amazon = new DTBAdResponse("amazon-max-bid");
                MaxAdView banner = new MaxAdView("max-banner-unit", activity);
                banner.setListener(maxListener("banner"));
                // The same DTBAdResponse goes into MAX's local extra parameter amazon_ad_response
                // and into the GameBids given to watchAd.
                banner.setLocalExtraParameter("amazon_ad_response", amazon);
                AppHarbr.watchAd(AdSdk.MAX, AdFormat.BANNER, banner, null, Start::blocked, new GameBids(null, amazon, null));
                banner.setCreative(creative);
                banner.loadAd();
                return banner;
            }, null);
            // AdMob ads that Prebid's AdMob adapters served for the game's Prebid bids: a banner, an interstitial with an
            // MRAID and one with a VAST creative, a rewarded VAST video.
            watchEach("AdMob banner served by Prebid's adapter", AdFormat.BANNER, creative -> {
                org.prebid.mobile.BannerAdUnit prebid = new org.prebid.mobile.BannerAdUnit("prebid-banner-config");
                prebid.setServerResponse(prebidResponse("prebid-admob-banner-imp", creative));
                // fetchDemand fills a plain Bundle here instead of a GAM request builder, since
                // the ad is loaded through Prebid's AdMob adapter.
                prebid.fetchDemand(new android.os.Bundle());
                AdView banner = new AdView(activity);
                banner.setAdUnitId("prebid-admob-banner-unit");
                AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, Start::blocked, new PrebidInAppBidding(prebid));
                // The adapter's config id matches the BannerAdUnit's, "prebid-banner-config".
                banner.loadAd(new AdRequest.Builder().setMediationAdapter(new org.prebid.mobile.admob.PrebidBannerAdapter("prebid-banner-config"))
                        .setCreative(creative).build());
                return banner;
            }, null);
            // Both interstitial cases use prebidAdMobInterstitial; the first passes the HTML
            // creative, the second its VAST.
            watchEach("AdMob interstitial served by Prebid's adapter (MRAID)", AdFormat.INTERSTITIAL,
                    creative -> prebidAdMobInterstitial(activity, creative), ad -> showPrebidAdMobInterstitial(activity, ad));
            watchEach("AdMob interstitial served by Prebid's adapter (VAST)", AdFormat.INTERSTITIAL,
                    creative -> prebidAdMobInterstitial(activity, vastOf(creative)), ad -> showPrebidAdMobInterstitial(activity, ad));
            watchEach("AdMob rewarded ad served by Prebid's adapter (VAST)", AdFormat.REWARDED, creative -> {
                org.prebid.mobile.RewardedVideoAdUnit prebid = new org.prebid.mobile.RewardedVideoAdUnit("prebid-rewarded-config");
                prebid.setServerResponse(prebidResponse("prebid-admob-rewarded-imp", vastOf(creative)));
                prebid.fetchDemand(new android.os.Bundle());
                AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, rewarded, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        say("game's load callback", "onAdLoaded");
                        ad.setFullScreenContentCallback(gameCallback("Prebid rewarded"));
                    }
                }, Start::blocked, new PrebidInAppBidding(prebid));
                RewardedAd.load(activity, "prebid-admob-rewarded-unit", new AdRequest.Builder()
                        .setMediationAdapter(new org.prebid.mobile.admob.PrebidRewardedAdapter("prebid-rewarded-config"))
                        .setCreative(vastOf(creative)).build(), (RewardedAdLoadCallback) callback);
                return rewarded;
            }, ad -> {
                // The show step returns early when the SDK's result is BLOCKED, so for a blocked
                // ad nothing is shown and no dialog is closed.
                if (heardBlocked(ad, AdFormat.REWARDED)) {
                    return;
                }
                ((AHAdMobRewardedAd) ad).getAdMobRewardedAd().show(activity, Start::rewarded);
                // Prebid's ad shows in a dialog rather than an activity, so closePrebidDialog
                // takes the place of showAdActivity.
                closePrebidDialog();
            });
            // Prebid's own banner, rendered by Prebid when its bid beat GAM's line items (GAM's event handler asked GAM).
            watchEach("Prebid banner", AdFormat.BANNER, creative -> {
                // The BannerView renders Prebid's ad and asks GAM through GamBannerEventHandler;
                // 320 by 50 is its size.
                BannerView banner = new BannerView(activity, "prebid-banner-config", new org.prebid.mobile.AdSize(320, 50),
                        new GamBannerEventHandler(activity, "gam-banner-unit"));
                banner.setServerResponse(prebidResponse("prebid-banner-imp", creative));
                banner.setBannerListener(new PrebidGameListener());
                // watchAd gets no listener; the game's PrebidGameListener is set on the view
                // directly.
                AppHarbr.watchAd(AdSdk.PREBID, AdFormat.BANNER, banner, null, Start::blocked);
                banner.loadAd();
                return banner;
            }, null);
            // Direct mediation platforms ask the SDK to verify each AdMob ad they loaded before they show it.
            AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
            // Direct mediation platforms load the ads themselves, so these show steps cast the raw
            // InterstitialAd or RewardedAd that loadFullscreen returned.
            GameShow showInterstitial = ad -> {
                ((InterstitialAd) ad).show(activity);
                showAdActivity(AdActivity.class);
            };
            GameShow showRewarded = ad -> {
                ((RewardedAd) (ad instanceof PlatformAd ? ((PlatformAd) ad).networkAd : ad)).show(activity, Start::rewarded);
                showAdActivity(AdActivity.class);
            };
            // verifyEach creates one verifier per platform and format and runs it over both
            // creatives; banners get no show step.
            verifyEach("AdMost banner", AdSdk.ADMOST, AdFormat.BANNER, creative -> loadBanner(activity, creative), null);
            verifyEach("AdMost rewarded ad", AdSdk.ADMOST, AdFormat.REWARDED,
                    creative -> new PlatformAd(loadFullscreen(activity, AdFormat.REWARDED, creative)), showRewarded);
            verifyEach("XMediator banner", AdSdk.XMEDIATOR, AdFormat.BANNER, creative -> loadBanner(activity, creative), null);
            verifyEach("XMediator interstitial", AdSdk.XMEDIATOR, AdFormat.INTERSTITIAL,
                    creative -> loadFullscreen(activity, AdFormat.INTERSTITIAL, creative), showInterstitial);
            verifyEach("Gravite banner", AdSdk.GRAVITE, AdFormat.BANNER, creative -> loadBanner(activity, creative), null);
            verifyEach("Meson rewarded ad", AdSdk.MESON, AdFormat.REWARDED,
                    creative -> new PlatformAd(loadFullscreen(activity, AdFormat.REWARDED, creative)), showRewarded);
            // Appodeal, the custom platform and Yandex pass the rewarded ad unwrapped, so both
            // shapes go through showRewarded.
            verifyEach("Appodeal rewarded ad", AdSdk.APPODEAL, AdFormat.REWARDED,
                    creative -> loadFullscreen(activity, AdFormat.REWARDED, creative), showRewarded);
            verifyEach("Automattic interstitial", AdSdk.AUTOMATTIC, AdFormat.INTERSTITIAL,
                    creative -> loadFullscreen(activity, AdFormat.INTERSTITIAL, creative), showInterstitial);
            verifyEach("Custom mediation interstitial", AdSdk.CUSTOM, AdFormat.INTERSTITIAL,
                    creative -> loadFullscreen(activity, AdFormat.INTERSTITIAL, creative), showInterstitial);
            verifyEach("Custom mediation rewarded ad", AdSdk.CUSTOM, AdFormat.REWARDED,
                    creative -> loadFullscreen(activity, AdFormat.REWARDED, creative), showRewarded);
            verifyEach("Yandex mediation banner", AdSdk.YANDEX, AdFormat.BANNER, creative -> loadBanner(activity, creative), null);
            verifyEach("Yandex mediation interstitial", AdSdk.YANDEX, AdFormat.INTERSTITIAL,
                    creative -> loadFullscreen(activity, AdFormat.INTERSTITIAL, creative), showInterstitial);
            verifyEach("Yandex mediation rewarded ad", AdSdk.YANDEX, AdFormat.REWARDED,
                    creative -> loadFullscreen(activity, AdFormat.REWARDED, creative), showRewarded);
            // Once, a banner whose page is still loading and never answers the SDK's script: no verdict within 300 ms.
            BaseMediationAdapter verifier = AppHarbr.useAsDirectMediation().createAdapter(AdSdk.XMEDIATOR, AdFormat.BANNER, Start::blocked);
            // The platform's listener is wrapped with a 300 ms limit, where verifyEach passes
            // null; settle below waits for lastEventTime to become non-null.
            AdQualityTimeoutListener inTime = new AdQualityTimeoutListener(platformListener("XMediator platform's listener"), 300L);
            AdView loading = new AdView(activity);
            // A WebView added to the AdView gives the verifier a page inside the banner; nothing
            // is ever loaded into it.
            loading.addView(new android.webkit.WebView(activity));
            // verifyAd's direct answer is printed at once; any verdict arrives later through
            // inTime.
            say("XMediator banner still loading, verifyAd", verifier.verifyAd(loading, "ad-id", AdSdk.ADMOB, "network-unit",
                    "AdMob", "placement", null, unit(), inTime));
            // Waits up to 2 s, enough for a 300 ms limit to run out before the requests are
            // printed.
            settle(() -> inTime.lastEventTime == null);
            AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
            // A 500 ms pause lets the service record the last reports before the list is read.
            Thread.sleep(500);
            for (String request : service.received) {
                // Report bodies are summarised through reportOf, which throws JSONException on a
                // body with no meta object; printReceived uses reportOfQuietly instead.
                say("SDK service received", request.startsWith("POST /api/report ")
                        ? "POST /api/report, ad unit, network and verdict: " + reportOf(request.substring("POST /api/report ".length())) : request);
            }
            // Runs while the service is still open and with the same configuration, so its
            // next-session initialize keeps the mute and time-limit settings.
            muteTimeLimitAndAbnormalAds(activity, service, configuration);
        }
        // Again with the service stopped and the storage empty: the failure path.
        context.getSharedPreferences("ah_storage", Context.MODE_PRIVATE).edit().clear().commit();
        // The storage was emptied just before this and the service closed when its try block
        // ended, so the SDK starts with nothing stored and no service to reach; a plain
        // configuration without mute or time limit is used.
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("demo-api-key").build(), () -> say("SDK init listener", "onSuccess"));
        // awaitSdk(false) waits up to 10 s for isInitialized to read false; if it already does,
        // only one looper idle runs.
        awaitSdk(false);
        say("SDK initialized with the service down and nothing stored", AppHarbr.isInitialized());
    }

    /** Videos that start with sound are muted; an interstitial left open too long is closed; an ANR and abnormal ads reach the service. */
    private static void muteTimeLimitAndAbnormalAds(Activity activity, SdkService service, AHSdkConfiguration configuration) throws Exception {
        // Each phase here starts by clearing the received list, and printReceived then filters by
        // path: /api/event for the videos and the hang, /api/report for the time limit,
        // /api/abnormal for the next session.
        service.received.clear();
        watchEach("AdMob rewarded interstitial with a video", AdFormat.REWARDED_INTERSTITIAL, creative -> {
            AHAdmobRewardedInterstitialAd video = new AHAdmobRewardedInterstitialAd();
            // The game's load callbacks are empty anonymous classes, as only the SDK's verdict and
            // the video volume are printed.
            Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL, video,
                    new RewardedInterstitialAdLoadCallback() { }, Start::blocked);
            // setVideo(1f) attaches a video to the ad, whose volume playVideo reads before and
            // after showing.
            RewardedInterstitialAd.load(activity, "video-unit", new AdRequest.Builder().setCreative(creative).setVideo(1f).build(),
                    (RewardedInterstitialAdLoadCallback) callback);
            return video;
        }, ad -> playVideo(activity, ((AHAdmobRewardedInterstitialAd) ad).getRewardedInterstitialAd()));
        watchEach("GAM rewarded interstitial with a video", AdFormat.REWARDED_INTERSTITIAL, creative -> {
            AHGAMRewardedInterstitialAd video = new AHGAMRewardedInterstitialAd();
            Object callback = AppHarbr.watchAd(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL, video,
                    new RewardedInterstitialAdLoadCallback() { }, Start::blocked);
            RewardedInterstitialAd.load(activity, "gam-video-unit", new AdManagerAdRequest.Builder().setCreative(creative).setVideo(1f).build(),
                    (RewardedInterstitialAdLoadCallback) callback);
            return video;
        }, ad -> playVideo(activity, ((AHGAMRewardedInterstitialAd) ad).getRewardedInterstitialAd()));

        // The ExoPlayer plays a SilenceMediaSource of 30,000,000 microseconds, a 30 s silent
        // track, which gives a playing player with a volume without any media file.
        ExoPlayer exoPlayer = new ExoPlayer.Builder(activity).build();
        exoPlayer.setMediaSource(new SilenceMediaSource(30_000_000));
        exoPlayer.prepare();
        exoPlayer.play();
        // VideoAd only wraps the player as the owner posted with ON_AD_PLAYER_DATA_READY; the
        // volume is read straight from exoPlayer.
        muteVideo("A video ad playing in an ExoPlayer", new ExoPlayerVolumeAdapter(playerParams(AdSdk.ADMOB)), new VideoAd(exoPlayer),
                exoPlayer::getVolume);
        exoPlayer.release();
        // The Unity case builds an activity of its own whose content view is the VideoPlayerView;
        // that activity is posted as the owner.
        Activity unityAdScreen = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerView unityVideo = new VideoPlayerView(unityAdScreen, 15_000);
        unityAdScreen.setContentView(unityVideo);
        muteVideo("A Unity Ads video", new UnityVideoVolumeTracker(playerParams(AdSdk.UNITY)), unityAdScreen, unityVideo::getVolume);
        // A 500 ms pause lets the service record the events the two videos caused before they are
        // printed.
        Thread.sleep(500);
        printReceived(service, "/api/event");

        service.received.clear();
        // The configuration gave AdMob interstitials a 3 s limit; the show step lets the screen
        // stay open for up to three settles, 6 s, stopping early once it is finishing.
        watchEach("AdMob interstitial left open past the publisher's 3 s limit", AdFormat.INTERSTITIAL, creative -> {
            AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
            Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, interstitial, new InterstitialAdLoadCallback() { },
                    Start::blocked);
            InterstitialAd.load(activity, "interstitial-unit", new AdRequest.Builder().setCreative(creative).build(),
                    (InterstitialAdLoadCallback) callback);
            return interstitial;
        }, ad -> {
            ((AHAdMobInterstitialAd) ad).getAdMobInterstitialAd().show(activity);
            // The AdActivity is built here rather than in showAdActivity because this case needs
            // the longer wait.
            ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class).setup();
            for (int i = 0; i < 3 && !screen.get().isFinishing(); i++) {
                settle(() -> screen.get().isFinishing());
            }
            say("ad activity closed by the SDK", screen.get().isFinishing());
            // The screen is torn down whether the SDK closed it or not; no back press is sent in
            // this case.
            screen.pause().stop().destroy();
            // A condition that never holds makes settle run its full 2 s, idling the looper so
            // work posted while the activity closed can run.
            settle(() -> false);
        });
        printReceived(service, "/api/report");

        service.received.clear();
        watchEach("AdMob rewarded ad during which the game's main thread hangs for 11 s", AdFormat.REWARDED, creative -> {
            AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
            Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, rewarded, new RewardedAdLoadCallback() { },
                    Start::blocked);
            RewardedAd.load(activity, "rewarded-unit", new AdRequest.Builder().setCreative(creative).build(),
                    (RewardedAdLoadCallback) callback);
            return rewarded;
        }, ad -> {
            ((AHAdMobRewardedAd) ad).getAdMobRewardedAd().show(activity, Start::rewarded);
            ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class).setup();
            settle(() -> screen.get().isFinishing());
            say("ad activity closed by the SDK", screen.get().isFinishing());
            // The hang happens only if the SDK has not already closed the screen.
            if (!screen.get().isFinishing()) {
                // Under Robolectric the test runs on the main looper's thread, so this sleep keeps
                // the looper from running for 11 s, as a hang of the game's main thread would.
                Thread.sleep(11_000);
                settle(() -> false);
                // After the hang and a settle the user presses back, as showAdActivity would.
                screen.get().onBackPressed();
            }
            screen.pause().stop().destroy();
        });
        // A 500 ms pause lets the service record the events from the hang before they are printed.
        Thread.sleep(500);
        printReceived(service, "/api/event");

        // The game's next session: the stored configs are out of date by then, and the SDK starts afresh.
        service.received.clear();
        // Zeroing each config's _ts value sets its stored time to the epoch, so the configs look
        // out of date at the next initialize.
        for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
            AHStorage.getInstance().putLong(config + "_ts", 0);
        }
        // Initialize runs with the same configuration as the first session, while the service is
        // still open.
        AppHarbr.initialize(activity, configuration, () -> say("SDK init listener (next session)", "onSuccess"));
        // Up to five full settles, 10 s, ending early once any recorded request contains
        // /api/abnormal.
        for (int i = 0; i < 5 && service.received.stream().noneMatch(r -> r.contains("/api/abnormal")); i++) {
            settle(() -> false);
        }
        printReceived(service, "/api/abnormal");
    }

    /** The game shows a fullscreen ad that plays a video with sound; prints its volume before and once it shows. */
    private static void playVideo(Activity activity, RewardedInterstitialAd videoAd) throws InterruptedException {
        // The volume is read from the loaded ad's video before show, then again once the screen is
        // finishing or the volume has reached zero, whichever comes first within 2 s.
        say("its video's volume as it starts", videoAd.getVideo().getVolume());
        videoAd.show(activity, Start::rewarded);
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class).setup();
        settle(() -> screen.get().isFinishing() || videoAd.getVideo().getVolume() == 0f);
        say("ad activity closed by the SDK", screen.get().isFinishing());
        say("its video's volume once the ad showed", videoAd.getVideo().getVolume());
        // Only a screen the SDK left open is closed with a back press before teardown.
        if (!screen.get().isFinishing()) {
            screen.get().onBackPressed();
        }
        screen.pause().stop().destroy();
        settle(() -> false);
    }

    /** What a network's handler does for a video ad: its player's owner shows, then its verdict comes (clean). */
    private static void muteVideo(String what, VideoPlayerListener muter, Object owner, Supplier<Float> volume) throws InterruptedException {
        // A FeatureManager is built over a fresh EventBus with the muter; the player's owner is
        // posted first, then the enrichment params with a video URL, and the volume is polled for
        // up to 2 s to reach 0.
        say(what + ", its volume as it starts", volume.get());
        EventBus bus = new EventBus(CoroutineScopeKt.MainScope());
        FeatureManager features = new FeatureManager(new AdDataParams(bus, CoroutineScopeKt.MainScope(), AdSdk.ADMOB,
                java.util.Collections.emptyList(), AdFormat.REWARDED, AdSdk.ADMOB, "video-unit", muter));
        bus.post(AdEvent.ON_AD_PLAYER_DATA_READY, owner);
        bus.post(AdEvent.ON_PARAMS_READY, new EnrichmentParams("https://cdn.example/video.mp4"));
        settle(() -> volume.get() == 0f);
        say("its volume once the SDK found the player", volume.get());
        settle(() -> false);
        // The FeatureManager is released after a full 2 s settle, before the next case builds its
        // own.
        features.release();
    }

    private static PlayerParams playerParams(AdSdk adSdk) {
        // Every call describes a rewarded ad with the AD config owner; only the ad SDK differs
        // between the ExoPlayer and Unity cases.
        return new PlayerParams(adSdk, AdFormat.REWARDED, DataType.UNKNOWN, CoroutineScopeKt.MainScope(), ReflectionId.UNCACHEABLE,
                Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    /** A network's video ad, holding its player. */
    private static final class VideoAd {
        /**
         * The held player is never read back in this file; the object itself is what goes on the
         * event bus as owner.
         */
        private final Object player;

        VideoAd(Object player) {
            this.player = player;
        }
    }

    private static void printReceived(SdkService service, String path) {
        for (String request : service.received) {
            // Matches only requests that start with POST, the path and a space, so "/api/report"
            // does not match "/api/reports"; report bodies are summarised, any other body is
            // printed whole.
            if (request.startsWith("POST " + path + " ")) {
                say("SDK service received", path.equals("/api/report")
                        ? "POST /api/report, ad unit and verdict: " + reportOfQuietly(request.substring(("POST " + path + " ").length())) : request);
            }
        }
    }

    private static String reportOfQuietly(String body) {
        try {
            // Falls back to the raw body when it is not JSON or has no meta object.
            return reportOf(body);
        } catch (org.json.JSONException e) {
            return body;
        }
    }

    /**
     * watchEach tries BAD_CREATIVE first, then GOOD_CREATIVE; nativeAssets and vastOf compare
     * against BAD_CREATIVE exactly, so any other string gets the clean advertiser's form.
     */
    private static final String BAD_CREATIVE = "<html><body><a href=\"https://malware-casino.example/win\">Win big</a></body></html>";
    private static final String GOOD_CREATIVE = "<html><body><a href=\"https://shop.example/shoes\">Shoes</a></body></html>";

    // A native ad's assets: those the blocked creative's advertiser serves, and those of the clean one.
    private static final String BAD_NATIVE = "{\"title\":\"Win big\",\"body\":\"Your phone is infected: fake-virus-alert\","
            + "\"call_to_action\":\"Clean now\",\"icon\":\"https://malware-casino.example/icon.png\",\"click_url\":\"https://malware-casino.example/win\"}";
    private static final String GOOD_NATIVE = "{\"title\":\"Shoes\",\"body\":\"New running shoes\",\"call_to_action\":\"Shop\","
            + "\"icon\":\"https://shop.example/icon.png\",\"click_url\":\"https://shop.example/shoes\"}";

    private static String nativeAssets(String creative) {
        // Maps the HTML creative to the native assets of the same advertiser: BAD_CREATIVE to
        // BAD_NATIVE, anything else to GOOD_NATIVE.
        return BAD_CREATIVE.equals(creative) ? BAD_NATIVE : GOOD_NATIVE;
    }

    /** The game loads a Google native ad (of a custom format when one is named), served through the adapter if any. */
    private static Object loadGoogleNative(Context context, String assets, String customFormatId, Object adapter) throws InterruptedException {
        // A one-element array lets the lambdas store the loaded ad, since a captured local must be
        // effectively final.
        Object[] loaded = new Object[1];
        // withMediationAdapter receives null for the plain AdMob and GAM natives.
        AdLoader.Builder builder = new AdLoader.Builder(context, "native-unit").withMediationAdapter(adapter);
        if (customFormatId != null) {
            builder.forCustomFormatAd(customFormatId, ad -> loaded[0] = ad, null);
        } else {
            builder.forNativeAd(ad -> loaded[0] = ad);
        }
        builder.build().loadAd(new AdRequest.Builder().setCreative(assets).build());
        // Waits up to 2 s for either ad callback; if none runs, null is printed and returned.
        settle(() -> loaded[0] != null);
        say("game's native ad loaded", loaded[0] == null ? null : loaded[0].getClass().getSimpleName());
        return loaded[0];
    }

    /** The game hands the SDK its loaded native ad, which the SDK checks at once. */
    private static Object watchNative(AdSdk mediator, Object ad) throws Exception {
        // watchNativeAd answers at once, and that answer is printed before watchEach polls
        // getAdResult.
        say("watchNativeAd answered", AppHarbr.watchNativeAd(mediator, ad, "native-unit", Start::blocked));
        return ad;
    }

    /** The AdColony interstitial that the game last heard was filled, which it shows. */
    private static final java.util.concurrent.atomic.AtomicReference<AdColonyInterstitial> ADCOLONY_AD = new java.util.concurrent.atomic.AtomicReference<>();

    /**
     * Shared reward counter: AdMob's rewarded callback, MAX's onUserRewarded, LevelPlay's
     * onAdRewarded, InMobi's onRewardsUnlocked and Mintegral's complete views each add one, and
     * watchEach reads and resets it after every rewarded ad.
     */
    private static final java.util.concurrent.atomic.AtomicInteger REWARDS = new java.util.concurrent.atomic.AtomicInteger();

    private static void rewarded(com.google.android.gms.ads.rewarded.RewardItem reward) {
        REWARDS.incrementAndGet();
        say("game's reward listener", "onUserEarnedReward " + reward.getAmount() + " " + reward.getType());
    }

    /**
     * The AHListener given to every watchAd, watchNativeAd and verifier; it prints the format,
     * unit id and reasons of each block.
     */
    private static void blocked(Object ad, String unitId, AdFormat adFormat, AdBlockReason[] reasons) {
        say("game's AHListener", "onAdBlocked " + adFormat + " " + unitId + " " + java.util.Arrays.toString(reasons));
    }

    private static FullScreenContentCallback gameCallback(String format) {
        // Only show and dismiss are printed; the format label tells the cases apart in the output.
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

    /** The game's MAX listener (of a banner, an interstitial or a rewarded ad): prints what MAX told it, counts rewards. */
    private static GameMaxListener maxListener(String format) {
        return new GameMaxListener(format);
    }

    /**
     * Implementing both MAX listener interfaces lets one class serve the banner, which needs
     * MaxAdViewAdListener, while the fullscreen ads cast it to MaxAdListener or
     * MaxRewardedAdListener.
     */
    private static final class GameMaxListener implements MaxRewardedAdListener, MaxAdViewAdListener {
        private final String who;

        GameMaxListener(String format) {
            this.who = "game's MAX " + format + " listener";
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            say(who, "onAdLoaded, served by " + ad.getNetworkName());
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            say(who, "onAdLoadFailed " + error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            say(who, "onAdDisplayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            say(who, "onAdHidden");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            say(who, "onAdDisplayFailed " + error.getMessage());
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            REWARDS.incrementAndGet();
            say(who, "onUserRewarded " + reward.getAmount() + " " + reward.getLabel());
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }
    }

    /** A Prebid server's answer: one seat, one bid for the impression, serving the creative. */
    private static String prebidResponse(String impId, String creative) throws org.json.JSONException {
        // For impId "imp-1" this builds a seatbid array of one object whose bid array holds one
        // bid with impid imp-1, price 1.2, adm set to the creative and crid imp-1-creative.
        org.json.JSONObject bid = new org.json.JSONObject().put("impid", impId).put("price", 1.2).put("adm", creative)
                .put("crid", impId + "-creative");
        return new org.json.JSONObject().put("seatbid", new org.json.JSONArray().put(new org.json.JSONObject()
                .put("bid", new org.json.JSONArray().put(bid)))).toString();
    }

    /** The VAST video ad of the creative's advertiser. */
    private static String vastOf(String creative) {
        // The VAST's click-through is the landing page of the creative's advertiser, so a blocked
        // and a clean creative differ only in that URL.
        String landing = BAD_CREATIVE.equals(creative) ? "https://malware-casino.example/win" : "https://shop.example/shoes";
        return "<?xml version=\"1.0\"?><VAST version=\"4.0\"><Ad><InLine><Creatives><Creative><Linear><VideoClicks><ClickThrough>"
                + landing + "</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** The game loads an AdMob interstitial that Prebid's AdMob adapter serves for its Prebid bid. */
    private static Object prebidAdMobInterstitial(Activity activity, String creative) throws Exception {
        org.prebid.mobile.InterstitialAdUnit prebid = new org.prebid.mobile.InterstitialAdUnit("prebid-interstitial-config");
        prebid.setServerResponse(prebidResponse("prebid-admob-interstitial-imp", creative));
        // fetchDemand fills a plain Bundle, as the ad is served through Prebid's AdMob
        // interstitial adapter rather than GAM targeting.
        prebid.fetchDemand(new android.os.Bundle());
        AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, interstitial, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                say("game's load callback", "onAdLoaded");
                ad.setFullScreenContentCallback(gameCallback("Prebid interstitial"));
            }
        }, Start::blocked, new PrebidInAppBidding(prebid));
        InterstitialAd.load(activity, "prebid-admob-interstitial-unit", new AdRequest.Builder()
                .setMediationAdapter(new org.prebid.mobile.admob.PrebidInterstitialAdapter("prebid-interstitial-config"))
                .setCreative(creative).build(), (InterstitialAdLoadCallback) callback);
        return interstitial;
    }

    private static void showPrebidAdMobInterstitial(Activity activity, Object ad) throws Exception {
        // The ad is shown and the dialog closed only when the SDK has not reported it blocked.
        if (!heardBlocked(ad, AdFormat.INTERSTITIAL)) {
            ((AHAdMobInterstitialAd) ad).getAdMobInterstitialAd().show(activity);
            closePrebidDialog();
        }
    }

    /** Prebid's dialog shows over the game's own screen: the game does not show an ad its AHListener heard blocked. */
    private static boolean heardBlocked(Object ad, AdFormat format) {
        // An ad counts as blocked only when its state is BLOCKED; any other state, UNKNOWN
        // included, lets the game show it.
        boolean blocked = AppHarbr.getAdResult(ad, format).getAdStateResult() == AdStateResult.BLOCKED;
        if (blocked) {
            say("game", "does not show the ad the SDK blocked");
        }
        return blocked;
    }

    /** The user closes Prebid's ad dialog once it shows. */
    private static void closePrebidDialog() throws InterruptedException {
        // A full 2 s settle gives the dialog time to show; only a dialog still showing is
        // dismissed, and the last idle runs what dismiss posted.
        settle(() -> false);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        say("Prebid's ad dialog on screen", dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "none");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The game's listener of Prebid's banner. */
    private static final class PrebidGameListener implements org.prebid.mobile.api.rendering.listeners.BannerViewListener {
        @Override
        public void onAdLoaded(BannerView bannerView) {
            say("game's Prebid banner listener", "onAdLoaded");
        }

        @Override
        public void onAdDisplayed(BannerView bannerView) {
            say("game's Prebid banner listener", "onAdDisplayed");
        }

        @Override
        public void onAdFailed(BannerView bannerView, org.prebid.mobile.api.exceptions.AdException exception) {
            say("game's Prebid banner listener", "onAdFailed " + exception.getMessage());
        }

        @Override
        public void onAdClicked(BannerView bannerView) {
        }

        @Override
        public void onAdClosed(BannerView bannerView) {
        }
    }

    /** The game loads a GAM banner for the request and hands it to the SDK with its bids. */
    private static AdManagerAdView gamBanner(Activity activity, AdManagerAdRequest.Builder request, InAppBidding bids) throws Exception {
        AdManagerAdView banner = new AdManagerAdView(activity);
        banner.setAdUnitId("gam-banner-unit");
        // The bids go to watchAd before loadAd, so the SDK has them before the banner's load
        // begins.
        AppHarbr.watchAd(AdSdk.GAM, AdFormat.BANNER, banner, null, Start::blocked, bids);
        banner.loadAd(request.build());
        return banner;
    }

    /** The bids the game's in-app bidders gave it for an ad: Prebid's ad unit, Amazon's and Nimbus's answers. */
    private static final class GameBids implements InAppBidding {
        /**
         * Each getter returns its field whatever format and unit id are asked; a null field stands
         * for no bid from that bidder.
         */
        private final Object prebid;
        private final Object amazon;
        private final Object nimbus;

        GameBids(Object prebid, Object amazon, Object nimbus) {
            this.prebid = prebid;
            this.amazon = amazon;
            this.nimbus = nimbus;
        }

        @Override
        public Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId) {
            return prebid;
        }

        @Override
        public Object getAmazonObject(AdFormat adFormat, String mediationAdUnitId) {
            return amazon;
        }

        @Override
        public Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId) {
            return nimbus;
        }
    }

    /** How the game loads one ad with the given creative: it returns the ad object that it handed to the SDK. */
    private interface GameAd {
        /**
         * The returned object is the one getAdResult, the show step and the release are later
         * given.
         */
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
        // Each creative gets its own load, verdict, optional show and release, so nothing of the
        // blocked ad carries over to the clean one.
        for (String creative : new String[]{BAD_CREATIVE, GOOD_CREATIVE}) {
            say(what + " with creative", creative);
            Object ad = gameAd.load(creative);
            // Polls getAdResult for up to 2 s until the state leaves UNKNOWN; on timeout it goes
            // on and prints whatever state is current.
            settle(() -> AppHarbr.getAdResult(ad, format).getAdStateResult() != AdStateResult.UNKNOWN);
            say("getAdResult", AppHarbr.getAdResult(ad, format));
            if (gameShow != null) {
                gameShow.show(ad);
            }
            // Only rewarded formats print the counter, and getAndSet(0) resets it so the next ad
            // starts from zero.
            if (format == AdFormat.REWARDED || format == AdFormat.REWARDED_INTERSTITIAL) {
                say("rewards the game got for this ad", REWARDS.getAndSet(0));
            }
            // Banners are let go with removeAd on the ad object, fullscreen and native ads with
            // releaseAd on the id getAdHashId gives.
            if (format == AdFormat.BANNER) {
                AppHarbr.removeAd(ad, format);
            } else {
                AppHarbr.releaseAd(AppHarbr.getAdHashId(ad), format);
            }
            say("getAdResult after it was let go", AppHarbr.getAdResult(ad, format));
        }
    }

    /**
     * One ad of another network that AdMob serves through that network's mediation adapter, loaded by the game as an
     * AdMob ad of the format; a fullscreen one shows in the network's activity.
     */
    private static void watchUnderAdMob(Activity activity, String what, AdFormat format,
            java.util.function.Supplier<MediationAdapter> adapter, Class<? extends Activity> adActivity) throws Exception {
        // Non-word runs become spaces, then spaces become dashes: "InMobi interstitial (AdMob)"
        // gives "InMobi interstitial AdMob " and, trimmed and lower-cased,
        // "inmobi-interstitial-admob".
        String unit = what.replaceAll("\\W+", " ").trim().replace(' ', '-').toLowerCase(java.util.Locale.US);
        if (format == AdFormat.BANNER) {
            watchEach(what, format, creative -> {
                AdView banner = new AdView(activity);
                banner.setAdUnitId(unit);
                AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, Start::blocked);
                // adapter.get() runs once per load, so each creative is served by a new adapter.
                banner.loadAd(new AdRequest.Builder().setCreative(creative).setMediationAdapter(adapter.get()).build());
                return banner;
            }, null);
        } else if (format == AdFormat.INTERSTITIAL) {
            watchEach(what, format, creative -> {
                AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, format, interstitial, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Nothing is printed here; only the content callback labelled with the
                        // case name is attached.
                        ad.setFullScreenContentCallback(gameCallback(what));
                    }
                }, Start::blocked);
                InterstitialAd.load(activity, unit, new AdRequest.Builder().setCreative(creative).setMediationAdapter(adapter.get()).build(),
                        (InterstitialAdLoadCallback) callback);
                return interstitial;
            }, ad -> {
                ((AHAdMobInterstitialAd) ad).getAdMobInterstitialAd().show(activity);
                showAdActivity(adActivity);
            });
        } else {
            watchEach(what, format, creative -> {
                AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
                Object callback = AppHarbr.watchAd(AdSdk.ADMOB, format, rewarded, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        ad.setFullScreenContentCallback(gameCallback(what));
                    }
                }, Start::blocked);
                RewardedAd.load(activity, unit, new AdRequest.Builder().setCreative(creative).setMediationAdapter(adapter.get()).build(),
                        (RewardedAdLoadCallback) callback);
                return rewarded;
            }, ad -> {
                ((AHAdMobRewardedAd) ad).getAdMobRewardedAd().show(activity, Start::rewarded);
                showAdActivity(adActivity);
            });
        }
    }

    /** The game loads a LevelPlay interstitial through the SDK's listener and waits until it hears that it is ready. */
    private static Object loadLevelPlayInterstitial() throws Exception {
        IronsourceInterstitialAd interstitial = new IronsourceInterstitialAd("levelplay-interstitial");
        java.util.concurrent.atomic.AtomicBoolean ready = new java.util.concurrent.atomic.AtomicBoolean();
        // LevelPlay receives the listener watchAd returns for the game's listener; only onAdReady
        // changes state, by setting ready.
        IronSource.setLevelPlayInterstitialListener((LevelPlayInterstitialListener) AppHarbr.watchAd(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL,
                interstitial, new LevelPlayInterstitialListener() {
                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        say("game's LevelPlay interstitial listener", "onAdReady " + adInfo.getAdNetwork());
                        ready.set(true);
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError error) {
                        say("game's LevelPlay interstitial listener", "onAdLoadFailed " + error);
                    }

                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                        say("game's LevelPlay interstitial listener", "onAdOpened " + adInfo.getAdNetwork());
                    }

                    @Override
                    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                        say("game's LevelPlay interstitial listener", "onAdShowFailed " + error);
                    }

                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        say("game's LevelPlay interstitial listener", "onAdClosed " + adInfo.getAdNetwork());
                    }
                }, Start::blocked));
        IronSource.loadInterstitial();
        // Up to four settles, 8 s, stopping once onAdReady has set ready; the ad is returned
        // either way.
        for (int i = 0; i < 4 && !ready.get(); i++) {
            settle(ready::get);
        }
        return interstitial;
    }

    private static void showLevelPlayInterstitial(Object ad) throws Exception {
        // Shows whatever interstitial LevelPlay holds; the ad argument is used only to read the
        // result afterwards.
        IronSource.showInterstitial();
        showAdActivity(ControllerActivity.class);
        say("getAdResult after it was shown", AppHarbr.getAdResult(ad, AdFormat.INTERSTITIAL));
    }

    private static LevelPlayRewardedVideoManualListener levelPlayRewardedListener() {
        return new LevelPlayRewardedVideoManualListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                say("game's LevelPlay rewarded listener", "onAdReady " + adInfo.getAdNetwork());
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                say("game's LevelPlay rewarded listener", "onAdLoadFailed " + error);
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                say("game's LevelPlay rewarded listener", "onAdOpened " + adInfo.getAdNetwork());
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                say("game's LevelPlay rewarded listener", "onAdShowFailed " + error);
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                say("game's LevelPlay rewarded listener", "onAdClicked");
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // Rewards are counted and printed from the placement, not from adInfo.
                REWARDS.incrementAndGet();
                say("game's LevelPlay rewarded listener", "onAdRewarded " + placement.getRewardAmount() + " " + placement.getRewardName());
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                say("game's LevelPlay rewarded listener", "onAdClosed " + adInfo.getAdNetwork());
            }
        };
    }

    private static RewardVideoListener mintegralRewardedListener() {
        String who = "game's Mintegral rewarded listener";
        return new RewardVideoListener() {
            public void onLoadSuccess(MBridgeIds ids) { say(who, "onLoadSuccess " + ids.getUnitId()); }
            public void onVideoLoadSuccess(MBridgeIds ids) { }
            public void onVideoLoadFail(MBridgeIds ids, String message) { say(who, "onVideoLoadFail " + message); }
            public void onAdShow(MBridgeIds ids) { say(who, "onAdShow"); }
            public void onShowFail(MBridgeIds ids, String message) { say(who, "onShowFail " + message); }
            public void onVideoAdClicked(MBridgeIds ids) { }
            public void onVideoComplete(MBridgeIds ids) { }
            public void onEndcardShow(MBridgeIds ids) { }

            public void onAdClose(MBridgeIds ids, RewardInfo reward) {
                // A reward counts only when RewardInfo reports a complete view; otherwise "no
                // reward" is printed.
                if (reward.isCompleteView()) REWARDS.incrementAndGet();
                say(who, "onAdClose " + (reward.isCompleteView() ? "rewarded " + reward.getRewardAmount() + " " + reward.getRewardName() : "no reward"));
            }
        };
    }

    private static InterstitialListener mintegralInterstitialListener() {
        String who = "game's Mintegral interstitial listener";
        return new InterstitialListener() {
            public void onInterstitialLoadSuccess(MBridgeIds ids) { say(who, "onInterstitialLoadSuccess " + ids.getUnitId()); }
            public void onInterstitialLoadFail(MBridgeIds ids, String message) { say(who, "onInterstitialLoadFail " + message); }
            public void onInterstitialShowSuccess(MBridgeIds ids) { say(who, "onInterstitialShowSuccess"); }
            public void onInterstitialShowFail(MBridgeIds ids, String message) { say(who, "onInterstitialShowFail " + message); }
            public void onInterstitialAdClick(MBridgeIds ids) { }
            public void onInterstitialClosed(MBridgeIds ids) { say(who, "onInterstitialClosed"); }
        };
    }

    private static InterstitialVideoListener mintegralInterstitialVideoListener() {
        String who = "game's Mintegral interstitial video listener";
        return new InterstitialVideoListener() {
            public void onLoadSuccess(MBridgeIds ids) { say(who, "onLoadSuccess " + ids.getUnitId()); }
            public void onVideoLoadSuccess(MBridgeIds ids) { }
            public void onVideoLoadFail(MBridgeIds ids, String message) { say(who, "onVideoLoadFail " + message); }
            public void onAdShow(MBridgeIds ids) { say(who, "onAdShow"); }
            public void onAdClose(MBridgeIds ids, RewardInfo reward) { say(who, "onAdClose"); }
            public void onShowFail(MBridgeIds ids, String message) { say(who, "onShowFail " + message); }
            public void onVideoAdClicked(MBridgeIds ids) { }
            public void onVideoComplete(MBridgeIds ids) { }
            // onAdCloseWithIVReward is left empty, so no reward of an interstitial video reaches
            // REWARDS.
            public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo reward) { }
            public void onEndcardShow(MBridgeIds ids) { }
        };
    }

    /** The network's ad unit, among the custom parameters that a platform hands over (the SDK empties them when done). */
    private static java.util.Map<String, Object> unit() {
        // A new map per call, since the SDK empties the custom parameters it was handed; a shared
        // map would reach the second verifyAd empty.
        java.util.Map<String, Object> customParams = new java.util.HashMap<>();
        customParams.put("ad_unit_id", "network-unit");
        return customParams;
    }

    /** A mediation platform's own ad object, holding the network's ad that it mediated. */
    private static final class PlatformAd {
        /**
         * Holds the network's ad that showRewarded unwraps before calling show.
         */
        final Object networkAd;

        PlatformAd(Object networkAd) {
            this.networkAd = networkAd;
        }
    }

    private static AdView loadBanner(Activity activity, String creative) {
        AdView banner = new AdView(activity);
        banner.setAdUnitId("network-banner-unit");
        banner.loadAd(new AdRequest.Builder().setCreative(creative).build());
        // One looper idle runs what loadAd posted; the banner is returned whether or not it
        // loaded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return banner;
    }

    /** An AdMob interstitial or rewarded ad, loaded as a platform's network adapter loads it. */
    private static Object loadFullscreen(Activity activity, AdFormat format, String creative) {
        // The loaded ad is collected in an AtomicReference; after one idle it is returned, or null
        // if the load callback has not run by then.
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
                // Only the format, origin and reasons are printed from each incident; advanced
                // reasons and timestamps are ignored.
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

    /** The LevelPlay interstitial stats that the SDK keeps in its database. */
    private static LevelPlayMissedAd levelPlayStats() {
        // Reads from levelplay_table where ad_format equals "2", the same selection the seeded row
        // used, and converts the row back through DataConvertorLevelPlayMissedAd.
        return AHStorage.getInstance().read(new StorageQuery("levelplay_table", new String[]{"ad_format"}, new String[]{"2"},
                StorageQuery.Operator.EQUAL, null, null, 1), new DataConvertorLevelPlayMissedAd());
    }

    /**
     * A direct mediation platform's verifier of one format, asked about the AdMob ad that the platform loaded with a
     * blocked and with a clean creative (through watchEach): the status verifyAd answers, then what the platform's
     * listener heard. The platform tells the verifier when it shows a fullscreen ad.
     */
    private static void verifyEach(String what, AdSdk platform, AdFormat format, GameAd networkAd, GameShow show) throws Exception {
        // One verifier per call serves both creatives of the case; the ad it is asked about is the
        // network's AdMob ad, reported with AdSdk.ADMOB and the unit "network-unit".
        BaseMediationAdapter verifier = AppHarbr.useAsDirectMediation().createAdapter(platform, format, Start::blocked);
        watchEach(what, format, creative -> {
            Object ad = networkAd.load(creative);
            AdQualityTimeoutListener listener = new AdQualityTimeoutListener(platformListener(what + " platform's listener"), null);
            say(what + " verifyAd", verifier.verifyAd(ad, "ad-id", AdSdk.ADMOB, "network-unit", "AdMob", "placement", null, unit(), listener));
            // Waits up to 2 s for the platform's listener to record an event before the ad goes
            // back to watchEach.
            settle(() -> listener.lastEventTime == null);
            return ad;
        }, show == null ? null : ad -> {
            // At show time the platform calls verifyAd again, with a display listener this time,
            // and only then shows the ad.
            verifier.verifyAd(ad, "ad-id", AdSdk.ADMOB, "network-unit", "AdMob", "placement", null, unit(),
                    platformListener(what + " platform's display listener"));
            show.show(ad);
        });
    }

    /** The shown ad's activity comes to the front, stays a moment, and is closed by the user unless the SDK closed it. */
    private static <A extends Activity> void showAdActivity(Class<A> adActivity) throws InterruptedException {
        // Builds and sets up the activity as if the ad had opened it, waits up to 2 s for the SDK
        // to finish it, otherwise presses back as the user would, then tears it down and settles
        // for 2 s more.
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
        org.json.JSONObject json = new org.json.JSONObject(body);
        org.json.JSONObject meta = json.getJSONObject("meta");
        // The network id comes from meta.man, falling back to the top-level man and then 0. If man
        // is 3 and some AdSdk's getId is 3, the result is "adup displayName data"; with no match
        // the name is left out.
        int network = meta.optInt("man", json.optInt("man"));
        for (AdSdk sdk : AdSdk.values()) {
            if (sdk.getId() == network) {
                return meta.optString("adup") + " " + sdk.getDisplayName() + " " + meta.optString("data");
            }
        }
        return meta.optString("adup") + " " + meta.optString("data");
    }

    /** Runs the main looper until the condition holds, for two seconds at most. */
    private static void settle(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 40 rounds of an idle and a 50 ms sleep, about 2 s; the condition is checked
        // before each round, so a condition that already holds costs only the final idle.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The last idle always runs, even when the loop ended on its first check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the SDK's initialized flag is as expected, for ten seconds at most. */
    private static void awaitSdk(boolean initialized) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 s before giving up with the flag unchanged.
        for (int i = 0; i < 200 && AppHarbr.isInitialized() != initialized; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void say(String what, Object value) {
        // Every line is logged at info level under the tag Start as label, colon and value, and
        // reaches standard output through ShadowLog.stream.
        Log.i("Start", what + ": " + value);
    }
}
