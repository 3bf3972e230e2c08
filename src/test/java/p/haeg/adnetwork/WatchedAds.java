/*
 * Base class for the ad tests: it starts a local SdkService and points the SDK at it through a
 * system property. It makes stored configs due again if an earlier test already initialized the
 * SDK, then initializes AppHarbr and waits for its callback. It gives subclasses settle for
 * polling, resultOf for verdicts, reported for the service's received posts, showAndClose for the
 * screen flow, and the shared heard log that game callbacks and the AHListener write to.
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
import com.google.android.gms.ads.FullScreenContentCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import sdkservice.SdkService;

import static org.robolectric.Shadows.shadowOf;

/** The SDK started against its local service, with its stored configs due again, for the ads the game hands it. */
abstract class WatchedAds {
    /**
     * Subclasses compare creatives to these constants by reference.
     */
    static final String BAD = "<html><body><a href=\"https://malware-casino.example/win\">Win</a></body></html>";
    static final String GOOD = "<html><body><a href=\"https://shop.example/shoes\">Shoes</a></body></html>";

    /**
     * A copy-on-write list lets callbacks add entries from any thread while the test thread reads
     * it.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * A block with one reason gives a line such as "blocked REWARDED [BLOCK_LIST]".
     */
    final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + Arrays.toString(reasons));
    SdkService service;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        System.setProperty("sdk.service.url", service.address());
        // A non-null context means the SDK already ran in this JVM. Zeroing each config's "_ts"
        // value makes it due for fetching again.
        if (AppHarbr.getContext() != null) {
            for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
                AHStorage.getInstance().putLong(config + "_ts", 0);
            }
        }
        // The flag is true only while initialization runs, and it is false again before any test
        // watches an ad.
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), () -> heard.add("initialized"));
        // remove returns true only once "initialized" is present, so the wait ends on the callback
        // and also keeps it out of heard.
        settle(() -> heard.remove("initialized"));
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    @After
    public void tearDown() {
        service.close();
    }

    /**
     * Polls at most 200 times, idling the main looper and sleeping 20 ms each time, so the wait is
     * about 4 s plus the work done. It never throws on timeout, and a final idle runs even when
     * the condition already held.
     */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    AdStateResult resultOf(Object ad, AdFormat adFormat) {
        return AppHarbr.getAdResult(ad, adFormat).getAdStateResult();
    }

    /** Whether the service got a verdict for the unit that names the network (by its id) as the one that served it. */
    boolean reported(AdSdk network, String unit, String verdict) {
        // A matching record is a report post whose body has "man": followed by the network's id
        // and a comma (for example an id of 7 must appear as "man":7, not as 70), plus the unit
        // and the verdict in escaped quotes inside an embedded JSON string.
        return service.received.stream().anyMatch(r -> r.startsWith("POST /api/report") && r.contains("\"man\":" + network.getId() + ",")
                && r.contains(unit) && r.contains("\\\"verdict\\\":\\\"" + verdict + "\\\""));
    }

    /** The game shows the ad, whose network opens its activity; the user closes it after watching, unless the SDK did. */
    <A extends Activity> boolean showAndClose(Runnable show, Class<A> adActivity) throws InterruptedException {
        show.run();
        ActivityController<A> screen = Robolectric.buildActivity(adActivity).setup();
        // When the SDK leaves the screen open, this wait runs its full course of about 4 s.
        settle(() -> screen.get().isFinishing());
        boolean closedBySdk = screen.get().isFinishing();
        if (!closedBySdk) {
            // Simulates the user closing an ad the SDK let through.
            screen.get().onBackPressed();
        }
        screen.pause().stop().destroy();
        // Waits for the game's "dismissed" callback, which the closing screen triggers.
        settle(() -> heard.contains("dismissed"));
        return closedBySdk;
    }

    /**
     * A new callback on each call that records "shown" and "dismissed" in heard for the order
     * checks.
     */
    FullScreenContentCallback gameCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                heard.add("shown");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                heard.add("dismissed");
            }
        };
    }
}
