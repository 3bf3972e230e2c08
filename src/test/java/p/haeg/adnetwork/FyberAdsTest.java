/*
 * Drives DT Exchange ads, loaded through the InneractiveAdSpot SDK under AdMob mediation, and
 * checks each verdict with the fixture inherited from MediatedAds. Interstitial and rewarded loads
 * hand the holder to AppHarbr.watchAd, load through the returned callback with a request naming a
 * FyberMediationAdapter for a spot id, and wait in judged; shown ads then have their fullscreen
 * activity built by hand and closed. The last test builds AdHolder objects from spots loaded
 * directly to check which handler class FyberAdNetwork picks for each spot response and format,
 * including an id no spot loaded.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.google.ads.mediation.fyber.FyberMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DT Exchange's interstitials and rewarded ads, served under AdMob's mediation, are watched. */
@RunWith(RobolectricTestRunner.class)
public class FyberAdsTest extends MediatedAds {
    /**
     * A minimal VAST 3.0 document with one linear creative that carries only a click-through link;
     * as a rewarded creative it is judged BLOCKED and steers handler choice to
     * FyberRewardedVastHandler.
     */
    static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><VideoClicks>"
            + "<ClickThrough>https://malware-casino.example/win</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * One dismissal callback is shared by every ad loaded here, so "closed" is appended for
     * whichever ad the game sees dismissed.
     */
    final FullScreenContentCallback game = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            heard.add("closed");
        }
    };

    /**
     * The spot id given to the adapter is the one the served spot loads under; interstitial and
     * rewarded loads use different ids.
     */
    static AdRequest request(String creative, String spotId) {
        return new AdRequest.Builder().setCreative(creative).setMediationAdapter(new FyberMediationAdapter(spotId)).build();
    }

    AHAdMobInterstitialAd loadInterstitial(String creative) throws Exception {
        AHAdMobInterstitialAd holder = new AHAdMobInterstitialAd();
        // As in the rewarded load, the returned object is the callback passed to load, and the
        // game's onAdLoaded is reached through it to attach game.
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, holder, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.setFullScreenContentCallback(game);
            }
        }, ahListener);
        InterstitialAd.load(activity, "interstitial-unit", request(creative, "spot-1"), (InterstitialAdLoadCallback) callback);
        judged(holder, AdFormat.INTERSTITIAL);
        return holder;
    }

    @Test
    public void anInterstitialIsJudgedFromItsSpotsResponseAndClosedWhenBlocked() throws Exception {
        AHAdMobInterstitialAd bad = loadInterstitial(BAD);
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.INTERSTITIAL));
        bad.getAdMobInterstitialAd().show(activity);
        // Built and set up by hand because Robolectric does not launch the activity the show call
        // starts.
        ActivityController<InneractiveFullscreenAdActivity> screen = Robolectric.buildActivity(InneractiveFullscreenAdActivity.class).setup();
        closeUnlessFinished(screen, true);
        // The blocked interstitial's screen ends up finishing, and the game's AHListener reports
        // the block with reason BLOCK_LIST.
        assertTrue(screen.get().isFinishing());
        assertTrue(heard.toString(), heard.contains("blocked INTERSTITIAL [BLOCK_LIST]"));

        // The clean ad loads under the same spot id and must be VERIFIED.
        assertEquals(AdStateResult.VERIFIED, resultOf(loadInterstitial(GOOD), AdFormat.INTERSTITIAL));
    }

    AHAdMobRewardedAd loadRewarded(String creative) throws Exception {
        AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, holder, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                ad.setFullScreenContentCallback(game);
            }
        }, ahListener);
        RewardedAd.load(activity, "rewarded-unit", request(creative, "spot-2"), (RewardedAdLoadCallback) callback);
        judged(holder, AdFormat.REWARDED);
        return holder;
    }

    @Test
    public void aRewardedVideosVastIsUnwrappedAndJudgedAndACleanAdPaysOnce() throws Exception {
        AHAdMobRewardedAd video = loadRewarded(VAST);
        // A creative carried as VAST is judged as well; the BLOCKED verdict shows its content was
        // read.
        assertEquals(AdStateResult.BLOCKED, resultOf(video, AdFormat.REWARDED));
        video.getAdMobRewardedAd().show(activity, reward -> heard.add("rewarded"));
        closeUnlessFinished(Robolectric.buildActivity(InneractiveFullscreenAdActivity.class).setup(), true);
        assertFalse(heard.toString(), heard.contains("rewarded"));

        // Cleared so the exact-sequence check below covers only the clean ad.
        heard.clear();
        AHAdMobRewardedAd display = loadRewarded(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(display, AdFormat.REWARDED));
        display.getAdMobRewardedAd().show(activity, reward -> heard.add("rewarded"));
        closeUnlessFinished(Robolectric.buildActivity(InneractiveFullscreenAdActivity.class).setup(), false);
        // The exact string requires one reward, recorded before the game's dismissal callback.
        assertEquals("[rewarded, closed]", heard.toString());
    }

    /** The holder of a DT Exchange ad spot that loaded the creative for its spot id, as the network factory gets it. */
    static AdHolder holderOf(String spotId, String creative, AdFormat adFormat) {
        // The spot comes from the shared InneractiveAdSpotManager and gets a fullscreen unit
        // controller before it loads the creative under the spot id.
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        spot.addUnitController(new InneractiveFullscreenUnitController());
        spot.loadAd(spotId, creative);
        // The AdContainer carries the same spot id as its fourth argument, which ties the holder
        // to the spot loaded above.
        return new AdHolder(new AdContext(), new AdContainer(AdSdk.FYBER, spot, adFormat, spotId), spot,
                new EventBus(IoDispatcherHolder.scope()), null, null, null);
    }

    @Test
    public void theHandlerIsPickedByTheSpotsResponse() {
        // Worked mapping: rewarded VAST gives FyberRewardedVastHandler, rewarded HTML
        // FyberRewardedMraidHandler, interstitial HTML FyberActiveAd; each case uses a spot id no
        // other case loads, and comparing getClass rejects subclasses, unlike instanceof.
        assertEquals(FyberRewardedVastHandler.class, new FyberAdNetwork(holderOf("spot-3", VAST, AdFormat.REWARDED)).getHandler().getClass());
        assertEquals(FyberRewardedMraidHandler.class, new FyberAdNetwork(holderOf("spot-4", GOOD, AdFormat.REWARDED)).getHandler().getClass());
        assertEquals(FyberActiveAd.class, new FyberAdNetwork(holderOf("spot-5", GOOD, AdFormat.INTERSTITIAL)).getHandler().getClass());
        // No spot loaded an ad for this spot id.
        AdHolder unseen = new AdHolder(new AdContext(), new AdContainer(AdSdk.FYBER, new Object(), AdFormat.INTERSTITIAL, "spot-6"),
                null, new EventBus(IoDispatcherHolder.scope()), null, null, null);
        // This holder wraps a plain Object with a null ad argument, and the handler falls back to
        // FyberInactiveAd.
        assertEquals(FyberInactiveAd.class, new FyberAdNetwork(unseen).getHandler().getClass());
    }
}
