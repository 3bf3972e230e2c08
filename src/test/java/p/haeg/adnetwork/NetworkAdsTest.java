/*
 * Checks that ads Bigo, Moloco, Pangle and BidMachine serve through AdMob's mediation adapters,
 * and Pangle banners loaded directly, are judged from the network's own data. Each test hands the
 * SDK a holder or listener through AppHarbr.watchAd, loads the ad with a BAD or GOOD creative and
 * the adapter, and uses settle to wait until a verdict exists. Inherited helpers then show the ad
 * with showAndClose, collect callbacks in heard and look up per-network reports at the local
 * service. A last group of tests calls the Pangle parser, the BidMachine handler factory and
 * Google native loading directly.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.explorestack.iab.mraid.MraidActivity;
import com.google.ads.mediation.bidmachine.BidMachineMediationAdapter;
import com.google.ads.mediation.bigo.BigoMediationAdapter;
import com.google.ads.mediation.moloco.MolocoMediationAdapter;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bigo, Moloco, Pangle and BidMachine ads that AdMob serves through their adapters, and Pangle's own banner, are judged. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdsTest extends WatchedAds {
    /** The game loads an AdMob rewarded ad that the adapter serves, and hands it to the SDK. */
    AHAdMobRewardedAd loadRewarded(String unit, String creative, MediationAdapter adapter) throws Exception {
        // The game's load callback is wrapped by watchAd. On load it records "loaded" and installs
        // the inherited gameCallback, which records the show and dismiss events that the clean
        // Bigo test expects in heard.
        AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, holder, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                heard.add("loaded");
                ad.setFullScreenContentCallback(gameCallback());
            }
        }, ahListener);
        RewardedAd.load(activity, unit, new AdRequest.Builder().setCreative(creative).setMediationAdapter(adapter).build(), (RewardedAdLoadCallback) callback);
        // Waits for both the verdict and the game's own onAdLoaded, so neither the result nor
        // heard is read too early.
        settle(() -> resultOf(holder, AdFormat.REWARDED) != AdStateResult.UNKNOWN && heard.contains("loaded"));
        return holder;
    }

    @Test
    public void aBigoRewardedAdUnderAdMobIsClosedWhenBlockedAndPaysOnceWhenClean() throws Exception {
        AHAdMobRewardedAd bad = loadRewarded("bigo-unit", BAD, new BigoMediationAdapter());
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.REWARDED));
        assertTrue(heard.toString(), heard.contains("blocked REWARDED [BLOCK_LIST]"));
        // The blocked ad is still shown; showAndClose is expected to return true for it, and no
        // reward may be recorded.
        assertTrue(showAndClose(() -> bad.getAdMobRewardedAd().show(activity, reward -> heard.add("reward")), sg.bigo.ads.api.AdActivity.class));
        assertFalse(heard.toString(), heard.contains("reward"));

        heard.clear();
        AHAdMobRewardedAd good = loadRewarded("bigo-unit", GOOD, new BigoMediationAdapter());
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.REWARDED));
        assertFalse(showAndClose(() -> good.getAdMobRewardedAd().show(activity, reward -> heard.add("reward")), sg.bigo.ads.api.AdActivity.class));
        // The clean ad runs the game's callbacks in this order: loaded, shown, reward, dismissed.
        assertEquals("[loaded, shown, reward, dismissed]", heard.toString());
        // Reports arrive asynchronously. The test waits for the later displayed one, then asserts
        // both.
        settle(() -> reported(AdSdk.BIGO_ADS, "bigo-unit", "displayed"));
        assertTrue(service.received.toString(), reported(AdSdk.BIGO_ADS, "bigo-unit", "blocked") && reported(AdSdk.BIGO_ADS, "bigo-unit", "displayed"));
    }

    @Test
    public void aMolocoRewardedAdIsJudgedByTheMarkupOfItsBidResponse() throws Exception {
        // Both ads share one unit and are loaded before either is checked, so each verdict must
        // stay tied to its own holder.
        AHAdMobRewardedAd bad = loadRewarded("moloco-unit", BAD, new MolocoMediationAdapter());
        AHAdMobRewardedAd good = loadRewarded("moloco-unit", GOOD, new MolocoMediationAdapter());
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.REWARDED));
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.REWARDED));
        settle(() -> reported(AdSdk.MOLOCO, "moloco-unit", "displayed"));
        assertTrue(service.received.toString(), reported(AdSdk.MOLOCO, "moloco-unit", "blocked") && reported(AdSdk.MOLOCO, "moloco-unit", "displayed"));
    }

    @Test
    public void aBidMachineInterstitialUnderAdMobIsClosedWhenBlocked() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            // heard is cleared each round so the "loaded" the wait looks for belongs to this
            // round's ad.
            heard.clear();
            AHAdMobInterstitialAd holder = new AHAdMobInterstitialAd();
            Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, holder, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    heard.add("loaded");
                    ad.setFullScreenContentCallback(gameCallback());
                }
            }, ahListener);
            InterstitialAd.load(activity, "bm-unit", new AdRequest.Builder().setCreative(creative).setMediationAdapter(new BidMachineMediationAdapter()).build(),
                    (InterstitialAdLoadCallback) callback);
            settle(() -> resultOf(holder, AdFormat.INTERSTITIAL) != AdStateResult.UNKNOWN && heard.contains("loaded"));
            // creative == BAD compares against the same constant reference taken from the array,
            // which tells the two rounds apart.
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(holder, AdFormat.INTERSTITIAL));
            // The blocked BidMachine interstitial shows in MraidActivity; showAndClose should
            // return true only in the BAD round.
            assertEquals(creative == BAD, showAndClose(() -> holder.getAdMobInterstitialAd().show(activity), MraidActivity.class));
        }
        settle(() -> reported(AdSdk.BID_MACHINE, "bm-unit", "displayed"));
        assertTrue(service.received.toString(), reported(AdSdk.BID_MACHINE, "bm-unit", "blocked"));
    }

    @Test
    public void aBidMachineRewardedAdUnderAdMobPaysOnlyWhenClean() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            heard.clear();
            AHAdMobRewardedAd ad = loadRewarded("bm-rewarded-unit", creative, new BidMachineMediationAdapter());
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(ad, AdFormat.REWARDED));
            // BidMachine's rewarded ad shows in VastActivity instead, and the reward is expected
            // only in the GOOD round.
            assertEquals(creative == BAD, showAndClose(() -> ad.getAdMobRewardedAd().show(activity, reward -> heard.add("reward")),
                    com.explorestack.iab.vast.activity.VastActivity.class));
            assertEquals(creative == GOOD, heard.contains("reward"));
        }
        settle(() -> reported(AdSdk.BID_MACHINE, "bm-rewarded-unit", "displayed"));
        assertTrue(service.received.toString(), reported(AdSdk.BID_MACHINE, "bm-rewarded-unit", "blocked"));
    }

    @Test
    public void pangleBannersComeThroughPanglesOwnWrapperOrAdMobAndOnlyTheBlockedOneIsTold() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            PAGBannerAdLoadListener game = new PAGBannerAdLoadListener() {
                @Override
                public void onAdLoaded(PAGBannerAd bannerAd) {
                    heard.add("loaded");
                }

                @Override
                public void onError(int code, String message) {
                    heard.add("error");
                }
            };
            // The game's listener is both the watched object and the callback, and watchAd returns
            // the listener to load with.
            Object listener = AppHarbr.watchAd(AdSdk.PANGLE, AdFormat.BANNER, game, game, ahListener);
            PAGBannerAd.loadAd(activity, "pangle-unit", creative, (PAGBannerAdLoadListener) listener);
            settle(() -> resultOf(game, AdFormat.BANNER) != AdStateResult.UNKNOWN && heard.contains("loaded"));
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(game, AdFormat.BANNER));
        }
        // Each round added one "loaded"; removing both leaves only the BAD banner's block, proving
        // the GOOD one never reached the listener.
        assertTrue(heard.toString(), heard.remove("loaded") && heard.remove("loaded"));
        assertEquals("[blocked BANNER [BLOCK_LIST]]", heard.toString());
        // A Pangle banner that AdMob serves through Pangle's adapter is found in AdMob's banner and judged too.
        AdView banner = new AdView(activity);
        banner.setAdUnitId("pangle-admob-unit");
        // No game callback is wrapped here; the AdView itself is the watched object, judged once
        // its adapter serves it.
        AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, ahListener);
        banner.loadAd(new AdRequest.Builder().setCreative(BAD).setMediationAdapter(new PangleMediationAdapter()).build());
        settle(() -> resultOf(banner, AdFormat.BANNER) != AdStateResult.UNKNOWN);
        assertEquals(AdStateResult.BLOCKED, resultOf(banner, AdFormat.BANNER));
        // This report is filed under Pangle together with the AdMob unit id.
        settle(() -> reported(AdSdk.PANGLE, "pangle-admob-unit", "blocked"));
        assertTrue(service.received.toString(), reported(AdSdk.PANGLE, "pangle-admob-unit", "blocked"));
        // The wait targets the GOOD banner's displayed report for pangle-unit, after which the BAD
        // one's blocked report is asserted.
        settle(() -> reported(AdSdk.PANGLE, "pangle-unit", "displayed"));
        assertTrue(service.received.toString(), reported(AdSdk.PANGLE, "pangle-unit", "blocked"));
    }

    @Test
    public void pangleJsonTellsAVideoCreativeFromADisplayOne() throws Exception {
        // The registry's Pangle rewarded adapter is cast to PangleRewardedConfig, the config the
        // parser is built with.
        PangleRewardedConfig config = (PangleRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.PANGLE, AdFormat.REWARDED);
        for (boolean video : new boolean[]{true, false}) {
            // A new parser is built for each case, reading the same BAD creative with the video
            // flag on and off. The flag alone switches VIDEO/NORMAL and
            // REWARDED_AD_VAST/REWARDED_AD_JSON.
            PangleAdDataParser parser = new PangleAdDataParser(config, ReflectionId.PANGLE_JSON_REWARDED_DATA,
                    ReflectionId.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA, AdFormat.REWARDED);
            parser.setAdReference(new WeakReference<>(new PAGRewardedAd(BAD, video)));
            assertEquals(video ? AdContentType.VIDEO : AdContentType.NORMAL, parser.getContentType());
            assertEquals(video ? AdDataSource.REWARDED_AD_VAST : AdDataSource.REWARDED_AD_JSON, parser.getDataType());
            assertTrue(parser.getAdapterName().startsWith("pangle-"));
            assertTrue(parser.getPlacementId(), parser.getPlacementId().contains("malware-casino.example"));
        }
    }

    @Test
    public void theBidMachineFactoryHandsTheHandlerABidderThatReadTheAd() throws Exception {
        // A BidMachine interstitial whose markup is a bare VAST document.
        io.bidmachine.interstitial.InterstitialAd vast = new io.bidmachine.interstitial.InterstitialAd(activity, "<?xml version=\"1.0\"?><VAST/>");
        AdHolder holder = new AdHolder(new AdContext(), new AdContainer(AdSdk.ADMOB, vast, AdFormat.INTERSTITIAL, "bm-unit"), vast,
                new EventBus(IoDispatcherHolder.scope()), null, null, null);
        // Creating the handler also sets the holder's loader. It is read back as a
        // BidMachineAdWrapper that is ready, marked VAST, and reports the markup string as its
        // placement id.
        AdInstance handler = new InterstitialHandlerFactory().createHandler(holder);
        assertTrue(handler instanceof BidMachineInterstitialHandler);
        BidMachineAdWrapper bidder = (BidMachineAdWrapper) holder.getLoader();
        assertTrue(bidder.isReady() && bidder.isVast());
        assertEquals("<?xml version=\"1.0\"?><VAST/>", bidder.getPlacementId());
        handler.destroy();
    }

    /**
     * These assets have no URLs, so the expected verdicts rest on the text fields alone.
     */
    static final String BAD_NATIVE = "{\"title\":\"Win big\",\"body\":\"Your phone is infected: fake-virus-alert\",\"call_to_action\":\"Clean now\"}";
    static final String GOOD_NATIVE = "{\"title\":\"Shoes\",\"body\":\"New running shoes\",\"call_to_action\":\"Shop\"}";

    /** The game loads a clean Google native ad that the adapter served, and hands it to the SDK, which checks it at once. */
    AdStateResult watchNativeUnderAdMob(Object adapter) throws Exception {
        // The Google ad always serves GOOD_NATIVE, so a BLOCKED result can only come from the
        // adapter's own ad.
        Object[] loaded = new Object[1];
        new com.google.android.gms.ads.AdLoader.Builder(activity, "native-unit").withMediationAdapter(adapter)
                .forNativeAd(ad -> loaded[0] = ad).build().loadAd(new AdRequest.Builder().setCreative(GOOD_NATIVE).build());
        settle(() -> loaded[0] != null);
        // watchNativeAd returns its verdict directly, so no settle is needed after it.
        return AppHarbr.watchNativeAd(AdSdk.ADMOB, loaded[0], "native-unit", ahListener).getAdStateResult();
    }

    @Test
    public void bigoAndBidMachineNativeAdsUnderAdMobAreJudgedByTheNetworksOwnAssets() throws Exception {
        for (String assets : new String[]{BAD_NATIVE, GOOD_NATIVE}) {
            // Each round puts the same assets on a fresh Bigo ad and a fresh BidMachine ad, each
            // passed in through its network's adapter.
            sg.bigo.ads.api.NativeAd bigo = new sg.bigo.ads.api.NativeAd();
            bigo.setCreative(assets);
            io.bidmachine.nativead.NativeAd bidMachine = new io.bidmachine.nativead.NativeAd();
            bidMachine.setCreative(assets);
            // The == on the loop variable compares it with the constant it was taken from, picking
            // the expected verdict for the round.
            AdStateResult expected = assets == BAD_NATIVE ? AdStateResult.BLOCKED : AdStateResult.VERIFIED;
            assertEquals(expected, watchNativeUnderAdMob(new BigoMediationAdapter(bigo)));
            assertEquals(expected, watchNativeUnderAdMob(new BidMachineMediationAdapter(bidMachine)));
        }
    }
}
