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
    Activity activity;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        System.setProperty("sdk.service.url", service.address());
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), () -> heard.add("initialized"));
        settle(() -> heard.remove("initialized"));
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
    }

    @After
    public void tearDown() {
        service.close();
    }

    static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    AdStateResult resultOf(Object ad, AdFormat adFormat) {
        return AppHarbr.getAdResult(ad, adFormat).getAdStateResult();
    }

    /** The ad's screen stays a moment; the user closes it after watching it unless the SDK closed it. */
    void closeUnlessFinished(ActivityController<? extends Activity> screen) throws InterruptedException {
        settle(() -> screen.get().isFinishing());
        if (!screen.get().isFinishing()) {
            screen.get().onBackPressed();
        }
        screen.pause().stop().destroy();
        settle(() -> heard.contains("closed"));
    }
}
