package p.haeg.adnetwork;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.storage.AHStorage;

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

/** The SDK started against its local service, for the InMobi, Chartboost and DT Exchange ads the game hands it. */
abstract class MediatedAds {
    static final String BAD = "<html><body><a href=\"https://malware-casino.example/win\">Win</a></body></html>";
    static final String GOOD = "<html><body><a href=\"https://shop.example/shoes\">Shoes</a></body></html>";

    final List<String> heard = new CopyOnWriteArrayList<>();
    final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + Arrays.toString(reasons));
    SdkService service;
    ActivityController<Activity> screen;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        service = new SdkService();
        System.setProperty("sdk.service.url", service.address());
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), () -> heard.add("initialized"));
        settle(() -> heard.remove("initialized"));
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
        // Each test runs in a new application while the SDK, started once, keeps watching the first one's activities.
        ForegroundActivityTracker.INSTANCE.register(AdQualitySdkManager.INSTANCE.getSdkInfo());
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        service.close();
    }

    static void settle(BooleanSupplier condition) throws InterruptedException {
        settle(condition, 300);
    }

    /** Runs the main looper until the condition holds, for rounds of 20 ms at most. */
    static void settle(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the SDK has judged the ad, and a moment more for what follows the verdict. */
    AdStateResult judged(Object ad, AdFormat adFormat) throws InterruptedException {
        settle(() -> resultOf(ad, adFormat) != AdStateResult.UNKNOWN);
        settle(() -> false, 5);
        return resultOf(ad, adFormat);
    }

    AdStateResult resultOf(Object ad, AdFormat adFormat) {
        return AppHarbr.getAdResult(ad, adFormat).getAdStateResult();
    }

    /**
     * The ad's screen stays a moment (longer when the SDK is to close it); the user closes it after watching it unless
     * the SDK closed it.
     */
    void closeUnlessFinished(ActivityController<? extends Activity> screen, boolean blocked) throws InterruptedException {
        settle(() -> screen.get().isFinishing(), blocked ? 300 : 25);
        if (!screen.get().isFinishing()) {
            screen.get().onBackPressed();
        }
        screen.pause().stop().destroy();
        settle(() -> heard.contains("closed"));
    }
}
