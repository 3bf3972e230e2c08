/*
 * Tests that the ad-quality SDK blocks the BAD creative and verifies the GOOD one for Vungle,
 * Unity and Mintegral ads, whether they are served through AdMob adapters or loaded directly with
 * Mintegral's own handlers. Each test registers the ad with AppHarbr.watchAd before loading it,
 * then waits with settle until the load callback or a verdict arrives. It then builds the
 * network's ad activity with Robolectric and checks whether the SDK finished that screen on its
 * own. The inherited heard list collects both the game's callbacks and the AHListener's "blocked"
 * lines, so assertions compare its contents. Several tests end by checking that the local service
 * received report posts naming the network by its id.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.ads.mediation.mintegral.MintegralMediationAdapter;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.ads.mediation.vungle.VungleMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBFullscreenHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.vungle.ads.internal.ui.VungleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Vungle and Unity Ads ads that AdMob serves through their adapters, and Mintegral's own ads, are judged by their own handlers. */
@RunWith(RobolectricTestRunner.class)
public class VungleUnityAdsTest extends WatchedAds {
    /**
     * When passed as the video URL, this value makes the Vungle interstitial factory pick
     * VungleInterstitialAdNetwork instead of VungleInterstitialHandler, as
     * theVungleInterstitialFactoryPicksTheVideoHandlerForAVideoAd checks.
     */
    static final String VIDEO = "https://cdn.vungle.example/video.mp4";

    /**
     * Loads an AdMob interstitial through the given adapter while the SDK watches it, and returns
     * once "loaded" is heard or settle gives up. The returned holder is what resultOf queries, and
     * it also yields the loaded ad for show().
     */
    AHAdMobInterstitialAd loadInterstitial(String creative, MediationAdapter adapter) throws Exception {
        AHAdMobInterstitialAd holder = new AHAdMobInterstitialAd();
        // watchAd returns the callback that is actually handed to load(), so the SDK sees the load
        // before the game's own onAdLoaded runs.
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, holder, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                heard.add("loaded");
                // The game callback records "shown" and "dismissed", and showAndClose waits for
                // "dismissed".
                ad.setFullScreenContentCallback(gameCallback());
            }
        }, ahListener);
        // The request carries the creative markup and the adapter that serves it, and the cast
        // turns watchAd's Object result back into the load callback type.
        InterstitialAd.load(activity, "vungle-unit", new AdRequest.Builder().setCreative(creative).setMediationAdapter(adapter).build(),
                (InterstitialAdLoadCallback) callback);
        // settle does not fail on timeout, so a load that never arrives only shows up later as a
        // failed assertion.
        settle(() -> heard.contains("loaded"));
        return holder;
    }

    @Test
    public void aVungleRewardedAdIsClosedWhenBlockedAndPaysOnceWhenClean() throws Exception {
        // BAD runs first, then GOOD. The creative == BAD checks compare references, which works
        // because each creative is one of the two shared constants.
        for (String creative : new String[]{BAD, GOOD}) {
            // Clearing heard here makes each pass's expected sequence start from empty.
            heard.clear();
            AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
            Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, holder, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    heard.add("loaded");
                    ad.setFullScreenContentCallback(gameCallback());
                }
            }, ahListener);
            RewardedAd.load(activity, "vungle-rewarded-unit", new AdRequest.Builder().setCreative(creative)
                    .setMediationAdapter(new VungleMediationAdapter()).build(), (RewardedAdLoadCallback) callback);
            // The verdict can arrive after onAdLoaded, so the wait also needs a result other than
            // UNKNOWN.
            settle(() -> heard.contains("loaded") && resultOf(holder, AdFormat.REWARDED) != AdStateResult.UNKNOWN);
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(holder, AdFormat.REWARDED));
            // closedBySdk is true only when the Vungle screen was already finishing before the
            // simulated user closed it.
            boolean closedBySdk = showAndClose(() -> holder.getAdMobRewardedAd().show(activity, reward -> heard.add("reward")), VungleActivity.class);
            if (creative == BAD) {
                    assertTrue(closedBySdk);
                // For BAD, the listener line has the form "blocked REWARDED [BLOCK_LIST]", and the
                // game's reward callback must not have run.
                assertTrue(heard.toString(), heard.contains("blocked REWARDED [BLOCK_LIST]") && !heard.contains("reward"));
            } else {
                assertFalse(closedBySdk);
                // For GOOD, the exact order is required, which rules out any "blocked" entry and
                // any second reward.
                assertEquals("[loaded, shown, reward, dismissed]", heard.toString());
            }
        }
        // Waiting for the "displayed" report from the GOOD pass first means the "blocked" report
        // from the earlier BAD pass should have arrived too.
        settle(() -> reported(AdSdk.VUNGLE, "vungle-rewarded-unit", "displayed"));
        assertTrue(service.received.toString(), reported(AdSdk.VUNGLE, "vungle-rewarded-unit", "blocked"));
    }

    @Test
    public void aMintegralRewardedAdIsClosedInItsScreenWhenBlockedAndPaysOnceWhenClean() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            heard.clear();
            // Here the Mintegral handler is used directly, without AdMob, and the creative is set
            // on the handler itself.
            MBRewardVideoHandler handler = new MBRewardVideoHandler(activity, "placement", "mintegral-unit");
            handler.setCreative(creative);
            handler.setRewardVideoListener(new RewardVideoListener() {
                public void onLoadSuccess(MBridgeIds ids) { heard.add("loaded"); }
                public void onVideoLoadSuccess(MBridgeIds ids) { }
                public void onVideoLoadFail(MBridgeIds ids, String message) { }
                public void onAdShow(MBridgeIds ids) { heard.add("shown"); }
                // A close without a complete view records "no reward", which is what a blocked ad
                // must produce.
                public void onAdClose(MBridgeIds ids, RewardInfo reward) { heard.add(reward.isCompleteView() ? "reward" : "no reward"); }
                public void onShowFail(MBridgeIds ids, String message) { }
                public void onVideoAdClicked(MBridgeIds ids) { }
                public void onVideoComplete(MBridgeIds ids) { }
                public void onEndcardShow(MBridgeIds ids) { }
            });
            // No game callback is wrapped here, so null is passed; the game's listener stays set
            // on the handler itself.
            AppHarbr.watchAd(AdSdk.MINTEGRAL, AdFormat.REWARDED, handler, null, ahListener);
            handler.load();
            settle(() -> heard.contains("loaded"));
            handler.show();
            // Robolectric records the activity started by show() without creating it, so the test
            // builds MBRewardVideoActivity itself to stand for that screen.
            ActivityController<MBRewardVideoActivity> screen = Robolectric.buildActivity(MBRewardVideoActivity.class).setup();
            // The wait ends when the SDK finishes the screen (blocked) or when the verdict is
            // VERIFIED (clean).
            settle(() -> screen.get().isFinishing() || resultOf(handler, AdFormat.REWARDED) == AdStateResult.VERIFIED);
            boolean closedBySdk = screen.get().isFinishing();
            // A clean ad stays open, so the user's back press closes it.
            if (!closedBySdk) screen.get().onBackPressed();
            // The screen is driven through pause, stop and destroy before the next pass builds a
            // new one.
            screen.pause().stop().destroy();
            assertEquals(creative == BAD, closedBySdk);
            if (creative == BAD) {
                // A blocked ad must still reach the game's close callback, but as "no reward".
                assertTrue(heard.toString(), heard.contains("blocked REWARDED [BLOCK_LIST]") && heard.contains("no reward"));
            } else {
                // The Mintegral listener reports the close as "reward", so a clean pass has no
                // "dismissed" entry.
                assertEquals("[loaded, shown, reward]", heard.toString());
            }
        }
    }

    @Test
    public void aMintegralInterstitialOrInterstitialVideoIsClosedInItsScreenWhenBlockedAndVerifiedWhenClean() throws Exception {
        // The same two game listeners serve all four passes and record only "loaded" and "closed".
        InterstitialListener game = new InterstitialListener() {
            public void onInterstitialLoadSuccess(MBridgeIds ids) { heard.add("loaded"); }
            public void onInterstitialLoadFail(MBridgeIds ids, String message) { }
            public void onInterstitialShowSuccess(MBridgeIds ids) { }
            public void onInterstitialShowFail(MBridgeIds ids, String message) { }
            public void onInterstitialAdClick(MBridgeIds ids) { }
            public void onInterstitialClosed(MBridgeIds ids) { heard.add("closed"); }
        };
        InterstitialVideoListener gameVideo = new InterstitialVideoListener() {
            public void onLoadSuccess(MBridgeIds ids) { heard.add("loaded"); }
            public void onVideoLoadSuccess(MBridgeIds ids) { }
            public void onVideoLoadFail(MBridgeIds ids, String message) { }
            public void onAdShow(MBridgeIds ids) { }
            public void onAdClose(MBridgeIds ids, RewardInfo reward) { heard.add("closed"); }
            public void onShowFail(MBridgeIds ids, String message) { }
            public void onVideoAdClicked(MBridgeIds ids) { }
            public void onVideoComplete(MBridgeIds ids) { }
            public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo reward) { }
            public void onEndcardShow(MBridgeIds ids) { }
        };
        // Four passes run in total: a plain interstitial and then an interstitial video, each with
        // BAD and then GOOD.
        for (boolean video : new boolean[]{false, true}) {
            for (String creative : new String[]{BAD, GOOD}) {
                heard.clear();
                // Both handlers are built on every pass, but only the one picked as handler gets
                // the creative and is watched.
                MBInterstitialHandler interstitial = new MBInterstitialHandler(activity, "placement", "mintegral-interstitial-unit");
                MBInterstitialVideoHandler interstitialVideo = new MBInterstitialVideoHandler(activity, "placement", "mintegral-interstitial-unit");
                interstitial.setInterstitialListener(game);
                interstitialVideo.setInterstitialVideoListener(gameVideo);
                MBFullscreenHandler handler = video ? interstitialVideo : interstitial;
                handler.setCreative(creative);
                AppHarbr.watchAd(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL, handler, null, ahListener);
                // The plain interstitial loads with preload() and the video one with load().
                if (video) interstitialVideo.load(); else interstitial.preload();
                settle(() -> heard.contains("loaded"));
                if (video) interstitialVideo.show(); else interstitial.show();
                // Both interstitial kinds are represented by MBRewardVideoActivity here.
                ActivityController<MBRewardVideoActivity> screen = Robolectric.buildActivity(MBRewardVideoActivity.class).setup();
                settle(() -> screen.get().isFinishing() || resultOf(handler, AdFormat.INTERSTITIAL) == AdStateResult.VERIFIED);
                // The result is read before the clean screen is closed by the user.
                AdStateResult result = resultOf(handler, AdFormat.INTERSTITIAL);
                boolean closedBySdk = screen.get().isFinishing();
                if (!closedBySdk) screen.get().onBackPressed();
                screen.pause().stop().destroy();
                assertEquals(creative == BAD, closedBySdk);
                assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, result);
                // "closed" is expected in both cases, and a "blocked" line only when the creative
                // is BAD.
                assertTrue(heard.toString(), heard.contains("closed") && heard.contains("blocked INTERSTITIAL [BLOCK_LIST]") == (creative == BAD));
            }
        }
        // The wrappers' containers name no unit: the verdicts are found by the network alone.
        settle(() -> reported(AdSdk.MINTEGRAL, "", "displayed"));
        // An empty unit string is contained in every record, so this check rests only on the
        // network id and the verdict.
        assertTrue(service.received.toString(), reported(AdSdk.MINTEGRAL, "", "blocked"));
    }

    @Test
    public void aVungleInterstitialIsClosedWhenBlockedWhetherItPlaysAVideoOrNot() throws Exception {
        // The first adapter is built without a video and the second with the VIDEO URL.
        for (MediationAdapter adapter : new MediationAdapter[]{new VungleMediationAdapter(), new VungleMediationAdapter(VIDEO)}) {
            heard.clear();
            AHAdMobInterstitialAd holder = loadInterstitial(BAD, adapter);
            // loadInterstitial has already waited for the load, so this wait covers only the
            // verdict.
            settle(() -> resultOf(holder, AdFormat.INTERSTITIAL) != AdStateResult.UNKNOWN);
            assertEquals(AdStateResult.BLOCKED, resultOf(holder, AdFormat.INTERSTITIAL));
            // In both cases the SDK itself must have finished the VungleActivity.
            assertTrue(showAndClose(() -> holder.getAdMobInterstitialAd().show(activity), VungleActivity.class));
            assertTrue(heard.toString(), heard.contains("blocked INTERSTITIAL [BLOCK_LIST]"));
        }
    }

    @Test
    public void theVungleInterstitialFactoryPicksTheVideoHandlerForAVideoAd() throws Exception {
        // VIDEO and then null cover the video case and the non-video case.
        for (String videoUrl : new String[]{VIDEO, null}) {
            com.vungle.ads.InterstitialAd ad = new com.vungle.ads.InterstitialAd(activity, "placement");
            ad.setCreative(GOOD, videoUrl);
            // The AdHolder is built by hand, without watchAd, so the factory can be called
            // directly.
            AdHolder holder = new AdHolder(new AdContext(), new AdContainer(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, "unit"), ad,
                    new EventBus(IoDispatcherHolder.scope()), null, null, null);
            AdInstance handler = new VungleInterstitialAdapterFactory().createInterstitialAdapter(holder);
            // A non-null URL must give VungleInterstitialAdNetwork; null must give
            // VungleInterstitialHandler.
            assertEquals(videoUrl != null ? VungleInterstitialAdNetwork.class : VungleInterstitialHandler.class, handler.getClass());
            // The holder's loader must carry the same video URL that was set on the ad, including
            // null.
            assertEquals(videoUrl, ((VungleAdMediatorData) holder.getLoader()).getVideoUrl());
            handler.destroy();
        }
    }

    @Test
    public void vungleUnityAndMintegralBannersUnderAdMobAreJudgedByTheirCreatives() throws Exception {
        // Three adapters times two creatives gives six banners, all using the same unit id.
        for (MediationAdapter adapter : new MediationAdapter[]{new VungleMediationAdapter(), new UnityMediationAdapter(), new MintegralMediationAdapter()}) {
            for (String creative : new String[]{BAD, GOOD}) {
                AdView banner = new AdView(activity);
                banner.setAdUnitId("banner-unit");
                // The banner is watched before loadAd so that the SDK sees the load.
                AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, ahListener);
                banner.loadAd(new AdRequest.Builder().setCreative(creative).setMediationAdapter(adapter).build());
                settle(() -> resultOf(banner, AdFormat.BANNER) != AdStateResult.UNKNOWN);
                // The assertion message names the adapter and the creative, so a failure shows
                // which of the six pairs broke.
                assertEquals(adapter + " " + creative, creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(banner, AdFormat.BANNER));
            }
        }
        // Waiting for Unity's "displayed" report, then checking each network's "blocked" report by
        // its id.
        settle(() -> reported(AdSdk.UNITY, "banner-unit", "displayed"));
        assertTrue(service.received.toString(), reported(AdSdk.VUNGLE, "banner-unit", "blocked") && reported(AdSdk.UNITY, "banner-unit", "blocked")
                && reported(AdSdk.MINTEGRAL, "banner-unit", "blocked"));
    }
}
