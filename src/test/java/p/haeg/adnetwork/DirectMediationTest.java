/*
 * Exercises AppHarbr's direct mediation path, where a mediation platform hands an already loaded
 * ad to a BaseMediationAdapter from AppHarbr.useAsDirectMediation() and learns the verdict through
 * an AdQualityListener. Each test loads a Google interstitial or rewarded ad with a creative set
 * in its AdRequest, calls verifyAd through verify, and compares the exact lines the platform
 * listener and the game's AHListener appended to heard. setUp points the SDK at a fresh SdkService
 * through the sdk.service.url property and initializes it in debug mode with mediation marked as
 * integrated; tearDown closes the service.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import sdkservice.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Direct mediation platforms ask the SDK to verify the ads they loaded before they show them. */
@RunWith(RobolectricTestRunner.class)
public class DirectMediationTest {
    /**
     * A CopyOnWriteArrayList lets SDK callbacks on other threads append while the test thread
     * iterates it, without a ConcurrentModificationException.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Tags each block with the unit id the SDK passes, which lets the Meson case show which id was
     * chosen.
     */
    final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + unitId + " " + Arrays.toString(reasons));
    /**
     * Stands in for the mediation platform; each of the four callbacks appends its own tagged
     * line, so tests can tell incidents, display incidents, refusals and verifications apart.
     */
    final AdQualityListener platform = new AdQualityListener() {
        @Override
        public void onAdIncident(Object ad, AdFormat adFormat, String adId, int toolId, String origin, String detectorId,
                AdBlockReason[] reasons, AdBlockReason[] advancedReasons, long adTs) {
            heard.add("incident " + Arrays.toString(reasons));
        }

        @Override
        public void onAdIncidentOnDisplay(Object ad, AdFormat adFormat, String adId, int toolId, String origin, String detectorId,
                AdBlockReason[] reasons, AdBlockReason[] advancedReasons, long adTs) {
            heard.add("incident on display " + Arrays.toString(reasons));
        }

        @Override
        public void onAdNotVerified(Object ad, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int toolId,
                String origin, long eventTs) {
            heard.add("not verified " + reason);
        }

        @Override
        public void onAdVerified(Object ad, AdFormat adFormat, int toolId, String origin, long eventTs) {
            heard.add("verified");
        }
    };
    SdkService service;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        // Set before initialize, so the service address is already in place when the SDK starts.
        System.setProperty("sdk.service.url", service.address());
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").withDebug(true, false).build(),
                () -> heard.add("initialized"));
        // heard.remove("initialized") is the wait condition: it turns true only once the init
        // callback has appended the entry, and removes it in the same step, so each test starts
        // with heard empty.
        AdMobAdsTest.settle(() -> heard.remove("initialized"));
    }

    @After
    public void tearDown() {
        service.close();
    }

    BaseMediationAdapter verifier(AdSdk platform, AdFormat adFormat) throws MediationException {
        return AppHarbr.useAsDirectMediation().createAdapter(platform, adFormat, ahListener);
    }

    VerificationStatus verify(BaseMediationAdapter verifier, Object ad, AdSdk network, Long timeoutMs) throws Exception {
        // The timeout goes to the listener wrapper, not to verifyAd; only the timeout test passes
        // one, of 100 ms.
        AdQualityTimeoutListener listener = new AdQualityTimeoutListener(platform, timeoutMs);
        // The custom parameters are a mutable HashMap copy of a one-entry map naming "unit-7" as
        // ad_unit_id, while the unit argument is "unit"; the Meson case shows the blocked report
        // using "unit-7".
        VerificationStatus status = verifier.verifyAd(ad, "ad-id", network, "unit", "AdMob", "placement", null,
                new java.util.HashMap<>(Collections.singletonMap("ad_unit_id", "unit-7")), listener);
        // Waits until the listener's lastEventTime reads null and at least one line was heard; the
        // status returned is the one verifyAd gave at once.
        AdMobAdsTest.settle(() -> listener.lastEventTime == null && !heard.isEmpty());
        return status;
    }

    Object load(AdFormat adFormat, String creative) {
        AtomicReference<Object> loaded = new AtomicReference<>();
        AdRequest request = new AdRequest.Builder().setCreative(creative).build();
        // Any format other than INTERSTITIAL is loaded as a rewarded ad.
        if (adFormat == AdFormat.INTERSTITIAL) {
            InterstitialAd.load(activity, "unit", request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    loaded.set(ad);
                }
            });
        } else {
            RewardedAd.load(activity, "unit", request, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    loaded.set(ad);
                }
            });
        }
        // Idling the main looper runs the queued load callback before returning; if it never
        // fires, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return loaded.get();
    }

    @Test
    public void aBlockedAdIsReportedAnIncidentWithItsReasonsAndACleanOneVerified() throws Exception {
        // The verifier is made for the XMEDIATOR platform, while the ad itself is declared below
        // as coming from ADMOB.
        BaseMediationAdapter verifier = verifier(AdSdk.XMEDIATOR, AdFormat.INTERSTITIAL);
        Object bad = load(AdFormat.INTERSTITIAL, AdMobAdsTest.BAD);
        verify(verifier, bad, AdSdk.ADMOB, null);
        // verify returns after the first heard line, so this waits for a second one.
        AdMobAdsTest.settle(() -> heard.size() > 1);
        // Order is checked too: the platform's incident comes before the game's AHListener report,
        // and both carry BLOCK_LIST.
        assertEquals(Arrays.asList("incident [BLOCK_LIST]", "blocked unit [BLOCK_LIST]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(bad, AdFormat.INTERSTITIAL).getAdStateResult());

        heard.clear();
        Object good = load(AdFormat.INTERSTITIAL, AdMobAdsTest.GOOD);
        verify(verifier, good, AdSdk.ADMOB, null);
        // A clean ad yields exactly one "verified" line and no call to the game's listener.
        assertEquals(Collections.singletonList("verified"), heard);
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(good, AdFormat.INTERSTITIAL).getAdStateResult());
    }

    @Test
    public void yandexsMediationAsksItsVerifierOfTheFormat() throws Exception {
        // Each format gets its own verifier class for this platform; the rewarded one is then
        // shown to report a block as an incident.
        assertTrue(verifier(AdSdk.YANDEX, AdFormat.BANNER) instanceof YandexBannerVerifier);
        BaseMediationAdapter verifier = verifier(AdSdk.YANDEX, AdFormat.REWARDED);
        assertTrue(verifier instanceof YandexRewardedVerifier);
        verify(verifier, load(AdFormat.REWARDED, AdMobAdsTest.BAD), AdSdk.ADMOB, null);
        assertEquals("incident [BLOCK_LIST]", heard.get(0));
    }

    @Test
    public void anAdOfANetworkTheSdkDoesNotWatchIsNotVerifiedWithItsReason() throws Exception {
        BaseMediationAdapter verifier = verifier(AdSdk.AUTOMATTIC, AdFormat.INTERSTITIAL);
        VerificationStatus status = verify(verifier, load(AdFormat.INTERSTITIAL, AdMobAdsTest.BAD), AdSdk.AUTOMATTIC, null);
        // For an unwatched network verifyAd answers DO_NOT_WAIT, reports one refusal with
        // AD_NETWORK_NOT_SUPPORTED, and keeps no ad instance.
        assertEquals(VerificationStatus.DO_NOT_WAIT, status);
        assertEquals(Collections.singletonList("not verified AD_NETWORK_NOT_SUPPORTED"), heard);
        assertNull(verifier.adInstance);
    }

    @Test
    public void aVerdictThatDoesNotComeInTimeIsAnsweredWithATimeout() throws Exception {
        // A banner whose page is still loading never answers the script that reads its creative.
        AdView loading = new AdView(activity);
        loading.addView(new WebView(activity));
        // With a 100 ms limit the single heard line must be the TIMEOUT refusal; no incident or
        // verification may appear instead.
        verify(verifier(AdSdk.GRAVITE, AdFormat.BANNER), loading, AdSdk.ADMOB, 100L);
        assertEquals(Collections.singletonList("not verified TIMEOUT"), heard);
    }

    @Test
    public void theAdaptersOwnRules() throws Exception {
        // Meson hands its own ad, holding the AdMob ad, and names the network's ad unit among its custom parameters.
        Object rewarded = load(AdFormat.REWARDED, AdMobAdsTest.BAD);
        // The adapter gets only this wrapper object; the AdMob ad is reachable solely through its
        // networkAd field.
        Object mesonAd = new Object() {
            final Object networkAd = rewarded;
        };
        verify(verifier(AdSdk.MESON, AdFormat.REWARDED), mesonAd, AdSdk.ADMOB, null);
        AdMobAdsTest.settle(() -> heard.size() > 1);
        // unit-7 comes from the ad_unit_id custom parameter, not from the "unit" argument passed
        // to verifyAd.
        assertTrue(heard.toString(), heard.contains("blocked unit-7 [BLOCK_LIST]"));

        // Custom mediation is verified only while the SDK runs in debug mode.
        heard.clear();
        // Replacing the configuration with one built without withDebug turns debug mode off before
        // the CUSTOM adapter is made.
        AdQualitySdkManager.INSTANCE.setConfiguration(new AHSdkConfiguration.Builder("test-key").build());
        BaseMediationAdapter custom = verifier(AdSdk.CUSTOM, AdFormat.INTERSTITIAL);
        assertEquals(VerificationStatus.DO_NOT_WAIT, verify(custom, load(AdFormat.INTERSTITIAL, AdMobAdsTest.BAD), AdSdk.ADMOB, null));
        // Outside debug mode the CUSTOM adapter answers DO_NOT_WAIT and, as for an unsupported
        // network, keeps no ad instance.
        assertNull(custom.adInstance);
    }
}
