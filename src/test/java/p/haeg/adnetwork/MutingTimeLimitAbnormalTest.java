/*
 * Exercises four SDK features against a local service under Robolectric: muting a shown video ad,
 * closing a fullscreen ad kept open past its time limit, reporting a held main thread as an ANR,
 * and finding a video player that an ad creates late. Each test first calls start with its own
 * configuration builder. Most then load an AdMob ad through AppHarbr.watchAd, wait until it is
 * VERIFIED, show it and open an AdActivity screen for the SDK to act on. Screens built by
 * showAdScreen are kept so tearDown can destroy them along with the service. Every wait uses
 * settle, imported from AdMobAdsTest.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;
import sdkservice.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static p.haeg.adnetwork.AdMobAdsTest.GOOD;
import static p.haeg.adnetwork.AdMobAdsTest.settle;

/** A video's sound muted, a fullscreen ad closed past its time limit, ANRs and abnormal ads reported. */
@RunWith(RobolectricTestRunner.class)
public class MutingTimeLimitAbnormalTest {
    /**
     * Holds every AdActivity that showAdScreen built, so tearDown can pause, stop and destroy each
     * one after the test.
     */
    final List<ActivityController<AdActivity>> screens = new ArrayList<>();
    SdkService service;
    Activity activity;

    /**
     * Builds a fresh activity and service, and points the SDK at that service through the
     * sdk.service.url system property before initializing.
     */
    void start(AHSdkConfiguration.Builder configuration) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        System.setProperty("sdk.service.url", service.address());
        // If AppHarbr already has a context from an earlier test, the stored "_ts" long of each of
        // the three config keys is reset to 0 before initializing again.
        if (AppHarbr.getContext() != null) {
            for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
                com.appharbr.sdk.storage.AHStorage.getInstance().putLong(config + "_ts", 0);
            }
        }
        // The init listener is told, with a mediation integrated, once the SDK has taken its configs.
        java.util.concurrent.atomic.AtomicBoolean initialized = new java.util.concurrent.atomic.AtomicBoolean();
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, configuration.build(), () -> initialized.set(true));
        settle(initialized::get);
        // Once initialization has finished, mediation is set back to not integrated for the test
        // body.
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    @After
    public void tearDown() {
        screens.forEach(screen -> screen.pause().stop().destroy());
        service.close();
    }

    /**
     * Robolectric's setup() drives the AdActivity through create, start and resume, so a resumed
     * ad screen exists for the SDK to see.
     */
    ActivityController<AdActivity> showAdScreen() {
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class).setup();
        screens.add(screen);
        return screen;
    }

    /** An AdMob rewarded interstitial whose video starts at full volume, shown. */
    RewardedInterstitialAd showVideoAd() throws Exception {
        AHAdmobRewardedInterstitialAd holder = new AHAdmobRewardedInterstitialAd();
        // watchAd returns the callback to load with, not the one passed in. It is cast back to the
        // AdMob callback type, and the holder later exposes the loaded ad.
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL, holder, new RewardedInterstitialAdLoadCallback() { }, null);
        // setVideo(1f) makes the video start at volume 1, the value the unmuted test expects to
        // keep.
        RewardedInterstitialAd.load(activity, "video-unit", new AdRequest.Builder().setCreative(GOOD).setVideo(1f).build(),
                (RewardedInterstitialAdLoadCallback) callback);
        // The ad is shown only after its verdict is VERIFIED, so later checks concern a clean,
        // shown ad.
        settle(() -> AppHarbr.getAdResult(holder, AdFormat.REWARDED_INTERSTITIAL).getAdStateResult() == AdStateResult.VERIFIED);
        holder.getRewardedInterstitialAd().show(activity, reward -> { });
        showAdScreen();
        return holder.getRewardedInterstitialAd();
    }

    AHAdMobInterstitialAd showInterstitial() throws Exception {
        AHAdMobInterstitialAd holder = new AHAdMobInterstitialAd();
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, holder, new InterstitialAdLoadCallback() { }, null);
        InterstitialAd.load(activity, "interstitial-unit", new AdRequest.Builder().setCreative(GOOD).build(), (InterstitialAdLoadCallback) callback);
        settle(() -> AppHarbr.getAdResult(holder, AdFormat.INTERSTITIAL).getAdStateResult() == AdStateResult.VERIFIED);
        holder.getAdMobInterstitialAd().show(activity);
        return holder;
    }

    boolean received(String path, String text) {
        return service.received.stream().anyMatch(r -> r.startsWith("POST " + path) && r.contains(text));
    }

    @Test
    public void aVideoThatStartsWithSoundIsMutedWhenThePublisherMutesAds() throws Exception {
        start(new AHSdkConfiguration.Builder("test-key").withMuteAds(true));
        RewardedInterstitialAd ad = showVideoAd();
        // Gives muting at most two settle passes and stops early once the volume is 0. If it never
        // reaches 0, the assertion fails with the last volume.
        for (int i = 0; i < 2 && ad.getVideo().getVolume() != 0f; i++) {
            settle(() -> ad.getVideo().getVolume() == 0f);
        }
        assertEquals(0f, ad.getVideo().getVolume(), 0f);
    }

    @Test
    public void withoutThePublishersMutingTheSoundStaysOn() throws Exception {
        start(new AHSdkConfiguration.Builder("test-key"));
        RewardedInterstitialAd ad = showVideoAd();
        // The condition is never true, so settle always runs all its rounds. This gives the SDK
        // that whole span to act before the volume is checked; the same wait is used at 359 and
        // 368.
        settle(() -> false);
        assertEquals(1f, ad.getVideo().getVolume(), 0f);
    }

    @Test
    public void anInterstitialLeftOpenPastItsLimitIsClosedAndItsAbnormalRecordSent() throws Exception {
        // Sets a time limit of 1 for AdMob interstitials only; the test expects the screen to
        // finish without any user action.
        start(new AHSdkConfiguration.Builder("test-key").withTimeLimit(AdFormat.INTERSTITIAL, 1, AdSdk.ADMOB));
        AHAdMobInterstitialAd ad = showInterstitial();
        ActivityController<AdActivity> screen = showAdScreen();
        settle(() -> screen.get().isFinishing());
        assertTrue(screen.get().isFinishing());
        // The forced close is looked for in POST bodies to /api/report by the
        // APP_EXPERIENCE_FORCE_CLOSE_AD marker. It is polled first because it arrives
        // asynchronously.
        settle(() -> received("/api/report", "APP_EXPERIENCE_FORCE_CLOSE_AD"));
        assertTrue(received("/api/report", "APP_EXPERIENCE_FORCE_CLOSE_AD"));

        // The abnormal record is checked only after the ad is released and sendData runs on the IO
        // dispatcher, and it is matched by the ad's unit id.
        AppHarbr.releaseAd(AppHarbr.getAdHashId(ad), AdFormat.INTERSTITIAL);
        AbnormalAdManager.INSTANCE.sendData(Dispatchers.getIO());
        settle(() -> received("/api/abnormal", "interstitial-unit"));
        assertTrue(received("/api/abnormal", "interstitial-unit"));
    }

    @Test
    public void aRewardedAdClosedPastItsLimitInDebugModeRewardsOnceAndItsCheckCountsOne() throws Exception {
        // Uses debug mode plus a time limit of 1 for AdMob rewarded ads, so the same forced close
        // happens to a rewarded ad.
        start(new AHSdkConfiguration.Builder("test-key").withDebug(true, false).withTimeLimit(AdFormat.REWARDED, 1, AdSdk.ADMOB));
        AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, holder, new RewardedAdLoadCallback() { }, null);
        RewardedAd.load(activity, "rewarded-unit", new AdRequest.Builder().setCreative(GOOD).build(), (RewardedAdLoadCallback) callback);
        settle(() -> AppHarbr.getAdResult(holder, AdFormat.REWARDED).getAdStateResult() == AdStateResult.VERIFIED);
        List<Integer> rewards = new ArrayList<>();
        holder.getAdMobRewardedAd().show(activity, reward -> rewards.add(reward.getAmount()));
        ActivityController<AdActivity> screen = showAdScreen();
        settle(() -> screen.get().isFinishing());
        assertTrue(screen.get().isFinishing());
        AppHarbr.releaseAd(AppHarbr.getAdHashId(holder), AdFormat.REWARDED);
        // The automation's last error is awaited until it starts with REWARD. It must show
        // RewardCallCount[1] and isError must stay false. The game's own reward callback ran
        // exactly once even though the SDK closed the ad.
        settle(() -> RewardTestAutomation.INSTANCE.getLastError().startsWith("REWARD"));
        assertTrue(RewardTestAutomation.INSTANCE.getLastError(), RewardTestAutomation.INSTANCE.getLastError().contains("RewardCallCount[1]"));
        assertFalse(RewardTestAutomation.INSTANCE.isError());
        assertEquals(1, rewards.size());
    }

    @Test
    public void anInterstitialOfAnSdkOutsideTheTimeLimitListStaysOpen() throws Exception {
        // The limit is listed for GAM only, so the AdMob interstitial shown here must stay open.
        start(new AHSdkConfiguration.Builder("test-key").withTimeLimit(AdFormat.INTERSTITIAL, 1, AdSdk.GAM));
        showInterstitial();
        ActivityController<AdActivity> screen = showAdScreen();
        settle(() -> false);
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aMainThreadHeldWhileAnAdShowsIsReportedAsAnAnr() throws Exception {
        start(new AHSdkConfiguration.Builder("test-key"));
        showInterstitial();
        showAdScreen();
        settle(() -> false);
        // The test thread sleeps 11 seconds without idling the main looper, so main-thread work
        // stays queued that long. The settle after it resumes the looper and waits for app_anr at
        // /api/event.
        Thread.sleep(11_000);
        settle(() -> received("/api/event", "app_anr"));
        assertTrue(received("/api/event", "app_anr"));
    }

    /** An ad whose video player is made only after the muter first looks. */
    static class LateVideo {
        /**
         * volatile because the test thread writes it while the poller, run on IO dispatchers,
         * reads it.
         */
        volatile android.media.MediaPlayer player;
    }

    @Test
    public void aPlayerThatTheAdMakesLaterIsFoundByPolling() throws Exception {
        start(new AHSdkConfiguration.Builder("test-key"));
        LateVideo ad = new LateVideo();
        java.util.concurrent.atomic.AtomicReference<Object> found = new java.util.concurrent.atomic.AtomicReference<>();
        // The poller gets 50, 2000 and 2. extract starts before any player exists, so only a later
        // poll can find it.
        new VideoPlayerAdapter(new PlayerParams(AdSdk.BID_MACHINE, AdFormat.REWARDED, DataType.VAST, IoDispatcherHolder.scope(),
                ReflectionId.UNCACHEABLE, Dispatchers.getIO(), Dispatchers.getIO(), null,
                com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner.AD,
                new PollerConfig(50, 2000, 2, IoDispatcherHolder.scope(), null, null)))
                .extract(android.media.MediaPlayer.class, ad, player -> {
                    found.set(player);
                    return kotlin.Unit.INSTANCE;
                });
        // The 200 ms pause makes the player appear after extract's first look.
        Thread.sleep(200);
        ad.player = new android.media.MediaPlayer();
        settle(() -> found.get() != null);
        // == checks that the callback received the very instance put on the ad, not just any
        // MediaPlayer.
        assertTrue(found.get() == ad.player);
    }
}
