/*
 * Starts the SDK against a local SdkService and checks what starting does: configs are fetched and
 * stored, the listener is called, a failed fetch falls back to stored data, errors and crashes are
 * reported, and config sections that are not objects fall back to defaults. setUp builds an
 * activity and a service before each test and points the SDK at the service through the
 * "sdk.service.url" system property. start() drives initialization by idling the main looper until
 * the initialized flag matches what the test expects. forget() makes stored configs look out of
 * date, so the next start has to fetch them again.
 */
package p.haeg.adnetwork;

import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.storage.AHStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Dispatchers;
import sdkservice.SdkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    /**
     * The stored config keys; each also has a "_ts" timestamp entry and an "_exist" flag in
     * AHStorage, and forget() resets those.
     */
    private static final String[] CONFIGS = {"ge_bl", "ge_sdk_c", "ge_sdk_w"};
    /**
     * Counts listener calls: both the initialize callback in start() and the status callback in
     * the synchronizer test increment it.
     */
    private final AtomicInteger told = new AtomicInteger();
    private SdkService service;
    private android.app.Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        service = new SdkService();
        // Must be set before any start so the SDK's requests reach the local service, which
        // records each request in received.
        System.setProperty("sdk.service.url", service.address());
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
    }

    @After
    public void tearDown() {
        // aFailedFetchFallsBackToTheStoredConfigAndWithoutOneStops closes the service earlier, so
        // close is called a second time there.
        service.close();
    }

    /**
     * Polls at most 200 times, idling the looper and sleeping 25 ms each time, which is about 5 s
     * in all. If the flag never matches, the loop ends without failing and the caller's assertions
     * catch it. The extra 200 ms and the final idle let work that follows the flag change, such as
     * the listener call and reports, finish.
     */
    private void start(boolean expectInitialized) throws InterruptedException {
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), told::incrementAndGet);
        for (int i = 0; i < 200 && AppHarbr.isInitialized() != expectInitialized; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns without doing anything before the SDK has a context. Setting each "_ts" to 0 makes
     * the next start fetch again. With data true, the config and its "_exist" flag are also
     * removed, so no stored fallback is left.
     */
    private static void forget(boolean data) {
        if (AppHarbr.getContext() == null) {
            return;
        }
        for (String config : CONFIGS) {
            AHStorage.getInstance().putLong(config + "_ts", 0);
            if (data) {
                AHStorage.getInstance().remove(config);
                AHStorage.getInstance().remove(config + "_exist");
            }
        }
    }

    /**
     * Counts the recorded requests whose line starts with "GET /config/".
     */
    private long configFetches() {
        return service.received.stream().filter(r -> r.startsWith("GET /config/")).count();
    }

    @Test
    public void startLoadsTheConfigsFromTheServiceAndTellsTheListenerOnce() throws Exception {
        forget(true);
        start(true);

        assertTrue(AppHarbr.isInitialized());
        assertEquals(1, told.get());
        // Expects three fetches, the same count as the entries in CONFIGS.
        assertEquals(3, configFetches());
        assertTrue(AHStorage.getInstance().getBoolean("ge_bl_exist", false));
        assertEquals(service.address().replace("http:", "") + "/api/", SdkConfigHolder.INSTANCE.getBlockListHolder().optString("apiUrl", ""));
        // The received list is passed as the message, so a failure shows every request the service
        // saw.
        assertTrue(service.received.toString(), service.received.stream().anyMatch(r -> r.startsWith("POST /api/report")));
    }

    @Test
    public void upToDateStoredConfigsAreNotFetchedAgain() throws Exception {
        forget(true);
        start(true);
        long fetched = configFetches();
        // The timestamps were not reset, so the stored configs count as up to date and no new GET
        // /config/ request may appear.
        start(true);
        assertEquals(fetched, configFetches());
    }

    @Test
    public void aFailedFetchFallsBackToTheStoredConfigAndWithoutOneStops() throws Exception {
        forget(true);
        start(true);
        // From here on, every fetch fails because nothing is serving.
        service.close();

        // Only the timestamps are zeroed: the fetch is tried, fails, and the stored configs are
        // used, so initialization succeeds and apiUrl stays set.
        forget(false);
        start(true);
        assertTrue(AppHarbr.isInitialized());
        assertFalse(SdkConfigHolder.INSTANCE.getBlockListHolder().optString("apiUrl", "").isEmpty());

        // Now the stored data is gone too, so the failed fetch has nothing to fall back on, and
        // start(false) waits for the SDK to stay uninitialized.
        forget(true);
        start(false);
        assertFalse(AppHarbr.isInitialized());
    }

    @Test
    public void errorsAndSdkCrashesAreReportedToTheService() throws Exception {
        start(true);
        ErrorReporter.reportError(ErrorType.SDK_EXCEPTION, "lost the ad view");

        // The two throwables differ only in their top frame: one is in p.haeg.adnetwork and the
        // other in the game's own package.
        Throwable sdkCrash = new IllegalStateException("sdk crash");
        sdkCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("p.haeg.adnetwork.EventBus", "post", "EventBus.kt", 1)});
        Throwable appCrash = new IllegalStateException("app crash");
        appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.Game", "update", "Game.java", 1)});
        ExceptionHandler handler = new ExceptionHandler(AdQualitySdkManager.INSTANCE.getExceptionListener());
        handler.uncaughtException(Thread.currentThread(), appCrash);
        // The crash from the game's code leaves no "pending_crash" entry in storage.
        assertEquals("", AHStorage.getInstance().getString("pending_crash", ""));
        handler.uncaughtException(Thread.currentThread(), sdkCrash);
        // Sends the crash stored by the previous call; the 500 ms sleep gives the request time to
        // reach the service before received is read.
        CrashReporter.sendPending(null);
        Thread.sleep(500);

        String events = service.received.toString();
        assertTrue(events, events.contains("\"type\":\"sdk_exception\"") && events.contains("lost the ad view"));
        assertTrue(events, events.contains("\"type\":\"sdk_crash\"") && events.contains("sdk crash"));
    }

    @Test
    public void configsWithoutARefreshIntervalAreLoadedOnceNotOverAndOver() throws Exception {
        // The loader counts its load calls and returns SUCCESS at once without suspending, with a
        // refresh interval of 0 and shouldLoad always true.
        AtomicInteger loads = new AtomicInteger();
        ConfigLoader loader = new ConfigLoader() {
            @Override
            public Object load(ConfigCallback callback, Continuation<? super ConfigStatus> continuation) {
                loads.incrementAndGet();
                return ConfigStatus.SUCCESS;
            }

            @Override
            public long refreshInterval() {
                return 0;
            }

            @Override
            public boolean shouldLoad() {
                return true;
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onCallbackInvoked() {
            }

            @Override
            public void clearCallback() {
            }
        };
        // The synchronizer runs for 500 ms and is then cancelled; exactly one load and one status
        // callback show that an interval of 0 does not make it reload in a loop.
        ConfigCoroutineSynchronizerKt.synchronizeConfigCoroutines(Dispatchers.getIO(), Dispatchers.getIO(), status -> told.incrementAndGet(), loader);
        Thread.sleep(500);
        ConfigCoroutineSynchronizerKt.cancelSync();
        assertEquals(1, loads.get());
        assertEquals(1, told.get());
    }

    @Test
    public void aConfigSectionThatIsNotAnObjectGivesTheDefaults() throws Exception {
        // Every section key is present but holds JSON null, and each getter must still return a
        // non-null default.
        JSONObject nulls = new JSONObject("{\"banner\":null,\"native\":null,\"interstitial\":null}");
        assertNotNull(new FacebookBannerConfig(nulls).getDataConfig());
        assertNotNull(new FacebookNativeConfig(nulls).getNetworkDetails());
        assertNotNull(new AdMobInterstitialConfig(nulls).getGenericDetails());
        assertNotNull(new GamBannerConfig(nulls).getTagDetails());
        assertNotNull(new AdMobBannerConfig(nulls).getRawConfig());
        // An empty object has no sections at all, and must still give a repository.
        assertNotNull(new AdMobBannerConfig(new JSONObject()).getRepository());
    }
}
