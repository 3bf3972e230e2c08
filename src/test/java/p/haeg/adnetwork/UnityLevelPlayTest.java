/*
 * Loads Unity Ads through IronSource LevelPlay with a BAD creative and checks four things: the
 * blocked verdict, which handler class UnityInterstitialAdapterFactory builds, that the SDK closes
 * Unity's AdUnitActivity, and that a blocked rewarded ad pays nothing. showInAdUnitActivity runs
 * the show call, builds the activity, waits for it to finish or closes it with a back press, and
 * then waits for the "closed" event. loadInterstitial, heard, settle, resultOf and ahListener are
 * used here as LevelPlayAds provides them.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.NetworkInstance;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.unity3d.services.ads.adunit.AdUnitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Unity Ads interstitials and rewarded ads that LevelPlay mediates are judged by Unity's own handlers. */
@RunWith(RobolectricTestRunner.class)
public class UnityLevelPlayTest extends LevelPlayAds {

    /** The ad shows in Unity's AdUnitActivity; true when the SDK closed it before the user did. */
    boolean showInAdUnitActivity(Runnable show) throws InterruptedException {
        // The show call runs first, so the ad is already showing when its activity is built.
        show.run();
        ActivityController<AdUnitActivity> screen = Robolectric.buildActivity(AdUnitActivity.class).setup();
        settle(() -> screen.get().isFinishing());
        // Read once after settling; if the activity has not finished by then, the user is taken to
        // have closed it.
        boolean closedBySdk = screen.get().isFinishing();
        if (!closedBySdk) screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Waits for the "closed" event so callers read heard only after the closing callbacks have
        // been recorded.
        settle(() -> heard.contains("closed"));
        return closedBySdk;
    }

    @Test
    public void aUnityInterstitialIsJudgedFromItsBidOrItsMediaAndTheFactoryPicksItsHandler() throws Exception {
        // Runs once with "BID" and once with "RATE" precision; heard is cleared each time so the
        // final check sees only that iteration's events.
        for (String precision : new String[]{"BID", "RATE"}) {
            heard.clear();
            Object ad = loadInterstitial(new NetworkInstance("unityads", precision, 0.5, 100, BAD));
            settle(() -> resultOf(ad, AdFormat.INTERSTITIAL) != AdStateResult.UNKNOWN);
            // The precision is passed as the message, so a failure names the iteration.
            assertEquals(precision, AdStateResult.BLOCKED, resultOf(ad, AdFormat.INTERSTITIAL));
            AdHolder holder = new AdHolder(new AdContext(), new AdContainer(AdSdk.IRONSOURCE, ad, AdFormat.INTERSTITIAL, "unit"), ad,
                    new EventBus(IoDispatcherHolder.scope()), null, null, null);
            // The holder is built directly around the loaded ad to check which handler class the
            // factory picks for it.
            AdInstance handler = new UnityInterstitialAdapterFactory().createAdapter(holder);
            // "BID" must give UnityInterstitialAdapter, and any other precision must give
            // UnityMraidInterstitialAdapter.
            assertEquals(precision.equals("BID") ? UnityInterstitialAdapter.class : UnityMraidInterstitialAdapter.class, handler.getClass());
            // This handler is built only for the class check and is destroyed before the ad is
            // shown.
            handler.destroy();
            assertTrue(precision, showInAdUnitActivity(IronSource::showInterstitial));
            assertTrue(heard.toString(), heard.contains("blocked INTERSTITIAL [BLOCK_LIST]"));
        }
    }

    @Test
    public void aBlockedUnityRewardedAdIsClosedAndPaysNothing() throws Exception {
        // The network instances are set before the listener and the load, so the rewarded video is
        // served by the Unity instance with the BAD creative.
        IronSource.setNetworkInstances(IronSource.AD_UNIT.REWARDED_VIDEO, new NetworkInstance("unityads", "RATE", 0.5, 100, BAD));
        IronsourceRewardedAd rewarded = new IronsourceRewardedAd("rewarded-placement");
        // Each of the game's callbacks records an event, so the checks can see whether the ad was
        // ready, closed or paid.
        IronSource.setLevelPlayRewardedVideoManualListener((LevelPlayRewardedVideoManualListener) AppHarbr.watchAd(AdSdk.IRONSOURCE,
                AdFormat.REWARDED, rewarded, new LevelPlayRewardedVideoManualListener() {
                    public void onAdReady(AdInfo adInfo) { heard.add("ready"); }
                    public void onAdLoadFailed(IronSourceError error) { heard.add("failed"); }
                    public void onAdOpened(AdInfo adInfo) { heard.add("opened"); }
                    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { heard.add("show failed"); }
                    public void onAdClicked(Placement placement, AdInfo adInfo) { }
                    public void onAdRewarded(Placement placement, AdInfo adInfo) { heard.add("reward"); }
                    public void onAdClosed(AdInfo adInfo) { heard.add("closed"); }
                }, ahListener));
        IronSource.loadRewardedVideo();
        // Waits for both the verdict and the game's "ready" event before showing.
        settle(() -> resultOf(rewarded, AdFormat.REWARDED) != AdStateResult.UNKNOWN && heard.contains("ready"));
        assertEquals(AdStateResult.BLOCKED, resultOf(rewarded, AdFormat.REWARDED));
        assertTrue(showInAdUnitActivity(() -> IronSource.showRewardedVideo("rewarded-placement")));
        // The block notice must be present and no "reward" event may have been recorded.
        assertTrue(heard.toString(), heard.contains("blocked REWARDED [BLOCK_LIST]") && !heard.contains("reward"));
    }
}
