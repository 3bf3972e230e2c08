/*
 * Checks, under Robolectric, how the SDK decides which network's LevelPlay interstitial was shown,
 * and how it counts shows where the ad it watched differs from the ad shown. The first test seeds
 * the stored interstitial record and runs two auctions. After each show it reads the record back
 * through stats(), then waits for the local service to receive the stats. The second test uses
 * winnerOf, which loads an auction, takes the first ready AdInfo and hands it to an
 * InterstitialWinnerDetector, whose reported AdInfo it returns. Every wait goes through settle,
 * which drives the main looper until a condition holds.
 */
package p.haeg.adnetwork;

import com.appharbr.sdk.storage.AHStorage;
import com.appharbr.sdk.storage.db.entities.DataConvertorLevelPlayMissedAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.NetworkInstance;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.CoroutineScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Which network won a LevelPlay interstitial, and the ads the SDK missed. */
@RunWith(RobolectricTestRunner.class)
public class LevelPlayWinnerTest extends LevelPlayAds {

    /**
     * Reads the record back through the same ad_format = "2" key the first test writes it under,
     * converted by the same DataConvertorLevelPlayMissedAd.
     */
    LevelPlayMissedAd stats() {
        return AHStorage.getInstance().read(new StorageQuery("levelplay_table", new String[]{"ad_format"}, new String[]{"2"},
                StorageQuery.Operator.EQUAL, null, null, 1), new DataConvertorLevelPlayMissedAd());
    }

    @Test
    public void theWinnerIsWatchedAndAnAdShownFromAnotherNetworkIsCountedMissedAndSent() throws Exception {
        // Earlier sessions counted 38 interstitials; the stats are sent at each 40th.
        AHStorage.getInstance().write(new StorageQuery("levelplay_table", new String[]{"ad_format"}, new String[]{"2"},
                new DataConvertorLevelPlayMissedAd().toContentValues(new LevelPlayMissedAd(38))));
        // ironsource is ready first; the unityads bid, loaded a moment later, is the winner that LevelPlay shows.
        loadInterstitial(new NetworkInstance("ironsource", "RATE", 0.3, 0, GOOD), new NetworkInstance("unityads", "BID", 0.8, 200, GOOD));
        // In the first show unityads loads only 200 ms after ironsource, so the SDK watches the ad
        // that opens. The total moves from the seeded 38 to 39, and missed stays 0.
        watchAndClose(show(IronSource::showInterstitial));
        assertTrue(heard.toString(), heard.contains("opened unityads"));
        settle(() -> stats().getTotalAds() == 39);
        assertEquals(0, stats().getMissedAds());

        // The unityads bid loads after the SDK stopped looking: the ad shown is not the one it watched.
        heard.clear();
        // The time is taken before the load so the sleep below ends 4500 ms after it, however long
        // loadInterstitial blocked. That is 500 ms past the 4000 ms unityads delay. Math.max keeps
        // the argument at zero or more, since Thread.sleep rejects negatives.
        long loadedAt = System.currentTimeMillis();
        loadInterstitial(new NetworkInstance("ironsource", "RATE", 0.3, 0, GOOD), new NetworkInstance("unityads", "BID", 0.8, 4000, GOOD));
        Thread.sleep(Math.max(0, loadedAt + 4500 - System.currentTimeMillis()));
        watchAndClose(show(IronSource::showInterstitial));
        assertTrue(heard.toString(), heard.contains("opened unityads"));
        // This second show brings the total to 40, the count at which the comment above says the
        // stats go out.
        settle(() -> stats().getTotalAds() == 40);
        assertEquals(1, stats().getMissedAds());
        assertTrue(stats().getMissedAdList().toString(), stats().getMissedAdList().get(0).endsWith("Ad[unityads]"));
        // Sending happens asynchronously, so the test waits for an lp_stat request with
        // missedAds=1 and then asserts it, and the failure message then lists everything received.
        settle(() -> service.received.stream().anyMatch(r -> r.contains("lp_stat") && r.contains("missedAds=1")));
        assertTrue(service.received.toString(), service.received.stream().anyMatch(r -> r.contains("lp_stat") && r.contains("missedAds=1")));
    }

    /** Runs an auction among the instances and the detector on its first ready ad; answers the winner found. */
    AdInfo winnerOf(NetworkInstance... instances) throws Exception {
        AtomicReference<AdInfo> ready = new AtomicReference<>();
        // The instances are set before the listener and the load, so this auction runs among
        // exactly the instances passed in.
        IronSource.setNetworkInstances(IronSource.AD_UNIT.INTERSTITIAL, instances);
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                // Only the ready callback stores anything; the others stay empty because this
                // helper never shows the ad.
                ready.set(adInfo);
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
            }
        });
        IronSource.loadInterstitial();
        settle(() -> ready.get() != null);
        AtomicReference<AdInfo> winner = new AtomicReference<>();
        CoroutineScope scope = IoDispatcherHolder.scope();
        // The callback stores whichever AdInfo the detector reports and returns Unit, as the
        // Kotlin function type needs; notDetected is not checked.
        new InterstitialWinnerDetector(scope, (adInfo, notDetected) -> {
            winner.set(adInfo);
            return kotlin.Unit.INSTANCE;
        }, 3000).startAdStatusChecker(ready.get(), 100);
        // If the detector never answers, winner.get() stays null and the caller's getAdNetwork()
        // throws NullPointerException.
        settle(() -> winner.get() != null);
        return winner.get();
    }

    @Test
    public void aBidBeatsAHigherRateAndUnityAdsWinsATie() throws Exception {
        // The ironsource RATE has the highest price, 0.9, yet facebook, the higher of the two BIDs
        // (0.6 over 0.3), is expected to win.
        assertEquals("facebook", winnerOf(new NetworkInstance("ironsource", "RATE", 0.9, 0, GOOD),
                new NetworkInstance("admob", "BID", 0.3, 100, GOOD), new NetworkInstance("facebook", "BID", 0.6, 200, GOOD)).getAdNetwork());
        // Two bids tie at 0.5, and unityads is expected to win even though it loads 200 ms after
        // admob.
        assertEquals("unityads", winnerOf(new NetworkInstance("unityads", "BID", 0.5, 200, GOOD),
                new NetworkInstance("admob", "BID", 0.5, 0, GOOD)).getAdNetwork());
    }
}
