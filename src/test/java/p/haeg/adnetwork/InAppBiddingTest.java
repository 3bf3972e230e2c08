/*
 * Tests that a GAM or AdMob ad won by an in-app bidder is judged by that bidder's handler, working
 * on the bid's creative. prebidResponse builds the bid JSON that a Prebid ad unit is fed, and bids
 * wraps the Prebid, Amazon and Nimbus objects for watchAd. gamBanner watches a GAM banner, loads
 * it and waits for its verdict. lastJudge then reads the newest verdict report posted to the local
 * service and turns its network id into an AdSdk. lastJudge must be called exactly once after each
 * judged ad, because reportsSeen carries its position in the reports from one call to the next.
 */
package p.haeg.adnetwork;

import android.os.Bundle;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.adsbynimbus.request.NimbusResponse;
import com.amazon.device.ads.DTBAdResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.BannerAdUnit;
import org.prebid.mobile.InterstitialAdUnit;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ads that the game's in-app bidders won: the SDK finds the bidder's handler, which judges the bid's creative. */
@RunWith(RobolectricTestRunner.class)
public class InAppBiddingTest extends WatchedAds {
    /**
     * Builds {"seatbid":[{"bid":[{"impid":…,"price":1.0,"adm":creative,"crid":…}]}]}: one seat
     * holding one bid whose adm is the markup the handler judges; impId "imp" gives crid
     * "imp-creative".
     */
    static String prebidResponse(String impId, String creative) throws Exception {
        JSONObject bid = new JSONObject().put("impid", impId).put("price", 1.0).put("adm", creative).put("crid", impId + "-creative");
        return new JSONObject().put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid)))).toString();
    }

    /** The game's bids for an ad: Prebid's ad unit, Amazon's and Nimbus's answers. */
    static InAppBidding bids(Object prebid, Object amazon, Object nimbus) {
        // Every getter ignores the format and unit id and returns the captured object unchanged,
        // null included; the last ordering case passes null for Prebid and Nimbus.
        return new InAppBidding() {
            @Override
            public Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId) {
                return prebid;
            }

            @Override
            public Object getAmazonObject(AdFormat adFormat, String mediationAdUnitId) {
                return amazon;
            }

            @Override
            public Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId) {
                return nimbus;
            }
        };
    }

    /** Loads a GAM banner for the request, handed to the SDK with the bids, and answers the SDK's verdict on it. */
    AdStateResult gamBanner(AdManagerAdRequest.Builder request, String creative, InAppBidding bids) throws Exception {
        AdManagerAdView banner = new AdManagerAdView(activity);
        banner.setAdUnitId("gam-unit");
        // The banner is registered with the SDK, along with the bids, before loadAd runs, so the
        // load happens on an already watched view.
        AppHarbr.watchAd(AdSdk.GAM, AdFormat.BANNER, banner, null, ahListener, bids);
        // The creative goes into the same builder that may already carry bidder targeting, so a
        // single request holds both the keys and the markup.
        banner.loadAd(request.setCreative(creative).build());
        // Waits until the verdict leaves UNKNOWN; the second getAdResult call reads the verdict
        // that this wait settled on.
        settle(() -> AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult() != AdStateResult.UNKNOWN);
        return AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult();
    }

    /**
     * Count of verdict reports already consumed by lastJudge; JUnit makes a new instance for each
     * test, so it starts at 0 in every test.
     */
    int reportsSeen;

    /** The network of the handler that judged the next ad, as the SDK's report of its verdict to its service names it. */
    AdSdk lastJudge() throws Exception {
        // Waits for a report beyond those already read, so each call pairs with the next judged
        // ad; a second call for the same ad would wait for a report that never arrives.
        settle(() -> reports().size() > reportsSeen);
        List<String> reports = reports();
        reportsSeen = reports.size();
        // The report body is JSON, and its meta.man integer is the id of the network whose handler
        // judged the ad.
        int id = new JSONObject(reports.get(reports.size() - 1)).getJSONObject("meta").getInt("man");
        // Looks up the AdSdk constant with the same getId; an unknown id yields AdSdk.NONE, so the
        // assertion fails with a readable value rather than an exception.
        return Arrays.stream(AdSdk.values()).filter(sdk -> sdk.getId() == id).findFirst().orElse(AdSdk.NONE);
    }

    List<String> reports() {
        // Recorded requests read as "POST /api/report {…}"; only verdict reports are kept, and the
        // prefix is cut so each entry parses as a JSON body.
        return service.received.stream().filter(r -> r.startsWith("POST /api/report ") && r.contains("verdict"))
                .map(r -> r.substring("POST /api/report ".length())).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void anAdThatPrebidWonIsJudgedOnTheBidsCreative() throws Exception {
        // A GAM banner whose targeting carries the Prebid bid's cache id.
        BannerAdUnit prebid = new BannerAdUnit("config");
        prebid.setServerResponse(prebidResponse("imp", BAD));
        AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
        // fetchDemand writes Prebid's targeting for the bid into the GAM request builder, and that
        // targeting is how the GAM response names Prebid's bid.
        prebid.fetchDemand(request);
        assertEquals(AdStateResult.BLOCKED, gamBanner(request, BAD, new PrebidInAppBidding(prebid)));
        assertEquals(AdSdk.PREBID, lastJudge());
        // An exact list means the block listener fired once, for this ad only.
        assertEquals(Arrays.asList("blocked BANNER [BLOCK_LIST]"), heard);

        // An AdMob banner that Prebid's AdMob adapter served.
        BannerAdUnit clean = new BannerAdUnit("config");
        clean.setServerResponse(prebidResponse("imp", GOOD));
        // On the AdMob path the demand goes into a Bundle instead of a GAM builder.
        clean.fetchDemand(new Bundle());
        AdView banner = new AdView(activity);
        banner.setAdUnitId("unit");
        AppHarbr.watchAd(AdSdk.ADMOB, AdFormat.BANNER, banner, null, ahListener, new PrebidInAppBidding(clean));
        // With Prebid's banner adapter set as the mediation adapter, AdMob's ad comes through
        // Prebid, so Prebid's handler judges it.
        banner.loadAd(new AdRequest.Builder().setMediationAdapter(new org.prebid.mobile.admob.PrebidBannerAdapter("config")).setCreative(GOOD).build());
        settle(() -> AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult() != AdStateResult.UNKNOWN);
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult());
        assertEquals(AdSdk.PREBID, lastJudge());
    }

    @Test
    public void theFirstBidderThatWonTheGamAdJudgesItPrebidThenGamThenAmazon() throws Exception {
        BannerAdUnit prebid = new BannerAdUnit("config");
        prebid.setServerResponse(prebidResponse("imp", BAD));
        DTBAdResponse amazon = new DTBAdResponse("amazon-bid");
        NimbusResponse nimbus = new NimbusResponse(new com.adsbynimbus.openrtb.response.BidResponse("static", "auction", BAD, "crid"));
        // amzn_b matches the DTBAdResponse id "amazon-bid" and na_id matches the Nimbus auction id
        // "auction"; fetchDemand then adds Prebid's keys, so all three bidders are named and
        // Prebid is expected to judge.
        AdManagerAdRequest.Builder all = new AdManagerAdRequest.Builder().addCustomTargeting("amzn_b", "amazon-bid").addCustomTargeting("na_id", "auction");
        prebid.fetchDemand(all);
        gamBanner(all, BAD, bids(prebid, amazon, nimbus));
        assertEquals(AdSdk.PREBID, lastJudge());
        // A fresh builder without Prebid's keys names only Amazon and Nimbus, and Nimbus is
        // expected to judge.
        gamBanner(new AdManagerAdRequest.Builder().addCustomTargeting("amzn_b", "amazon-bid").addCustomTargeting("na_id", "auction"), BAD,
                bids(prebid, amazon, nimbus));
        assertEquals(AdSdk.NIMBUS, lastJudge());
        // Only Amazon is named here.
        gamBanner(new AdManagerAdRequest.Builder().addCustomTargeting("amzn_b", "amazon-bid"), BAD, bids(prebid, amazon, nimbus));
        assertEquals(AdSdk.AMAZON, lastJudge());
        // A bid that GAM's response does not name won nothing: Google's own banner handler judges the ad.
        gamBanner(new AdManagerAdRequest.Builder().addCustomTargeting("amzn_b", "another-bid"), BAD, bids(null, amazon, null));
        assertEquals(AdSdk.ADMOB, lastJudge());
    }

    /**
     * A minimal VAST document: the XML header and an empty VAST root are enough for the handler
     * factories to take the bid as video markup.
     */
    static final String VAST = "<?xml version=\"1.0\"?><VAST version=\"4.0\"></VAST>";

    @Test
    public void aPrebidHandlerFollowsItsBidsMarkupVastMraidOrJson() throws Exception {
        // HTML markup picks the plain adapter, VAST picks the VAST adapter, and a JSON object
        // picks the JSON adapter, which is checked only on the GAM banner path.
        assertTrue(prebidInterstitialHandler(GOOD) instanceof PrebidInterstitialAdapter);
        assertTrue(prebidInterstitialHandler(VAST) instanceof PrebidVastInterstitialAdapter);
        assertTrue(prebidGamBannerHandler(GOOD) instanceof PrebidGamBannerAdapter);
        assertTrue(prebidGamBannerHandler(VAST) instanceof PrebidGamVastBannerAdapter);
        assertTrue(prebidGamBannerHandler("{\"title\":\"Shoes\"}") instanceof PrebidGamJsonBannerAdapter);
    }

    /** The handler BidderAdFactory picks for a GAM banner that Prebid's bid of the markup won. */
    AdInstance prebidGamBannerHandler(String markup) throws Exception {
        BannerAdUnit prebid = new BannerAdUnit("config");
        prebid.setServerResponse(prebidResponse("imp", markup));
        prebid.fetchDemand(new Bundle());
        // The same plain object serves as both the container's ad and the holder's ad, so the
        // factory sees no real view.
        Object ad = new Object();
        AdHolder holder = new AdHolder(new AdContext(), new AdContainer(AdSdk.GAM, ad, AdFormat.BANNER, "unit"), ad,
                new EventBus(IoDispatcherHolder.scope()), null, null, new PrebidInAppBidding(prebid));
        // The factory gets "imp", the same impid that prebidResponse put into the bid.
        return new BidderAdFactory("imp").createAdapter(holder);
    }

    /** The handler PrebidInterstitialHandlerFactory picks for an AdMob interstitial that Prebid's adapter served for a bid of the markup. */
    AdInstance prebidInterstitialHandler(String markup) throws Exception {
        InterstitialAdUnit prebid = new InterstitialAdUnit("config");
        prebid.setServerResponse(prebidResponse("imp", markup));
        prebid.fetchDemand(new Bundle());
        Object ad = new Object();
        AdHolder holder = new AdHolder(new AdContext(), new AdContainer(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, "unit"), ad,
                new EventBus(IoDispatcherHolder.scope()), null, null, new PrebidInAppBidding(prebid));
        // This factory takes no impression id and works from the holder alone.
        return new PrebidInterstitialHandlerFactory().createHandler(holder);
    }
}
