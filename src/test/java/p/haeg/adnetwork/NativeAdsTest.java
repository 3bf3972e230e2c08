/*
 * Checks how the SDK judges native ads from their text and URLs. Each test loads an ad serving one
 * of two JSON creatives, BAD or GOOD, hands it to AppHarbr.watchNativeAd and asserts the BLOCKED,
 * VERIFIED or UNKNOWN result. It also checks the AHListener calls gathered in heard and the
 * reports the local service received. setUp builds an activity and service, points the SDK at it
 * and initializes; loadGoogleNative and loadNative build Google's ads and five other networks'
 * ads. The last tests call the type resolver, Google's parser and the MAX converter directly to
 * pin down which wrapper or reader handles which ad.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.storage.AHStorage;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.google.ads.mediation.inmobi.InMobiMediationAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.prebid.mobile.PrebidNativeAd;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import sdkservice.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The game hands the SDK the native ads it loaded; the SDK checks their data against the service's block list. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    /**
     * BAD carries the malware-casino domain in icon and click_url plus a fake-virus-alert phrase;
     * GOOD has the same fields pointing at shop.example. The tests expect BAD to be blocked and
     * GOOD verified.
     */
    static final String BAD = "{\"title\":\"Win big\",\"body\":\"Spin now, fake-virus-alert\",\"call_to_action\":\"Play\","
            + "\"icon\":\"https://malware-casino.example/icon.png\",\"click_url\":\"https://malware-casino.example/win\"}";
    static final String GOOD = "{\"title\":\"Shoes\",\"body\":\"New shoes\",\"call_to_action\":\"Shop\","
            + "\"icon\":\"https://shop.example/icon.png\",\"click_url\":\"https://shop.example/shoes\"}";

    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Each block is recorded as "blocked <format> <unit> [reasons]", and some tests compare these
     * exact strings.
     */
    final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + unitId + " " + Arrays.toString(reasons));
    SdkService service;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        System.setProperty("sdk.service.url", service.address());
        // If the SDK already has a context from an earlier test, the "_ts" long of each of the
        // three config keys is reset to 0 before it initializes against this test's service.
        if (AppHarbr.getContext() != null) {
            for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
                AHStorage.getInstance().putLong(config + "_ts", 0);
            }
        }
        // Mediation counts as integrated only while initialize runs and is cleared once it has
        // finished.
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), () -> heard.add("initialized"));
        // heard.remove returns true only after the init callback has added its marker, and
        // removing it leaves heard empty for the test's own assertions.
        settle(() -> heard.remove("initialized"));
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    @After
    public void tearDown() {
        service.close();
    }

    /**
     * Up to 200 rounds of a looper idle plus a 20 ms sleep, about 4 s, then one last idle so work
     * posted during the final round also runs. It returns without failing when the condition never
     * holds, so the assertion after it reports the failure.
     */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean reported(String verdict) {
        // The report body carries JSON escaped inside a string, so the verdict is matched with
        // backslash-escaped quotes. For example, reported("blocked") looks for
        // \"verdict\":\"blocked\".
        return service.received.stream().anyMatch(r -> r.startsWith("POST /api/report") && r.contains("\\\"verdict\\\":\\\"" + verdict + "\\\""));
    }

    /** Loads a Google native ad (a custom-format one when customFormatId is given) through the mediation adapter, if any. */
    Object loadGoogleNative(String creative, String customFormatId, Object mediationAdapter) throws InterruptedException {
        // A one-element array lets the load lambdas store the ad, and settle then waits until it
        // is set.
        Object[] loaded = new Object[1];
        AdLoader.Builder builder = new AdLoader.Builder(activity, "native-unit").withMediationAdapter(mediationAdapter);
        // A non-null customFormatId asks for an Ad Manager custom-format ad; otherwise a standard
        // native ad is requested.
        if (customFormatId != null) {
            builder.forCustomFormatAd(customFormatId, ad -> loaded[0] = ad, null);
        } else {
            builder.forNativeAd(ad -> loaded[0] = ad);
        }
        builder.build().loadAd(new AdRequest.Builder().setCreative(creative).build());
        settle(() -> loaded[0] != null);
        return loaded[0];
    }

    @Test
    public void anAdMobNativeAdIsBlockedOrVerifiedFromItsData() throws Exception {
        Object bad = loadGoogleNative(BAD, null, null);
        // The BLOCKED verdict comes straight back from watchNativeAd, but the listener call
        // arrives afterwards, hence the settle before heard is compared.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.watchNativeAd(AdSdk.ADMOB, bad, "native-unit", ahListener).getAdStateResult());
        settle(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("blocked NATIVE native-unit [BLOCK_LIST]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(bad, AdFormat.NATIVE).getAdStateResult());

        Object good = loadGoogleNative(GOOD, null, null);
        assertEquals(AdStateResult.VERIFIED, AppHarbr.watchNativeAd(AdSdk.ADMOB, good, "native-unit", ahListener).getAdStateResult());
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(good, AdFormat.NATIVE).getAdStateResult());
        // One blocked and one displayed report are expected, one for each ad.
        settle(() -> reported("blocked") && reported("displayed"));
        assertTrue(reported("blocked") && reported("displayed"));
        // Only the BAD ad reached the listener, so heard still holds a single entry.
        assertEquals(1, heard.size());
    }

    /** Each network's native ad as the game loaded it, serving the creative. */
    Object loadNative(AdSdk network, String creative) throws Exception {
        // Each case builds that network's own native ad type with the creative set on it; any
        // other network throws IllegalArgumentException naming it.
        switch (network) {
            case INMOBI:
                InMobiNative inMobi = new InMobiNative(activity, 1234L);
                inMobi.setCreative(creative);
                return inMobi;
            case PANGLE:
                PAGNativeAd pangle = new PAGNativeAd("pangle-slot");
                pangle.setCreative(creative);
                return pangle;
            case PREBID:
                return PrebidNativeAd.create(creative);
            case VUNGLE:
                com.vungle.ads.NativeAd vungle = new com.vungle.ads.NativeAd(activity, "vungle-placement");
                vungle.setCreative(creative);
                return vungle;
            case MAX:
                return new MaxAd("max-native-unit", new MaxNativeAd(creative));
            default:
                throw new IllegalArgumentException(network.name());
        }
    }

    @Test
    public void eachNetworksNativeAdIsCheckedThroughItsOwnReader() throws Exception {
        // Five networks times two ads. Only the five BAD ones reach the listener, which accounts
        // for five of the seven entries awaited below.
        for (AdSdk network : new AdSdk[]{AdSdk.INMOBI, AdSdk.PANGLE, AdSdk.PREBID, AdSdk.VUNGLE, AdSdk.MAX}) {
            assertEquals(network + " bad", AdStateResult.BLOCKED, AppHarbr.watchNativeAd(network, loadNative(network, BAD), "unit", ahListener).getAdStateResult());
            assertEquals(network + " good", AdStateResult.VERIFIED, AppHarbr.watchNativeAd(network, loadNative(network, GOOD), "unit", ahListener).getAdStateResult());
        }
        // Under AdMob: the InMobi ad that InMobi's adapter served is found inside Google's ad and read by InMobi's reader.
        InMobiNative served = (InMobiNative) loadNative(AdSdk.INMOBI, BAD);
        // The Google ad itself serves GOOD, so a BLOCKED verdict can only come from the BAD InMobi
        // ad inside it.
        Object bad = loadGoogleNative(GOOD, null, new InMobiMediationAdapter(served));
        assertEquals(AdStateResult.BLOCKED, AppHarbr.watchNativeAd(AdSdk.ADMOB, bad, "native-unit", ahListener).getAdStateResult());
        // A custom-format ad of Ad Manager is read by its asset names.
        Object custom = loadGoogleNative(BAD, "10063170", null);
        // Passing a format id must yield a NativeCustomFormatAd, which is then watched under GAM
        // rather than ADMOB.
        assertTrue(custom instanceof NativeCustomFormatAd);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.watchNativeAd(AdSdk.GAM, custom, "native-unit", ahListener).getAdStateResult());
        // Seven blocks in all: five networks, the InMobi ad under AdMob and the custom-format ad.
        settle(() -> heard.size() == 7);
        assertEquals(7, heard.size());
    }

    @Test
    public void aBlockedClickUrlThatOnlyTheResponseHoldsBlocksTheAd() throws Exception {
        // This is GOOD with only click_url replaced by the malware-casino URL, so that one field
        // decides the verdict.
        String hidden = new JSONObject(GOOD).put("click_url", "https://malware-casino.example/win").toString();
        Object ad = loadGoogleNative(hidden, null, null);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.watchNativeAd(AdSdk.ADMOB, ad, "native-unit", ahListener).getAdStateResult());
    }

    @Test
    public void aNativeAdOfANetworkTheSdkCannotReadStaysUnjudgedAndCanBeLetGo() throws Exception {
        // A plain Object as the adapter is one no reader knows. The ad therefore stays UNKNOWN
        // although it serves BAD, and the listener is never called.
        Object ad = loadGoogleNative(BAD, null, new Object());
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.watchNativeAd(AdSdk.ADMOB, ad, "native-unit", ahListener).getAdStateResult());
        // Releasing an ad that was never judged throws nothing and leaves its result UNKNOWN.
        AppHarbr.releaseAd(AppHarbr.getAdHashId(ad), AdFormat.NATIVE);
        assertEquals(AdStateResult.UNKNOWN, AppHarbr.getAdResult(ad, AdFormat.NATIVE).getAdStateResult());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void theResolverPicksTheWrapperByNetworkAndAdClass() throws Exception {
        Object google = loadGoogleNative(GOOD, null, null);
        // A Google ad under PREBID and BANNER resolves to the Google controller. Resolving also
        // rewrites the params' ad type to GAM_NATIVEAD and their format to NATIVE.
        MediationParams prebid = new MediationParams(AdSdk.PREBID, AdFormat.BANNER, google, null);
        assertTrue(NativeAdTypeResolver.resolveNativeAdType(prebid) instanceof GoogleNativeAdController);
        assertEquals(AdHandlerType.GAM_NATIVEAD, prebid.getAdType());
        assertEquals(AdFormat.NATIVE, prebid.getAdFormat());
        // Prebid's own native ad goes to the JSON controller instead.
        MediationParams prebidOwn = new MediationParams(AdSdk.PREBID, AdFormat.NATIVE, PrebidNativeAd.create(GOOD), null);
        assertTrue(NativeAdTypeResolver.resolveNativeAdType(prebidOwn) instanceof NativeJsonAdController);
        for (AdSdk unsupported : new AdSdk[]{AdSdk.UNITY, AdSdk.FACEBOOK}) {
            try {
                // Both networks must throw MediationException; fail runs only if the call returns.
                NativeAdTypeResolver.resolveNativeAdType(new MediationParams(unsupported, AdFormat.NATIVE, new Object(), null));
                fail(unsupported + " has no native wrapper");
            } catch (MediationException expected) {
                // Unity has no native type; Facebook's type has no wrapper that reads it.
            }
        }
    }

    @Test
    public void googlesParserReadsEachFormatByItsAssets() throws Exception {
        GoogleNativeAdJsonParser parser = new GoogleNativeAdJsonParser();
        // A standard ad is read into keys such as headline and icon.
        JSONObject standard = parser.toJson(loadGoogleNative(BAD, null, null));
        assertEquals("Win big", standard.getString("headline"));
        assertEquals("https://malware-casino.example/icon.png", standard.getString("icon"));
        // A custom-format ad is read by its asset names, such as title_text and icon_image.
        // title_image, which this ad does not set, is left out.
        JSONObject custom = parser.toJson(loadGoogleNative(BAD, "10063170", null));
        assertEquals("Win big", custom.getString("title_text"));
        assertEquals("https://malware-casino.example/icon.png", custom.getString("icon_image"));
        assertTrue(!custom.has("title_image"));
        // An object the parser does not recognize yields null, not an exception.
        assertEquals(null, parser.toJson(new Object()));
    }

    @Test
    public void anAdaptersOpenRtbAnswerIsPutUnderNativeOnlyWhereItHasAValue() throws Exception {
        MaxNativeAdJsonConverter converter = new MaxNativeAdJsonConverter();
        // The contents of ortb_response.value are wrapped under a native key. When ortb_response
        // has no value key, the JSON comes back unchanged, as the second case shows.
        JSONObject withValue = converter.resolveNativeObject(new JSONObject("{\"ortb_response\":{\"value\":{\"assets\":[]}}}"));
        assertEquals("{\"ortb_response\":{\"value\":{\"native\":{\"assets\":[]}}}}", withValue.toString());
        JSONObject withoutValue = converter.resolveNativeObject(new JSONObject("{\"ortb_response\":{\"assets\":[]}}"));
        assertEquals("{\"ortb_response\":{\"assets\":[]}}", withoutValue.toString());
    }
}
