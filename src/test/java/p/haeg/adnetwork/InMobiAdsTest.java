/*
 * Tests InMobi ads watched by the SDK: an InMobi banner, an InMobi interstitial watched in the
 * REWARDED format, and an AdMob interstitial served through InMobi's mediation adapter. Each
 * helper registers the ad with watchAd before loading it, then waits for the verdict through
 * judged. The tests check the verdict and what the game's listeners and the block listener heard.
 * A blocked full-screen ad is expected to close and give no reward, while a clean one stays open.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.ads.mediation.inmobi.InMobiMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** InMobi's own wrappers: the game's banners and the interstitials it shows as rewarded ads. */
@RunWith(RobolectricTestRunner.class)
public class InMobiAdsTest extends MediatedAds {

    InMobiBanner loadBanner(String creative) throws Exception {
        InMobiBanner banner = new InMobiBanner(activity, 1700000001L);
        // The game's own listener records "loaded", so the test can see that a clean banner still
        // reaches the game.
        banner.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
                heard.add("loaded");
            }
        });
        // The banner is registered with the SDK before setCreative and load, so the SDK sees the
        // whole load.
        AppHarbr.watchAd(AdSdk.INMOBI, AdFormat.BANNER, banner, null, ahListener);
        banner.setCreative(creative);
        banner.load();
        judged(banner, AdFormat.BANNER);
        return banner;
    }

    @Test
    public void aBannerIsJudgedFromItsCreativeAndTheGameStillHearsIt() throws Exception {
        InMobiBanner bad = loadBanner(BAD);
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.BANNER));
        assertTrue(heard.toString(), heard.contains("blocked BANNER [BLOCK_LIST]"));
        // Cleared so that the next assertion sees only the clean banner's events.
        heard.clear();
        InMobiBanner good = loadBanner(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.BANNER));
        // Exactly "[loaded]" shows that the clean banner reached the game's load callback and
        // produced no block report.
        assertEquals("[loaded]", heard.toString());
    }

    InMobiInterstitial loadRewarded(String creative) throws Exception {
        // The listener records loading, each reward map and dismissal, so the test can count
        // rewards afterwards.
        InMobiInterstitial ad = new InMobiInterstitial(activity, 1700000002L, new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                heard.add("loaded");
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
                heard.add("rewarded " + rewards);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                heard.add("closed");
            }
        });
        // The interstitial is watched as REWARDED, which is how the game uses it.
        AppHarbr.watchAd(AdSdk.INMOBI, AdFormat.REWARDED, ad, null, ahListener);
        ad.setCreative(creative);
        ad.load();
        judged(ad, AdFormat.REWARDED);
        return ad;
    }

    @Test
    public void aRewardedAdIsClosedUnrewardedWhenBlockedAndRewardsOnceWhenClean() throws Exception {
        InMobiInterstitial bad = loadRewarded(BAD);
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.REWARDED));
        bad.show();
        // Robolectric does not start activities from intents, so the ad's screen is built by hand
        // to stand where show would open it.
        ActivityController<InMobiAdActivity> screen = Robolectric.buildActivity(InMobiAdActivity.class).setup();
        closeUnlessFinished(screen, true);
        // A blocked ad's screen is expected to be finishing already.
        assertTrue(screen.get().isFinishing());
        assertFalse(heard.toString(), heard.stream().anyMatch(h -> h.startsWith("rewarded")));

        heard.clear();
        InMobiInterstitial good = loadRewarded(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.REWARDED));
        good.show();
        ActivityController<InMobiAdActivity> shown = Robolectric.buildActivity(InMobiAdActivity.class).setup();
        closeUnlessFinished(shown, false);
        // A clean ad rewards exactly once.
        assertEquals(1, heard.stream().filter(h -> h.startsWith("rewarded")).count());
    }

    @Test
    public void anInterstitialServedUnderAdMobIsJudgedFromInMobisResponse() throws Exception {
        // The loop runs the same flow for both creatives; creative == BAD compares references,
        // which holds because each element is the BAD or GOOD constant itself.
        for (String creative : new String[]{BAD, GOOD}) {
            AHAdMobInterstitialAd holder = new AHAdMobInterstitialAd();
            // watchAd returns the callback that must receive AdMob's load result; it wraps the
            // game's callback and is passed to InterstitialAd.load below.
            Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, holder, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // The game's dismiss callback, set on load, records "closed".
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            heard.add("closed");
                        }
                    });
                }
            }, ahListener);
            // InMobi's mediation adapter makes InMobi serve the creative under AdMob.
            InterstitialAd.load(activity, "interstitial-unit", new AdRequest.Builder().setCreative(creative)
                    .setMediationAdapter(new InMobiMediationAdapter(1700000003L)).build(), (InterstitialAdLoadCallback) callback);
            judged(holder, AdFormat.INTERSTITIAL);
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(holder, AdFormat.INTERSTITIAL));
            holder.getAdMobInterstitialAd().show(activity);
            ActivityController<InMobiAdActivity> screen = Robolectric.buildActivity(InMobiAdActivity.class).setup();
            closeUnlessFinished(screen, creative == BAD);
            // The block line is heard only for BAD.
            assertEquals(creative == BAD, heard.contains("blocked INTERSTITIAL [BLOCK_LIST]"));
            // Cleared before the next creative so its checks see only its own events.
            heard.clear();
        }
    }
}
