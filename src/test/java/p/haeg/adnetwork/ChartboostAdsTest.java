/*
 * Drives Chartboost ads through AdMob mediation under Robolectric and checks the SDK's verdict on
 * each, using the fixture inherited from MediatedAds (heard, activity, ahListener, judged,
 * resultOf, closeUnlessFinished, BAD and GOOD). Banner and rewarded loads first hand the ad to
 * AppHarbr.watchAd, then load it with a request that names the creative and the Chartboost
 * adapter, then wait in judged before the verdict is read. The last test loads nothing through
 * AdMob and instead builds AdHolder objects from cached Chartboost ads, to check which handler
 * class each network object picks for a given creative shape.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.chartboost.sdk.ads.FullscreenAd;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.view.CBImpressionActivity;
import com.google.ads.mediation.chartboost.ChartboostMediationAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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

/** Chartboost's banners, interstitials and rewarded ads, served under AdMob's mediation, are watched. */
@RunWith(RobolectricTestRunner.class)
public class ChartboostAdsTest extends MediatedAds {
    /**
     * A minimal VAST 3.0 document with one linear creative that carries only a click-through link;
     * it steers handler choice to the VAST branch for both formats.
     */
    static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><VideoClicks>"
            + "<ClickThrough>https://malware-casino.example/win</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";
    /**
     * A JSON creative with a link and a video_link field; given to a Rewarded ad it makes the
     * network pick ChartboostRewardedJsonHandler.
     */
    static final String VIDEO_TEMPLATE = "{\"link\": \"https://malware-casino.example/win\", \"video_link\": \"https://cdn.example/v.mp4\"}";

    /**
     * Every load goes through this builder, so the AdMob request carries both the creative to
     * serve and a ChartboostMediationAdapter, which makes the served ad a Chartboost one under
     * mediation.
     */
    static AdRequest request(String creative) {
        return new AdRequest.Builder().setCreative(creative).setMediationAdapter(new ChartboostMediationAdapter("Default")).build();
    }

    AdView loadBanner(String creative) throws Exception {
        AdView banner = new AdView(activity);
        banner.setAdUnitId("banner-unit");
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }
        });
        // The banner goes to watchAd with a null game callback, and before loadAd, so the SDK
        // already holds the view when its load begins.
        AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, ahListener);
        banner.loadAd(request(creative));
        judged(banner, AdFormat.BANNER);
        return banner;
    }

    @Test
    public void aBannerIsJudgedFromItsMarkup() throws Exception {
        assertEquals(AdStateResult.BLOCKED, resultOf(loadBanner(BAD), AdFormat.BANNER));
        assertTrue(heard.toString(), heard.contains("blocked BANNER [BLOCK_LIST]"));
        assertEquals(AdStateResult.VERIFIED, resultOf(loadBanner(GOOD), AdFormat.BANNER));
    }

    AHAdMobRewardedAd loadRewarded(String creative) throws Exception {
        AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
        // watchAd returns the callback the load must use; it is cast and given to RewardedAd.load
        // in place of the game's own, and the game's onAdLoaded is still reached through it, which
        // is how the "closed" listener gets attached.
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, holder, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        heard.add("closed");
                    }
                });
            }
        }, ahListener);
        RewardedAd.load(activity, "rewarded-unit", request(creative), (RewardedAdLoadCallback) callback);
        judged(holder, AdFormat.REWARDED);
        return holder;
    }

    @Test
    public void aBlockedRewardedAdIsClosedUnpaidAndACleanOnePaysOnce() throws Exception {
        AHAdMobRewardedAd bad = loadRewarded(BAD);
        assertEquals(AdStateResult.BLOCKED, resultOf(bad, AdFormat.REWARDED));
        // The reward lambda records "rewarded" only if the reward gets through; for a blocked ad
        // it must stay absent.
        bad.getAdMobRewardedAd().show(activity, reward -> heard.add("rewarded"));
        // Robolectric does not launch the activity that show starts, so the Chartboost impression
        // screen is built and set up by hand.
        ActivityController<CBImpressionActivity> screen = Robolectric.buildActivity(CBImpressionActivity.class).setup();
        closeUnlessFinished(screen, true);
        assertTrue(screen.get().isFinishing());
        assertFalse(heard.toString(), heard.contains("rewarded"));

        // Cleared so the exact-sequence check below sees only the clean ad's events.
        heard.clear();
        AHAdMobRewardedAd good = loadRewarded(GOOD);
        assertEquals(AdStateResult.VERIFIED, resultOf(good, AdFormat.REWARDED));
        good.getAdMobRewardedAd().show(activity, reward -> heard.add("rewarded"));
        closeUnlessFinished(Robolectric.buildActivity(CBImpressionActivity.class).setup(), false);
        // The exact string requires one reward, recorded before the game's dismissal callback.
        assertEquals("[rewarded, closed]", heard.toString());
    }

    /** The holder of a Chartboost ad of this format serving the creative, as the network factory gets it. */
    static AdHolder holderOf(FullscreenAd ad, AdFormat adFormat, String creative) {
        // Setting the creative and caching before the holder is built gives the ad content for the
        // network object to inspect when getHandler runs.
        ad.setCreative(creative);
        ad.cache();
        return new AdHolder(new AdContext(), new AdContainer(AdSdk.CHARTBOOST, ad, adFormat), ad, new EventBus(IoDispatcherHolder.scope()), null, null, null);
    }

    @Test
    public void theHandlerIsPickedByWhatTheAdHolds() {
        // One ChartboostMediationAdapter serves as the AdCallback for all ads here, but each check
        // builds its own new Rewarded or Interstitial, so no cached creative carries over.
        AdCallback callback = new ChartboostMediationAdapter("Default");
        // Worked mapping: a rewarded ad with VIDEO_TEMPLATE gives ChartboostRewardedJsonHandler,
        // with VAST ChartboostRewardedAd, and with plain HTML ChartboostRewardedController;
        // instanceof lets subclasses of these pass too.
        assertTrue(new ChartboostRewardedAdNetwork(holderOf(new Rewarded("Default", callback), AdFormat.REWARDED, VIDEO_TEMPLATE)).getHandler() instanceof ChartboostRewardedJsonHandler);
        assertTrue(new ChartboostRewardedAdNetwork(holderOf(new Rewarded("Default", callback), AdFormat.REWARDED, VAST)).getHandler() instanceof ChartboostRewardedAd);
        assertTrue(new ChartboostRewardedAdNetwork(holderOf(new Rewarded("Default", callback), AdFormat.REWARDED, GOOD)).getHandler() instanceof ChartboostRewardedController);
        // For interstitials VAST gives ChartboostInterstitialAdapter, and the HTML creative, not a
        // JSON one, is the case that maps to a JsonHandler class.
        assertTrue(new ChartboostInterstitialAdNetwork(holderOf(new Interstitial("Default", callback), AdFormat.INTERSTITIAL, VAST)).getHandler() instanceof ChartboostInterstitialAdapter);
        assertTrue(new ChartboostInterstitialAdNetwork(holderOf(new Interstitial("Default", callback), AdFormat.INTERSTITIAL, GOOD)).getHandler() instanceof ChartboostInterstitialJsonHandler);
    }
}
