/*
 * Checks the SDK's verdicts on ads loaded through AppLovin MAX, and on AppLovin ads served under
 * AdMob mediation. It also checks which handler class the AppLovin handler factory picks for each
 * creative. setUp and settle work as in the AdMob tests, but settle waits longer here.
 * showAndClose drives the AppLovinFullscreenActivity and records in closedBySdk whether the SDK
 * closed it. Game listeners and the AHListener both append to heard, and each looped test clears
 * it per creative.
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
import com.appharbr.sdk.storage.AHStorage;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.ads.mediation.applovin.AppLovinRewardedRenderer;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game loads ads through AppLovin MAX, and AppLovin's ads under AdMob, and the SDK judges each creative. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdsTest {
    static final String BAD = "<html><body><a href=\"https://malware-casino.example/win\">Win</a></body></html>";
    static final String GOOD = "<html><body><a href=\"https://shop.example/shoes\">Shoes</a></body></html>";
    /**
     * A clean creative that loads mraid.js, which sends a fullscreen ad to the MRAID handler.
     */
    static final String MRAID = "<html><head><script src=\"mraid.js\"></script></head><body>Shoes</body></html>";
    /**
     * A VAST document whose only link is the Linear click-through, pointing at the same link as
     * BAD.
     */
    static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><VideoClicks>"
            + "<ClickThrough>https://malware-casino.example/win</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";

    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Adds entries such as "blocked REWARDED [BLOCK_LIST]", which the tests compare as exact
     * strings.
     */
    final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + Arrays.toString(reasons));
    SdkService service;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        System.setProperty("sdk.service.url", service.address());
        // Only after an earlier initialization do the stored timestamps of the three configs
        // exist; they are set to 0 so the stored copies count as old.
        if (AppHarbr.getContext() != null) {
            for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
                AHStorage.getInstance().putLong(config + "_ts", 0);
            }
        }
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), () -> heard.add("initialized"));
        // Removing "initialized" ends the wait and leaves heard empty for the test.
        settle(() -> heard.remove("initialized"));
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    @After
    public void tearDown() {
        service.close();
    }

    static void settle(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds; a timeout does not fail the test, the
        // assertions that follow do.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    AdStateResult resultOf(Object ad, AdFormat adFormat) {
        return AppHarbr.getAdResult(ad, adFormat).getAdStateResult();
    }

    boolean reported(String unit, String verdict) {
        // Also matches the unit id, so verdicts from different ad units in received are not mixed
        // up.
        return service.received.stream().anyMatch(r -> r.startsWith("POST /api/report") && r.contains(unit)
                && r.contains("\\\"verdict\\\":\\\"" + verdict + "\\\""));
    }

    /** The game's MAX listener, of a banner or a fullscreen ad. */
    class GameListener implements MaxRewardedAdListener, MaxAdViewAdListener {
        /**
         * One class serves as the MAX listener for banner, interstitial and rewarded ads. Only
         * load, display, hide and reward are logged.
         */
        @Override
        public void onAdLoaded(MaxAd ad) {
            heard.add("loaded");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            heard.add("displayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            heard.add("hidden");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            heard.add("reward");
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }
    }

    /**
     * Written by showAndClose and read by a test after it returns.
     */
    boolean closedBySdk;

    /** The ad's screen comes to the front; the user closes it unless the SDK did. */
    ActivityController<AppLovinFullscreenActivity> showAndClose(Runnable show, String heardLast) throws InterruptedException {
        show.run();
        ActivityController<AppLovinFullscreenActivity> screen = Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup();
        // A screen the SDK closes ends this wait early. For a clean ad the condition never holds,
        // so the full 10 seconds pass.
        settle(() -> screen.get().isFinishing());
        // Recorded before the user's close, so it tells an SDK close from a user close.
        closedBySdk = screen.get().isFinishing();
        if (!closedBySdk) {
            // The user closes only a screen the SDK left open.
            screen.get().onBackPressed();
        }
        screen.pause().stop().destroy();
        // For MAX ads, heardLast is "hidden", the game hearing the close.
        settle(() -> heard.contains(heardLast));
        return screen;
    }

    @Test
    public void aMaxInterstitialIsJudgedAndABlockedOneClosedOnDisplay() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            heard.clear();
            MaxInterstitialAd interstitial = new MaxInterstitialAd("max-interstitial-unit", activity);
            // watchAd returns the listener to set on the ad in place of the game's. The game still
            // hears loaded, displayed and hidden through it.
            interstitial.setListener((MaxAdListener) AppHarbr.watchAd(AdSdk.MAX, AdFormat.INTERSTITIAL, interstitial, new GameListener(), ahListener));
            interstitial.setCreative(creative);
            interstitial.loadAd();
            settle(() -> resultOf(interstitial, AdFormat.INTERSTITIAL) != AdStateResult.UNKNOWN && heard.contains("loaded"));
            // The creative is compared by reference, which works because it is the BAD constant
            // itself.
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(interstitial, AdFormat.INTERSTITIAL));
            assertEquals(creative == BAD, heard.contains("blocked INTERSTITIAL [BLOCK_LIST]"));
            // True only when the screen is finishing and the SDK, not the user, closed it. That
            // must hold for BAD and never for GOOD.
            assertEquals(creative == BAD, showAndClose(interstitial::showAd, "hidden").get().isFinishing() && closedBySdk);
            // Even the blocked ad reaches the game as loaded, displayed and hidden.
            assertTrue(heard.toString(), heard.containsAll(Arrays.asList("loaded", "displayed", "hidden")));
        }
        settle(() -> reported("max-interstitial-unit", "displayed"));
        // The BAD pass must report a block and the GOOD pass a display, both under this unit.
        assertTrue(service.received.toString(), reported("max-interstitial-unit", "blocked") && reported("max-interstitial-unit", "displayed"));
    }

    @Test
    public void aMaxRewardedAdPaysOnlyWhenCleanAndABlockedOneLeavesTheNetworksAdapter() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            heard.clear();
            MaxRewardedAd rewarded = MaxRewardedAd.getInstance("max-rewarded-unit", activity);
            rewarded.setListener((MaxRewardedAdListener) AppHarbr.watchAd(AdSdk.MAX, AdFormat.REWARDED, rewarded, new GameListener(), ahListener));
            rewarded.setCreative(creative);
            rewarded.loadAd();
            settle(() -> resultOf(rewarded, AdFormat.REWARDED) != AdStateResult.UNKNOWN && heard.contains("loaded"));
            // The network adapter is found by type inside the rewarded ad, two levels down. A
            // blocked ad must have had its loadedRewardedAd cleared there.
            Object adapter = ReflectionHelper.findFieldByType(AppLovinMediationAdapter.class, rewarded, 2);
            assertEquals(creative == BAD, ActivityProvider.getFieldValue(adapter, "loadedRewardedAd", AppLovinAd.class) == null);
            showAndClose(rewarded::showAd, "hidden");
            // Only block and reward entries are kept. A blocked ad leaves exactly its block and no
            // reward; a clean one leaves exactly one reward.
            assertEquals(creative == BAD ? "[blocked REWARDED [BLOCK_LIST]]" : "[reward]",
                    heard.stream().filter(h -> h.startsWith("blocked") || h.equals("reward")).collect(java.util.stream.Collectors.toList()).toString());
        }
    }

    @Test
    public void aMaxBannerIsJudgedWhileTheGameStillHearsItsListener() throws Exception {
        // One listener is shared by both banners, so the listener identity check after each
        // removal compares against the same object.
        GameListener game = new GameListener();
        for (String creative : new String[]{BAD, GOOD}) {
            MaxAdView banner = new MaxAdView("max-banner-unit", activity);
            banner.setListener(game);
            // The return value is not used: for a banner, the SDK wraps the listener the banner
            // already has.
            AppHarbr.watchAd(AdSdk.MAX, AdFormat.BANNER, banner, null, ahListener);
            banner.setCreative(creative);
            banner.loadAd();
            settle(() -> resultOf(banner, AdFormat.BANNER) != AdStateResult.UNKNOWN);
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(banner, AdFormat.BANNER));
            AppHarbr.removeAd(banner, AdFormat.BANNER);
            // After removeAd, the banner's listener is the game's own object again.
            assertTrue(MaxAdUtils.INSTANCE.getAdListener(banner) == game);
        }
        // One block plus one load per banner makes three entries. Sorting fixes their order,
        // because the block and the loads can arrive in either order.
        settle(() -> heard.size() == 3);
        assertEquals("[blocked BANNER [BLOCK_LIST], loaded, loaded]", heard.stream().sorted().collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void anAppLovinRewardedAdUnderAdMobIsJudgedAndABlockedOneDroppedFromItsZone() throws Exception {
        // Both creatives load mraid.js, but only the first carries BAD's link, inserted right
        // after <body>.
        for (String creative : new String[]{BAD.replace("<body>", "<body><script src=\"mraid.js\"></script>"), MRAID}) {
            heard.clear();
            AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
            Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, holder, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    heard.add("loaded");
                }
            }, ahListener);
            // The AdMob adapter for AppLovin serves the zone "zone-7"; the request hands it to
            // AdMob through setMediationAdapter.
            com.google.ads.mediation.applovin.AppLovinMediationAdapter network = new com.google.ads.mediation.applovin.AppLovinMediationAdapter("zone-7");
            RewardedAd.load(activity, "applovin-rewarded-unit", new AdRequest.Builder().setCreative(creative).setMediationAdapter(network).build(),
                    (RewardedAdLoadCallback) callback);
            settle(() -> resultOf(holder, AdFormat.REWARDED) != AdStateResult.UNKNOWN && heard.contains("loaded"));
            boolean bad = creative != MRAID;
            assertEquals(bad ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(holder, AdFormat.REWARDED));
            // The renderer is found by type in the adapter itself, with depth 0. A blocked ad must
            // no longer be held for its zone.
            AppLovinRewardedRenderer renderer = (AppLovinRewardedRenderer) ReflectionHelper.findFieldByType(AppLovinRewardedRenderer.class, network, 0);
            assertEquals(!bad, renderer.hasAd("zone-7"));
            // For a blocked ad "loaded" is already heard, so the wait returns at once; a clean ad
            // waits for its reward.
            showAndClose(() -> holder.getAdMobRewardedAd().show(activity, reward -> heard.add("reward")), bad ? "loaded" : "reward");
            assertEquals(!bad, heard.contains("reward"));
        }
    }

    /** The handler of an AppLovin ad is picked by its creative: MRAID, VAST or a plain ad, for each fullscreen format. */
    @Test
    public void theHandlerOfAnAppLovinAdIsPickedByItsCreative() throws Exception {
        // Each row gives a format, a creative and the handler class expected for that pair.
        Object[][] cases = {
                {AdFormat.INTERSTITIAL, GOOD, InterstitialAdWrapper.class},
                {AdFormat.INTERSTITIAL, MRAID, AppLovinInterstitialAd.class},
                {AdFormat.INTERSTITIAL, VAST, AppLovinVastInterstitialAd.class},
                {AdFormat.REWARDED, GOOD, AppLovinRewardedAdapter.class},
                {AdFormat.REWARDED, MRAID, AppLovinMraidRewardedAdapter.class},
        };
        for (Object[] c : cases) {
            // A new network per case keeps ads loaded by one case out of the next.
            AppLovinMediationAdapter network = new AppLovinMediationAdapter();
            network.loadAd(c[0].toString(), "zone", (String) c[1]);
            // The holder pairs the network with a MAX container of the case's format, which is
            // what the factory goes on.
            AdHolder holder = new AdHolder(new AdContext(), new AdContainer(AdSdk.MAX, network, (AdFormat) c[0], "unit"), network,
                    new EventBus(IoDispatcherHolder.scope()), null, null, null);
            AdInstance handler = new AppLovinHandlerFactory().createNetworkHandler(holder);
            // The creative serves as the failure message, so a wrong pick names its case.
            assertEquals(c[1].toString(), c[2], handler.getClass());
            // Judging starts once the handler hears the load. The test then waits until the
            // verdict leaves UNKNOWN.
            handler.onAdLoaded(network);
            settle(() -> handler.getAdResult().getAdStateResult() != AdStateResult.UNKNOWN);
            // The VAST document's click-through is on the block list.
            assertEquals(c[1] == VAST ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, handler.getAdResult().getAdStateResult());
            // Each handler is destroyed before the next case builds its own.
            handler.destroy();
        }
    }
}
