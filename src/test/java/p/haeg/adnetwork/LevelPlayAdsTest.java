/*
 * Tests LevelPlay interstitials and rewarded ads watched by the SDK. An interstitial has no
 * verdict until it is shown; a blocked one has its screen finish, and a clean one stays open. A
 * rewarded ad is judged during the load; a blocked one closes without reward and a clean one
 * rewards once. An ad from a network other than "ironsource" gets no verdict, yet still reaches
 * the game.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.NetworkInstance;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ironsource.sdk.controller.ControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's LevelPlay interstitials and rewarded ads, served by IronSource's own network, are watched. */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayAdsTest extends LevelPlayAds {

    @Test
    public void anInterstitialIsJudgedOnDisplayAndClosedWhenItsCreativeIsBlocked() throws Exception {
        IronsourceInterstitialAd bad = loadInterstitial(new NetworkInstance("ironsource", "BID", 0.5, 0, BAD));
        // Right after the load, before the ad is shown, the interstitial has no verdict yet.
        assertEquals(AdStateResult.UNKNOWN, resultOf(bad, AdFormat.INTERSTITIAL));
        ActivityController<ControllerActivity> screen = show(IronSource::showInterstitial);
        // The blocked ad's screen is expected to finish on its own once the ad is judged on
        // display.
        settle(() -> screen.get().isFinishing());
        assertTrue(screen.get().isFinishing());
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.INTERSTITIAL));
        assertTrue(heard.toString(), heard.contains("blocked INTERSTITIAL [BLOCK_LIST]"));

        heard.clear();
        IronsourceInterstitialAd good = loadInterstitial(new NetworkInstance("ironsource", "BID", 0.5, 0, GOOD));
        ActivityController<ControllerActivity> shown = show(IronSource::showInterstitial);
        // The clean interstitial is judged after it is shown, so the test waits for the verdict
        // here.
        settle(() -> resultOf(good, AdFormat.INTERSTITIAL) != AdStateResult.UNKNOWN);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.INTERSTITIAL));
        // A verified ad's screen stays open.
        assertFalse(shown.get().isFinishing());
    }

    IronsourceRewardedAd loadRewarded(String creative) throws Exception {
        // One "ironsource" instance that serves the given creative.
        return loadRewarded(new NetworkInstance("ironsource", "BID", 0.5, 0, creative));
    }

    IronsourceRewardedAd loadRewarded(NetworkInstance instance) throws Exception {
        IronSource.setNetworkInstances(IronSource.AD_UNIT.REWARDED_VIDEO, instance);
        IronsourceRewardedAd holder = new IronsourceRewardedAd("rewarded-placement");
        LevelPlayRewardedVideoManualListener game = new LevelPlayRewardedVideoManualListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                heard.add("ready");
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                heard.add("failed");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                heard.add("opened " + adInfo.getAdNetwork());
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                heard.add("show failed");
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                heard.add("clicked");
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                heard.add("rewarded " + placement.getRewardAmount());
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                heard.add("closed");
            }
        };
        IronSource.setLevelPlayRewardedVideoManualListener((LevelPlayRewardedVideoManualListener) AppHarbr.watchAd(AdSdk.IRONSOURCE,
                AdFormat.REWARDED, holder, game, ahListener));
        IronSource.loadRewardedVideo();
        // Unlike loadInterstitial, this waits for both "ready" and a verdict, since rewarded ads
        // are judged during the load; it leaves "ready" in heard.
        settle(() -> heard.contains("ready") && resultOf(holder, AdFormat.REWARDED) != AdStateResult.UNKNOWN);
        return holder;
    }

    @Test
    public void aRewardedAdIsJudgedFromItsBidAndRewardsOnceUnlessBlocked() throws Exception {
        IronsourceRewardedAd bad = loadRewarded(BAD);
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.REWARDED));
        ActivityController<ControllerActivity> screen = show(() -> IronSource.showRewardedVideo("rewarded-placement"));
        settle(() -> screen.get().isFinishing());
        assertTrue(screen.get().isFinishing());
        // The blocked screen finished by itself, so the test untracks and destroys it instead of
        // calling watchAndClose's back press.
        screens.remove(screen);
        screen.pause().stop().destroy();
        settle(() -> heard.contains("closed"));
        // The game listener writes "rewarded " plus the placement's reward amount, and the clean
        // case below expects exactly one "rewarded 1".
        assertFalse(heard.toString(), heard.contains("rewarded 1"));

        heard.clear();
        IronsourceRewardedAd good = loadRewarded(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.REWARDED));
        watchAndClose(show(() -> IronSource.showRewardedVideo("rewarded-placement")));
        assertEquals(1, heard.stream().filter("rewarded 1"::equals).count());

        heard.clear();
        // An instance from "othernetwork" serving BAD.
        IronsourceRewardedAd unwatched = loadRewarded(new NetworkInstance("othernetwork", "BID", 0.5, 0, BAD));
        // This ad is not judged, yet the game still hears "ready".
        assertEquals(AdStateResult.UNKNOWN, resultOf(unwatched, AdFormat.REWARDED));
        assertTrue(heard.toString(), heard.contains("ready"));
    }
}
