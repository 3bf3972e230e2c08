/*
 * A base for LevelPlay tests that starts the SDK against a local SdkService and then starts
 * IronSource. setUp points the SDK at the service, zeroes stored timestamps left by an earlier
 * test, and runs AppHarbr.initialize with mediation marked integrated only while it runs. Helpers
 * then load an interstitial, show an ad by building its ControllerActivity, and close it. That
 * order is expected: load, then show, then watchAndClose. Game and block callbacks write markers
 * into heard, and settle pumps the main looper until a marker appears.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.appharbr.sdk.storage.AHStorage;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.NetworkInstance;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.sdk.controller.ControllerActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import sdkservice.SdkService;

import static org.robolectric.Shadows.shadowOf;

/** The SDK started against its local service; the game's LevelPlay ads come from the IronSource stand-in. */
abstract class LevelPlayAds {
    /**
     * The tests expect BAD to be blocked with reason BLOCK_LIST and GOOD to be verified; the two
     * differ only in their link.
     */
    static final String BAD = "<html><body><a href=\"https://malware-casino.example/win\">Win</a></body></html>";
    static final String GOOD = "<html><body><a href=\"https://shop.example/shoes\">Shoes</a></body></html>";

    /**
     * Callbacks can add entries from any thread while the test thread streams over the list,
     * without a ConcurrentModificationException.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Writes lines such as "blocked INTERSTITIAL [BLOCK_LIST]", with Arrays.toString formatting
     * the reasons.
     */
    final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + Arrays.toString(reasons));
    /**
     * Ad screens still open; tearDown destroys any that a failed test left behind.
     */
    final List<ActivityController<ControllerActivity>> screens = new ArrayList<>();
    SdkService service;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = new SdkService();
        // The service address is set before initialize, so it is in place when the SDK starts.
        System.setProperty("sdk.service.url", service.address());
        // Runs only if an earlier test in this JVM already initialized the SDK; each listed
        // config's "_ts" entry is zeroed so that timestamps stored by that test do not carry over.
        if (AppHarbr.getContext() != null) {
            for (String config : new String[]{"ge_bl", "ge_sdk_c", "ge_sdk_w"}) {
                AHStorage.getInstance().putLong(config + "_ts", 0);
            }
        }
        // Mediation is marked integrated only while initialize runs and is set back to false
        // before IronSource starts.
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(true);
        AppHarbr.initialize(activity, new AHSdkConfiguration.Builder("test-key").build(), () -> heard.add("initialized"));
        // remove returns true only once the init callback has added "initialized", so the wait
        // ends there and the marker does not stay in heard.
        settle(() -> heard.remove("initialized"));
        AdQualitySdkManager.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
        IronSource.init(activity, "test-app-key");
    }

    @After
    public void tearDown() {
        // Destroys screens that a test left open, and then the service is shut down.
        screens.forEach(screen -> screen.pause().stop().destroy());
        service.close();
    }

    /**
     * Up to 300 rounds of idling the main looper and sleeping 20 ms, about 6 s plus idle time; if
     * the condition never holds it returns without failing, and the caller's assertion reports the
     * problem.
     */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs any tasks posted by the change that satisfied the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AdStateResult resultOf(Object ad, AdFormat adFormat) {
        return AppHarbr.getAdResult(ad, adFormat).getAdStateResult();
    }

    /** The game hands a LevelPlay interstitial to the SDK and loads it among these network instances. */
    IronsourceInterstitialAd loadInterstitial(NetworkInstance... instances) throws Exception {
        // The network instances are set before the load, so the load picks among them.
        IronSource.setNetworkInstances(IronSource.AD_UNIT.INTERSTITIAL, instances);
        IronsourceInterstitialAd holder = new IronsourceInterstitialAd("interstitial-placement");
        LevelPlayInterstitialListener game = new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                heard.add("ready");
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                heard.add("failed");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                heard.add("opened " + adInfo.getAdNetwork());
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                heard.add("show failed");
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                heard.add("closed");
            }
        };
        // IronSource gets the listener that watchAd returns, which wraps the game's listener; the
        // cast is needed because watchAd returns Object.
        IronSource.setLevelPlayInterstitialListener((LevelPlayInterstitialListener) AppHarbr.watchAd(AdSdk.IRONSOURCE,
                AdFormat.INTERSTITIAL, holder, game, ahListener));
        IronSource.loadInterstitial();
        // Waits only for "ready" and consumes it; an interstitial's verdict can still be UNKNOWN
        // at this point.
        settle(() -> heard.remove("ready"));
        return holder;
    }

    /** The game shows the ad; ControllerActivity comes to the front. */
    ActivityController<ControllerActivity> show(Runnable show) throws InterruptedException {
        show.run();
        // Robolectric does not start activities from intents, so the screen is built by hand, and
        // it is tracked so tearDown can destroy it.
        ActivityController<ControllerActivity> screen = Robolectric.buildActivity(ControllerActivity.class).setup();
        screens.add(screen);
        settle(() -> heard.stream().anyMatch(h -> h.startsWith("opened")));
        return screen;
    }

    /** The user closes the ad after watching it. */
    void watchAndClose(ActivityController<ControllerActivity> screen) throws InterruptedException {
        // Back press, then pause, stop and destroy, as when a user leaves; the screen is untracked
        // first, so tearDown does not destroy it twice.
        screen.get().onBackPressed();
        screens.remove(screen);
        screen.pause().stop().destroy();
        settle(() -> heard.contains("closed"));
    }
}
