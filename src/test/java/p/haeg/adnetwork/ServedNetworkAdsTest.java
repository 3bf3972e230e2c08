/*
 * Loads ads from several networks with a BAD or GOOD creative, registers each with
 * AppHarbr.watchAd, and checks three things: the verdict from resultOf, the events the game's
 * listeners add to heard, and whether the ad's screen was closed by the SDK. rewardedUnderAdMob
 * loads, checks and shows an AdMob rewarded ad served by a given adapter. shownAndClosed then
 * builds that ad's activity and reports who closed it. Two tests check internal choices directly:
 * WebViewExtractor lookups, and the handler AdapterFactory picks for Yandex rewarded ads.
 * Creatives are compared with == against BAD, so callers must pass that same constant.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.ads.mediation.mytarget.MyTargetMediationAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.my.target.common.MyTargetActivity;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Audience Network, myTarget, Yandex and AdColony ads, under AdMob or through their own wrappers, are judged. */
@RunWith(RobolectricTestRunner.class)
public class ServedNetworkAdsTest extends WatchedAds {
    /** The game loads an AdMob rewarded ad that the adapter serves, hands it to the SDK and shows it: closed by the SDK? */
    boolean rewardedUnderAdMob(String creative, MediationAdapter adapter, Class<? extends Activity> adActivity) throws Exception {
        // The holder is what watchAd tracks and what resultOf is asked about; getAdMobRewardedAd
        // later returns the loaded ad so it can be shown.
        AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
        // watchAd returns a wrapping callback, and the cast below relies on it being a
        // RewardedAdLoadCallback. The game's own callback records "loaded" and, through its
        // content callback, "dismissed".
        Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.REWARDED, holder, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                heard.add("loaded");
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        heard.add("dismissed");
                    }
                });
            }
        }, ahListener);
        // Setting the creative and mediation adapter on the request makes the chosen adapter serve
        // that content.
        RewardedAd.load(activity, "rewarded-unit", new AdRequest.Builder().setCreative(creative).setMediationAdapter(adapter).build(),
                (RewardedAdLoadCallback) callback);
        // Waits for both a verdict and the game's load event, since the two can arrive in either
        // order.
        settle(() -> resultOf(holder, AdFormat.REWARDED) != AdStateResult.UNKNOWN && heard.contains("loaded"));
        // The check is by reference against BAD, so only that constant expects BLOCKED; anything
        // else expects VERIFIED.
        assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(holder, AdFormat.REWARDED));
        // The reward listener adds "reward", which the tests expect only for clean ads.
        holder.getAdMobRewardedAd().show(activity, reward -> heard.add("reward"));
        return shownAndClosed(adActivity);
    }

    /** The shown ad's activity: whether the SDK closed it; the user closes it after watching otherwise. */
    boolean shownAndClosed(Class<? extends Activity> adActivity) throws InterruptedException {
        // The ad's activity is built after show() has been called. If it has not finished by
        // itself, a back press stands in for the user closing it.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(adActivity).setup();
        settle(() -> screen.get().isFinishing());
        // Read once after settling; an activity that finishes only later counts as closed by the
        // user.
        boolean closedBySdk = screen.get().isFinishing();
        if (!closedBySdk) {
            screen.get().onBackPressed();
        }
        // Tearing down the screen and settling again lets callbacks that follow the close, such as
        // "dismissed", reach heard before the caller reads it.
        screen.pause().stop().destroy();
        settle(() -> false);
        return closedBySdk;
    }

    @Test
    public void anAudienceNetworkRewardedAdUnderAdMobIsClosedWhenBlockedAndPaysOnlyWhenClean() throws Exception {
        assertTrue(rewardedUnderAdMob(BAD, new FacebookMediationAdapter("fb-1"), AudienceNetworkActivity.class));
        // For the blocked ad, the block notice comes before the game's load event, then
        // "dismissed" follows with no reward.
        assertEquals("[blocked REWARDED [BLOCK_LIST], loaded, dismissed]", heard.toString());
        heard.clear();
        // The clean ad is not closed by the SDK; the user closes it, and the reward comes before
        // "dismissed".
        assertFalse(rewardedUnderAdMob(GOOD, new FacebookMediationAdapter("fb-2"), AudienceNetworkActivity.class));
        assertEquals("[loaded, reward, dismissed]", heard.toString());
    }

    @Test
    public void myTargetRewardedAdsAndBannersUnderAdMobAreJudgedByTheirCreative() throws Exception {
        assertTrue(rewardedUnderAdMob(BAD, new MyTargetMediationAdapter(7), MyTargetActivity.class));
        // heard is not cleared between the two rewarded runs, so this check and the one after it
        // together show the reward came only from the clean ad.
        assertFalse(heard.toString(), heard.contains("reward"));
        assertFalse(rewardedUnderAdMob(GOOD, new MyTargetMediationAdapter(8), MyTargetActivity.class));
        assertTrue(heard.toString(), heard.contains("reward"));
        for (String creative : new String[]{BAD, GOOD}) {
            // Each iteration uses a new AdView with no game listener; only the verdict is checked.
            AdView banner = new AdView(activity);
            banner.setAdUnitId("mytarget-banner-unit");
            AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, ahListener);
            banner.loadAd(new AdRequest.Builder().setCreative(creative).setMediationAdapter(new MyTargetMediationAdapter(9)).build());
            settle(() -> resultOf(banner, AdFormat.BANNER) != AdStateResult.UNKNOWN);
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(banner, AdFormat.BANNER));
        }
    }

    @Test
    public void aMyTargetInterstitialUnderAdMobIsJudgedInItsScreenWhenItShows() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            AHAdMobInterstitialAd holder = new AHAdMobInterstitialAd();
            Object callback = AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.INTERSTITIAL, holder, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    heard.add("loaded");
                    ad.setFullScreenContentCallback(gameCallback());
                }
            }, ahListener);
            InterstitialAd.load(activity, "mytarget-interstitial-unit", new AdRequest.Builder().setCreative(creative)
                    .setMediationAdapter(new MyTargetMediationAdapter(10)).build(), (InterstitialAdLoadCallback) callback);
            // heard.remove returns true once "loaded" is present and takes it out, so the list at
            // the end holds only show-time events.
            settle(() -> heard.remove("loaded"));
            // No WebView until it shows: the handler that InterstitialHandlerFactory builds finds it in myTarget's screen.
            showAndClose(() -> holder.getAdMobInterstitialAd().show(activity), MyTargetActivity.class);
        }
        // The BAD ad is shown, blocked and dismissed; the GOOD one is shown and dismissed with no
        // block.
        assertEquals("[shown, blocked INTERSTITIAL [BLOCK_LIST], dismissed, shown, dismissed]", heard.toString());
        // The block must also appear in what was reported for this unit, under AdSdk.BID_MACHINE.
        assertTrue(reported(AdSdk.BID_MACHINE, "mytarget-interstitial-unit", "blocked"));
    }

    @Test
    public void aLookupThatEndedBeforeItsLaunchReturnedDoesNotHoldBackTheNextOne() {
        // The ad has no WebView when it loads; the lookup made when it shows must still run.
        WebViewExtractor extractor = new WebViewExtractor();
        // Records each step whose lookup callback ran.
        List<String> lookups = new ArrayList<>();
        for (String step : new String[]{"onAdLoaded", "onAdDisplayed"}) {
            // Two requests go to the same extractor, first "onAdLoaded" and then "onAdDisplayed".
            // Unconfined dispatchers run them in the calling thread, so their callbacks can run
            // before the assertion without any waiting.
            extractor.startExtraction(new JsCallRequest(CoroutineScopeKt.MainScope(), Dispatchers.getUnconfined(), Dispatchers.getUnconfined(),
                    ReflectionId.UNCACHEABLE, new WeakReference<>(new Object()), 1, new JsWrapperFlow(), getClass(), step,
                    webView -> {
                        lookups.add(step);
                        return Unit.INSTANCE;
                    }));
        }
        // Both steps must have run, in order, so the first lookup did not keep the second from
        // running.
        assertEquals("[onAdLoaded, onAdDisplayed]", lookups.toString());
    }

    @Test
    public void aYandexBannerIsJudgedThroughYandexsOwnWrapperAndItsListenerStillHearsTheLoad() throws Exception {
        for (String creative : new String[]{BAD, GOOD}) {
            BannerAdView banner = new BannerAdView(activity);
            banner.setAdUnitId("R-M-7");
            // The listener that watchAd returns replaces the game's own on the banner; the game's
            // onAdLoaded must still be reached, which shows up as "loaded".
            banner.setBannerAdEventListener((BannerAdEventListener) AppHarbr.watchAd(AdSdk.YANDEX, AdFormat.BANNER, banner,
                    new BannerAdEventListener() {
                        @Override
                        public void onAdLoaded() {
                            heard.add("loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(com.yandex.mobile.ads.common.AdRequestError error) {
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onLeftApplication() {
                        }

                        @Override
                        public void onReturnedToApplication() {
                        }

                        @Override
                        public void onImpression(com.yandex.mobile.ads.common.ImpressionData impressionData) {
                        }
                    }, ahListener));
            banner.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder().setCreative(creative).build());
            settle(() -> resultOf(banner, AdFormat.BANNER) != AdStateResult.UNKNOWN && heard.contains("loaded"));
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(banner, AdFormat.BANNER));
        }
        // There is one "loaded" per creative. Removing both leaves only the block notice from the
        // BAD run.
        assertTrue(heard.toString(), heard.remove("loaded") && heard.remove("loaded"));
        assertEquals("[blocked BANNER [BLOCK_LIST]]", heard.toString());
    }

    @Test
    public void aYandexRewardedAdGoesToTheVastHandlerForAVideoAndToTheJsonOneOtherwise() throws Exception {
        // The first creative is a VAST document and the second is GOOD.
        for (String creative : new String[]{"<VAST version=\"3.0\"><Ad/></VAST>", GOOD}) {
            com.yandex.mobile.ads.rewarded.RewardedAd ad = new com.yandex.mobile.ads.rewarded.RewardedAd("R-M-8", creative);
            // The holder is built directly, with null for the last three arguments, so the
            // factory's choice can be checked without loading an ad.
            AdHolder holder = new AdHolder(new AdContext(), new AdContainer(AdSdk.YANDEX, ad, AdFormat.REWARDED, "R-M-8"), ad,
                    new EventBus(IoDispatcherHolder.scope()), null, null, null);
            AdInstance handler = new AdapterFactory().create(holder);
            // GOOD must give the JSON handler, and the VAST creative must give the VAST handler.
            assertEquals(creative == GOOD, handler instanceof YandexRewardedJsonAdapter);
            assertEquals(creative != GOOD, handler instanceof YandexRewardedVastAdapter);
        }
    }

    @Test
    public void adColonysOwnInterstitialIsClosedWhenBlockedOnDisplayAndItsBannerJudgedOnLoad() throws Exception {
        AdColony.configure(activity, "adcolony-app");
        for (String creative : new String[]{BAD, GOOD}) {
            // A one-element array lets the anonymous listener hand the filled ad back, because
            // captured locals must be effectively final.
            AdColonyInterstitial[] filled = new AdColonyInterstitial[1];
            // The creative set here applies to both the interstitial and the banner requested in
            // this iteration.
            AdColony.setCreative(creative);
            AdColony.requestInterstitial("zone-1", (AdColonyInterstitialListener) AppHarbr.watchAd(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL,
                    new AdColonyInterstitialWrapper(), new AdColonyInterstitialListener() {
                        @Override
                        public void onRequestFilled(AdColonyInterstitial ad) {
                            filled[0] = ad;
                        }
                    }, ahListener));
            settle(() -> filled[0] != null);
            filled[0].show();
            // Only the BAD interstitial's screen may be closed by the SDK, when it is displayed.
            assertEquals(creative == BAD, shownAndClosed(AdColonyInterstitialActivity.class));
            // The wrapper is both what watchAd tracks and the key resultOf is asked about.
            AdColonyBannerWrapper banner = new AdColonyBannerWrapper(new FrameLayout(activity));
            AdColony.requestAdView("zone-2", (AdColonyAdViewListener) AppHarbr.watchAd(AdSdk.ADCOLONY, AdFormat.BANNER, banner, null, ahListener),
                    AdColonyAdSize.BANNER);
            settle(() -> resultOf(banner, AdFormat.BANNER) != AdStateResult.UNKNOWN);
            assertEquals(creative == BAD ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, resultOf(banner, AdFormat.BANNER));
        }
        // Only the two block notices from the BAD iteration are recorded; this interstitial's game
        // listener adds nothing to heard.
        assertEquals("[blocked INTERSTITIAL [BLOCK_LIST], blocked BANNER [BLOCK_LIST]]", heard.toString());
    }
}
