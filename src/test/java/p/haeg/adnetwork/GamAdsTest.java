/*
 * Loads banners, rewarded and rewarded interstitial ads through Google Ad Manager, lets AppHarbr
 * judge each creative, and checks both what the game hears and what the SDK reports to the
 * SdkService started for each test. setUp resets three stored timestamps when the SDK already has
 * a context, initializes it with mediation marked as integrated only for that call, and waits for
 * the init callback. Fullscreen ads are shown through show, which builds their AdActivity by hand
 * and keeps it in screens until watchAndClose or tearDown destroys it. Reports are found by
 * scanning the requests the service received.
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
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.appharbr.sdk.storage.AHStorage;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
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

/** The game loads its ads through Google Ad Manager and hands them to the SDK, which judges each creative. */
@RunWith(RobolectricTestRunner.class)
public class GamAdsTest {
    /**
     * BAD's link is one the block list rejects and GOOD's is not, as the BLOCKED and VERIFIED
     * assertions show.
     */
    static final String BAD = "<html><body><a href=\"https://malware-casino.example/win\">Win</a></body></html>";
    static final String GOOD = "<html><body><a href=\"https://shop.example/shoes\">Shoes</a></body></html>";

    /**
     * SDK callbacks append to it while the test thread reads it, hence a CopyOnWriteArrayList.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Unlike the direct mediation tests, this listener tags blocks with the ad format rather than
     * the unit id.
     */
    final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + Arrays.toString(reasons));
    final List<ActivityController<AdActivity>> screens = new java.util.ArrayList<>();
    SdkService service;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        System.setProperty("sdk.service.url", service.address());
        // When AppHarbr already has a context, the _ts entries for ge_bl, ge_sdk_c and ge_sdk_w
        // are set to 0 in AHStorage before initialize runs again; otherwise storage is left alone.
        if (AppHarbr.getContext() != null) {
            for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
                AHStorage.getInstance().putLong(config + "_ts", 0);
            }
        }
        // The integration flag is true only while initialize runs and is set back to false once
        // the init callback has been heard, so the tests themselves run with it off.
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), () -> heard.add("initialized"));
        settle(() -> heard.remove("initialized"));
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    @After
    public void tearDown() {
        screens.forEach(screen -> screen.pause().stop().destroy());
        service.close();
    }

    static void settle(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 750 times, idling the main looper and sleeping 20 ms per round, so a
        // condition that never turns true gives up after about 750 × 20 ms = 15 s of sleep; the
        // caller's assertion then reports the failure.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs whatever the round that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AdStateResult resultOf(Object ad, AdFormat adFormat) {
        return AppHarbr.getAdResult(ad, adFormat).getAdStateResult();
    }

    /** Whether the service got a verdict for the unit that names GAM (14) as the network that served it. */
    boolean reportedByGam(String unit, String verdict) {
        // The verdict sits inside a JSON string in the body, so its quotes arrive escaped: for
        // "blocked" the search text is \"verdict\":\"blocked\", while "man":14 is matched
        // unescaped.
        return service.received.stream().anyMatch(r -> r.startsWith("POST /api/report") && r.contains("\"man\":14")
                && r.contains(unit) && r.contains("\\\"verdict\\\":\\\"" + verdict + "\\\""));
    }

    /**
     * Each call makes a fresh callback; "shown" and "dismissed" let tests wait for and order the
     * fullscreen events.
     */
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

    ActivityController<AdActivity> show(Runnable show, String heardLast) throws InterruptedException {
        show.run();
        // Robolectric records the activity that show starts without launching it, so the
        // AdActivity is built and set up here and kept in screens for tearDown.
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class).setup();
        screens.add(screen);
        // heardLast names the entry that marks the show as done: "dismissed" for a blocked ad,
        // "shown" for a clean one.
        settle(() -> heard.contains(heardLast));
        return screen;
    }

    void watchAndClose(ActivityController<AdActivity> screen) throws InterruptedException {
        // Removed from screens first, so tearDown does not pause and destroy it a second time.
        screens.remove(screen);
        // The back press stands for the player closing the ad; the wait then requires the game's
        // dismissal callback.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        settle(() -> heard.contains("dismissed"));
    }

    AHGAMRewardedInterstitialAd loadRewardedInterstitial(String creative) throws Exception {
        AHGAMRewardedInterstitialAd holder = new AHGAMRewardedInterstitialAd();
        RewardedInterstitialAdLoadCallback game = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                heard.add("loaded");
                ad.setFullScreenContentCallback(gameCallback());
            }
        };
        // The callback returned by watchAd is the one load receives; through it the game's
        // onAdLoaded runs and attaches gameCallback.
        Object callback = AppHarbr.watchAd(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL, holder, game, ahListener);
        RewardedInterstitialAd.load(activity, "gam-ri-unit", new AdManagerAdRequest.Builder().setCreative(creative).build(),
                (RewardedInterstitialAdLoadCallback) callback);
        // Waits both for a verdict other than UNKNOWN and for the game's onAdLoaded, since later
        // steps need the verdict and the attached fullscreen callback.
        settle(() -> resultOf(holder, AdFormat.REWARDED_INTERSTITIAL) != AdStateResult.UNKNOWN && heard.contains("loaded"));
        return holder;
    }

    @Test
    public void aGamRewardedInterstitialIsWatchedByGamsOwnHandler() throws Exception {
        AHGAMRewardedInterstitialAd bad = loadRewardedInterstitial(BAD);
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.REWARDED_INTERSTITIAL));
        assertTrue(heard.toString(), heard.contains("blocked REWARDED_INTERSTITIAL [BLOCK_LIST]"));
        // The blocked ad is expected to dismiss itself with no input, so the wait is for
        // "dismissed" and its screen must already be finishing.
        ActivityController<AdActivity> screen = show(() -> bad.getRewardedInterstitialAd().show(activity, reward -> heard.add("reward")), "dismissed");
        assertTrue(screen.get().isFinishing());
        assertFalse(heard.toString(), heard.contains("reward"));

        heard.clear();
        AHGAMRewardedInterstitialAd good = loadRewardedInterstitial(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.REWARDED_INTERSTITIAL));
        // Worked sequence: loading adds "loaded", showing adds "shown", the reward adds "reward
        // 10" and the back press adds "dismissed", in exactly that order.
        watchAndClose(show(() -> good.getRewardedInterstitialAd().show(activity, reward -> heard.add("reward " + reward.getAmount())), "shown"));
        assertEquals("[loaded, shown, reward 10, dismissed]", heard.toString());
        // The displayed report for the clean ad is awaited; the blocked one from the first ad must
        // be there as well, both under GAM's id.
        settle(() -> reportedByGam("gam-ri-unit", "displayed"));
        assertTrue(service.received.toString(), reportedByGam("gam-ri-unit", "blocked") && reportedByGam("gam-ri-unit", "displayed"));
    }

    @Test
    public void aGamBannerIsJudgedAndTheGameToldOnlyOfTheBlockedOne() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            AdManagerAdView banner = new AdManagerAdView(activity);
            banner.setAdUnitId("gam-banner-unit");
            // Each banner replaces the activity's content view, so only one is attached at a time.
            activity.setContentView(banner);
            AppHarbr.watchAd(AdSdk.GAM, AdFormat.BANNER, banner, null, ahListener);
            banner.loadAd(new AdManagerAdRequest.Builder().setCreative(creative).build());
            settle(() -> resultOf(banner, AdFormat.BANNER) != AdStateResult.UNKNOWN);
            // Reference comparison holds because creative is always one of the two constants
            // iterated.
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(banner, AdFormat.BANNER));
        }
        // Only the blocked banner reaches the game's listener; the clean one adds nothing.
        assertEquals("[blocked BANNER [BLOCK_LIST]]", heard.toString());
    }

    @Test
    public void aGamRewardedAdIsReportedAsGamsAndPaysOnlyWhenClean() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            // Cleared each round so the reward check sees only this ad's events.
            heard.clear();
            AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
            Object callback = AppHarbr.watchAd(AdSdk.GAM, AdFormat.REWARDED, holder, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    heard.add("loaded");
                    ad.setFullScreenContentCallback(gameCallback());
                }
            }, ahListener);
            RewardedAd.load(activity, "gam-rewarded-unit", new AdManagerAdRequest.Builder().setCreative(creative).build(), (RewardedAdLoadCallback) callback);
            settle(() -> resultOf(holder, AdFormat.REWARDED) != AdStateResult.UNKNOWN && heard.contains("loaded"));
            // Both ads are shown and closed the same way; the only expected difference is the
            // reward.
            ActivityController<AdActivity> screen = show(() -> holder.getAdMobRewardedAd().show(activity, reward -> heard.add("reward")), "shown");
            watchAndClose(screen);
            // true for GOOD means paid, false for BAD means unpaid.
            assertEquals(creative == GOOD, heard.contains("reward"));
        }
        // Rewarded ads given to watchAd as AdSdk.GAM, though held in an AdMob holder, must still
        // be reported under GAM's network id.
        settle(() -> reportedByGam("gam-rewarded-unit", "displayed"));
        assertTrue(service.received.toString(), reportedByGam("gam-rewarded-unit", "blocked") && reportedByGam("gam-rewarded-unit", "displayed"));
    }
}
