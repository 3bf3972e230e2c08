/*
 * Checks how the SDK watches AdMob banner, interstitial, rewarded and rewarded-interstitial ads
 * under Robolectric, and what it decides about each. Every test loads an ad through the SDK and
 * then checks three things: the verdict from AppHarbr.getAdResult, the events the game's own
 * callbacks append to heard, and the reports the SdkService records in received. setUp gives the
 * SDK a new SdkService through a system property and waits for initialization before any ad is
 * loaded. Each load helper swaps the game's callback for the one AppHarbr.watchAd returns, then
 * polls with settle until a verdict or failure shows up. show and watchAndClose drive the ad's
 * AdActivity, and tearDown destroys any screen still held in screens.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.appharbr.sdk.storage.AHStorage;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import sdkservice.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game hands AdMob ads to the SDK, which checks each creative against the service's block list. */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdsTest {
    /**
     * The tests expect this creative's link to be on the block list, so every load of it must end
     * BLOCKED with the reason BLOCK_LIST.
     */
    static final String BAD = "<html><body><a href=\"https://malware-casino.example/win\">Win</a></body></html>";
    /**
     * Expected to pass the check and end VERIFIED, with a displayed report sent to the service.
     */
    static final String GOOD = "<html><body><a href=\"https://shop.example/shoes\">Shoes</a></body></html>";

    /**
     * Game callbacks and the AHListener append to this list while the test thread reads it in
     * settle conditions. A copy-on-write list lets those reads iterate while appends happen.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Formats a block as, for example, "blocked INTERSTITIAL [BLOCK_LIST]", because
     * Arrays.toString of a one-reason array gives "[BLOCK_LIST]". Tests match that exact text.
     */
    final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + Arrays.toString(reasons));
    /**
     * Holds the AdActivity controllers still open so tearDown can destroy them; watchAndClose
     * takes out the one it destroys itself.
     */
    final List<ActivityController<AdActivity>> screens = new java.util.ArrayList<>();
    SdkService service;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        // The service's address goes into sdk.service.url before initialize runs, so the SDK
        // started below is pointed at this test's service.
        System.setProperty("sdk.service.url", service.address());
        // The SDK has no context before its first initialization, so storage is only touched on
        // later tests. Then the _ts timestamps of the three configs are set to 0, so the stored
        // copies count as old.
        if (AppHarbr.getContext() != null) {
            for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
                AHStorage.getInstance().putLong(config + "_ts", 0);
            }
        }
        // The init listener is told once the SDK has taken its fresh configs; it is told only with a
        // mediation integrated, which the ads below then go without.
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), () -> heard.add("initialized"));
        // Removing the marker both ends the wait and leaves heard empty, so each test starts
        // counting events from nothing.
        settle(() -> heard.remove("initialized"));
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    @After
    public void tearDown() {
        // The ads' screens are closed, so none stays in front for the next test.
        screens.forEach(screen -> screen.pause().stop().destroy());
        // Each test gets its own service from setUp, so this one is closed only after the screens
        // are torn down.
        service.close();
    }

    /** Runs the main looper until the condition holds, while the SDK's background work goes on. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 20 ms, about 4 seconds. The condition is checked before each
        // round, and a timeout does not fail the test; the assertions that follow do.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Runs the tasks the SDK has posted to the main looper; the sleep gives its background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever was posted after the final check, even when the condition
        // already held or the rounds ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AdStateResult resultOf(Object ad, AdFormat adFormat) {
        // Asks about the same object that was passed to watchAd. UNKNOWN means the SDK holds no
        // verdict for it, for example after a failed load or a removal.
        return AppHarbr.getAdResult(ad, adFormat).getAdStateResult();
    }

    boolean reported(String verdict) {
        // The report body carries its JSON as an escaped string, so the match looks for
        // backslash-quotes. For "displayed" it looks for \"verdict\":\"displayed\" in a POST to
        // /api/report.
        return service.received.stream().anyMatch(r -> r.startsWith("POST /api/report") && r.contains("\\\"verdict\\\":\\\"" + verdict + "\\\""));
    }

    AHAdMobInterstitialAd loadInterstitial(String creative) throws Exception {
        // Passed empty to watchAd; the SDK puts the loaded ad into it, and tests later read it
        // through getAdMobInterstitialAd.
        AHAdMobInterstitialAd holder = new AHAdMobInterstitialAd();
        InterstitialAdLoadCallback game = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                heard.add("loaded");
                // Adds the game's own fullscreen callback, so "shown" and "dismissed" show whether
                // the game still hears the ad's life after the SDK steps in.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        heard.add("shown");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        heard.add("dismissed");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                heard.add("failed " + error.getMessage());
            }
        };
        // Returns the callback to hand to AdMob in place of game. The load result passes through
        // the SDK first, and game still hears "loaded" afterwards.
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, holder, game, ahListener);
        // Each request carries its own creative; a null creative makes the load fail with "No
        // fill.".
        InterstitialAd.load(activity, "interstitial-unit", new com.google.android.gms.ads.AdRequest.Builder().setCreative(creative).build(), (InterstitialAdLoadCallback) callback);
        // && binds before ||, so the wait ends when there is a verdict, or when a null-creative
        // load has reported something. A failed load never gets a verdict, so without the second
        // part it would wait the full 4 seconds.
        settle(() -> resultOf(holder, AdFormat.INTERSTITIAL) != AdStateResult.UNKNOWN || !heard.isEmpty() && creative == null);
        return holder;
    }

    /** Shows the ad as the game does; the ad's activity comes to the front. */
    ActivityController<AdActivity> show(Runnable show, String heardLast) throws InterruptedException {
        // The ad is shown first, and the AdActivity is built after it, as the ad's own screen
        // coming to the front.
        show.run();
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class).setup();
        screens.add(screen);
        // heardLast is "shown" for an ad that should stay up, and "dismissed" when the SDK is
        // expected to close it.
        settle(() -> heard.contains(heardLast));
        return screen;
    }

    AdView loadBanner(String creative) throws Exception {
        AdView adView = new AdView(activity);
        adView.setAdUnitId("banner-unit");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }
        });
        // Puts the banner into a parent view; removeBannerViews later finds the banner through
        // that parent.
        activity.setContentView(adView);
        // For a banner, watchAd returns null: there is no callback to pass on. The SDK puts its
        // own listener on the AdView instead, which the removal test depends on.
        assertEquals(null, AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, adView, null, ahListener));
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().setCreative(creative).build());
        // Waits for both the verdict and the game's "loaded", since the game listener must still
        // hear the load.
        settle(() -> resultOf(adView, AdFormat.BANNER) != AdStateResult.UNKNOWN && heard.contains("loaded"));
        return adView;
    }

    @Test
    public void aBannerIsCheckedWhileTheGameStillHearsItsListener() throws Exception {
        AdView bad = loadBanner(BAD);
        // The bad banner is blocked, and the AHListener hears the BLOCK_LIST reason.
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.BANNER));
        assertTrue(heard.toString(), heard.contains("blocked BANNER [BLOCK_LIST]"));

        heard.clear();
        AdView good = loadBanner(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.BANNER));
        // Exactly "[loaded]": the clean banner adds no blocked entry, and the game still hears its
        // load.
        assertEquals("[loaded]", heard.toString());
        settle(() -> reported("displayed"));
        // The blocked report comes from the first banner and the displayed report from the second;
        // both are checked once the displayed one arrives.
        assertTrue(service.received.toString(), reported("blocked") && reported("displayed"));
    }

    @Test
    public void aRemovedOrReleasedAdAnswersNoResultAndTheGameGetsItsListenerBack() throws Exception {
        AdView banner = loadBanner(GOOD);
        // Taken while the banner is watched, so it is the SDK's listener; after removal the AdView
        // must hold a different one.
        AdListener proxy = banner.getAdListener();
        // Removal goes by the banner's parent view group, which exists because loadBanner set the
        // AdView as the content view.
        AppHarbr.removeBannerViews(java.util.Collections.singletonList((android.view.ViewGroup) banner.getParent()));
        assertEquals(AdStateResult.UNKNOWN, resultOf(banner, AdFormat.BANNER));
        assertTrue(banner.getAdListener() != proxy);

        AHAdMobInterstitialAd interstitial = loadInterstitial(GOOD);
        // A fullscreen ad is released by its hash id rather than by the object, and it then
        // answers UNKNOWN as well.
        AppHarbr.releaseAd(AppHarbr.getAdHashId(interstitial), AdFormat.INTERSTITIAL);
        assertEquals(AdStateResult.UNKNOWN, resultOf(interstitial, AdFormat.INTERSTITIAL));
    }

    AHAdmobRewardedInterstitialAd loadRewardedInterstitial(String creative) throws Exception {
        AHAdmobRewardedInterstitialAd holder = new AHAdmobRewardedInterstitialAd();
        RewardedInterstitialAdLoadCallback game = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                heard.add("loaded");
                // Rewarded and rewarded-interstitial ads share one game callback, so both log the
                // same "shown" and "dismissed" events.
                ad.setFullScreenContentCallback(gameCallback());
            }
        };
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL, holder, game, ahListener);
        RewardedInterstitialAd.load(activity, "ri-unit", new com.google.android.gms.ads.AdRequest.Builder().setCreative(creative).build(),
                (RewardedInterstitialAdLoadCallback) callback);
        // Waits for both the verdict and "loaded" before the test reads the holder.
        settle(() -> resultOf(holder, AdFormat.REWARDED_INTERSTITIAL) != AdStateResult.UNKNOWN && heard.contains("loaded"));
        return holder;
    }

    FullScreenContentCallback gameCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                heard.add("shown");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                heard.add("dismissed");
            }
        };
    }

    @Test
    public void aRewardedInterstitialIsCheckedBeforeItIsShown() throws Exception {
        AHAdmobRewardedInterstitialAd bad = loadRewardedInterstitial(BAD);
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.REWARDED_INTERSTITIAL));
        assertTrue(heard.toString(), heard.contains("blocked REWARDED_INTERSTITIAL [BLOCK_LIST]"));
        // The blocked ad is still shown as the game would show it; the SDK closes it, so the wait
        // ends on "dismissed" and the screen is finishing.
        ActivityController<AdActivity> screen = show(() -> bad.getRewardedInterstitialAd().show(activity, reward -> heard.add("reward")), "dismissed");
        assertTrue(screen.get().isFinishing());

        heard.clear();
        AHAdmobRewardedInterstitialAd good = loadRewardedInterstitial(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.REWARDED_INTERSTITIAL));
        // The reward logs its amount, so "reward 10" in the expected list is the amount the ad
        // gives.
        screen = show(() -> good.getRewardedInterstitialAd().show(activity, reward -> heard.add("reward " + reward.getAmount())), "shown");
        watchAndClose(screen);
        // The order proves that the reward lands between shown and dismissed, and only once.
        assertEquals("[loaded, shown, reward 10, dismissed]", heard.toString());
        settle(() -> reported("displayed"));
        assertTrue(reported("displayed"));
    }

    AHAdMobRewardedAd loadRewarded(String creative) throws Exception {
        AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
        RewardedAdLoadCallback game = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                heard.add("loaded");
                ad.setFullScreenContentCallback(gameCallback());
            }
        };
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, holder, game, ahListener);
        RewardedAd.load(activity, "rewarded-unit", new com.google.android.gms.ads.AdRequest.Builder().setCreative(creative).build(), (RewardedAdLoadCallback) callback);
        settle(() -> resultOf(holder, AdFormat.REWARDED) != AdStateResult.UNKNOWN && heard.contains("loaded"));
        return holder;
    }

    /** The user watches the shown ad to its end and closes it: the stand-in pays the reward as it closes. */
    void watchAndClose(ActivityController<AdActivity> screen) throws InterruptedException {
        // Taken out first, so tearDown does not destroy this screen a second time.
        screens.remove(screen);
        // The back press is the user closing the ad; the pause, stop and destroy that follow
        // complete the screen's lifecycle.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // The close reaches the game as "dismissed"; the wait ends there.
        settle(() -> heard.contains("dismissed"));
    }

    @Test
    public void aRewardedAdGivesTheRewardOnceUnlessItIsBlocked() throws Exception {
        AHAdMobRewardedAd good = loadRewarded(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.REWARDED));
        watchAndClose(show(() -> good.getAdMobRewardedAd().show(activity, reward -> heard.add("reward " + reward.getAmount())), "shown"));
        assertEquals("[loaded, shown, reward 10, dismissed]", heard.toString());

        heard.clear();
        AHAdMobRewardedAd bad = loadRewarded(BAD);
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.REWARDED));
        // The blocked rewarded ad is closed by the SDK, yet watchAndClose still runs the user's
        // close, to show no reward is paid even then.
        ActivityController<AdActivity> screen = show(() -> bad.getAdMobRewardedAd().show(activity, reward -> heard.add("reward")), "dismissed");
        assertTrue(screen.get().isFinishing());
        watchAndClose(screen);
        // Looks for the exact entry "reward", which is what this blocked ad's reward callback
        // would add.
        assertFalse(heard.toString(), heard.contains("reward"));
        assertTrue(heard.toString(), heard.contains("blocked REWARDED [BLOCK_LIST]"));
    }

    @Test
    public void anAdThatFailsToLoadReachesTheGameUnjudged() throws Exception {
        AHAdMobInterstitialAd holder = loadInterstitial(null);
        // The failure reaches the game unchanged and nothing else is heard, not even a block.
        assertEquals("[failed No fill.]", heard.toString());
        assertEquals(AdStateResult.UNKNOWN, resultOf(holder, AdFormat.INTERSTITIAL));
        // No verdict was made, so neither kind of report may be sent.
        assertFalse(reported("blocked") || reported("displayed"));
    }

    @Test
    public void anInterstitialWhoseCreativeIsOnTheBlockListIsBlockedAndClosed() throws Exception {
        AHAdMobInterstitialAd holder = loadInterstitial(BAD);

        assertEquals(AdStateResult.BLOCKED, resultOf(holder, AdFormat.INTERSTITIAL));
        assertTrue(heard.toString(), heard.contains("blocked INTERSTITIAL [BLOCK_LIST]"));
        // The block is reported to the service before the ad is ever shown.
        settle(() -> reported("blocked"));
        assertTrue(service.received.toString(), reported("blocked"));

        // Showing a blocked interstitial must end with the SDK closing its screen and the game
        // hearing "dismissed".
        ActivityController<AdActivity> screen = show(() -> holder.getAdMobInterstitialAd().show(activity), "dismissed");
        assertTrue(screen.get().isFinishing());
        assertTrue(heard.toString(), heard.contains("dismissed"));
        assertFalse(reported("displayed"));
    }

    @Test
    public void anInterstitialWithACleanCreativeIsReportedDisplayed() throws Exception {
        AHAdMobInterstitialAd holder = loadInterstitial(GOOD);

        assertEquals(AdStateResult.VERIFIED, resultOf(holder, AdFormat.INTERSTITIAL));
        // A clean interstitial is reported displayed right after the check, before the game shows
        // it.
        settle(() -> reported("displayed"));
        assertTrue(service.received.toString(), reported("displayed"));
        assertEquals("[loaded]", heard.toString());

        ActivityController<AdActivity> screen = show(() -> holder.getAdMobInterstitialAd().show(activity), "shown");
        // The SDK leaves a verified ad's screen open, and the game hears only loaded and shown.
        assertFalse(screen.get().isFinishing());
        assertEquals("[loaded, shown]", heard.toString());
    }

    @Test
    public void aTagMatchWithoutAValueGivesNoIdInsteadOfFailing() throws Exception {
        // The regex also matches "gqid=" with no letters, because [a-z]* can match zero
        // characters.
        AdMobInterstitialConfig config = new AdMobInterstitialConfig(new org.json.JSONObject("{\"interstitial\":{\"tag\":{\"reg\":\"gqid=[a-z]*\"}}}"));
        AdMobInterstitialAd interstitial = new AdMobInterstitialAd(new Object(), null, new AdContainer(AdSdk.ADMOB, new Object(), AdFormat.INTERSTITIAL), config, null);
        GamRewardedAd rewarded = new GamRewardedAd(new Object(), null, new AdContainer(AdSdk.GAM, new Object(), AdFormat.REWARDED), config,
                AdFormat.REWARDED, ReflectionId.GAM_REWARDED_JSON, null);
        // For "ad?gqid=abc&x=1" the value after "gqid=" is "abc"; for "ad?gqid=&x=1" the match is
        // empty and extractValue gives null.
        assertEquals("abc", interstitial.extractValue("ad?gqid=abc&x=1"));
        assertEquals(null, interstitial.extractValue("ad?gqid=&x=1"));
        // GamRewardedAd, built from the same config, must extract the same way.
        assertEquals("abc", rewarded.extractValue("ad?gqid=abc&x=1"));
        assertEquals(null, rewarded.extractValue("ad?gqid=&x=1"));
    }
}
