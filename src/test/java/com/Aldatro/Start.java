package com.Aldatro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import com.facebook.appevents.AppEventsLogger;
import com.platinmods.Injection;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's launcher activity under Robolectric, then plays the part of the game's
 * Unity scripts, calling AldatroJava as they do and printing what each call gives back.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setInstallSourceInfo(context.getPackageName(), "com.android.vending", "com.android.vending");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        say("launcher activity", activity.getClass().getName());
        say("mod-menu injector started with", Injection.startedWith);
        say("toast", ShadowToast.getTextOfLatestToast());
        say("content view", activity.findViewById(android.R.id.content) == null ? null
                : ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass().getName());
        say("getApplicationStartTimestamp", AldatroActivity.getApplicationStartTimestamp());

        try (EventReceiver receiver = new EventReceiver()) {
            AldatroJava.Init("demo-token", "game-42");
            say("getSessionId", AldatroJava.getSessionId());
            AldatroJava.SendEvent("app_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true}", "[60]");
            say("receiver got", receiver.next(5000));
            AldatroJava.SendEvent("level_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":1}", "[58,60]");
            AldatroJava.SendEvent("level_end", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":1}", "");
            say("receiver got (batched, within the send delay)", receiver.next(300));
            Thread.sleep(1100);
            AldatroJava.SendEvent("level_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true,\"level\":2}", null);
            say("receiver got (after the send delay)", receiver.next(5000));
        }
        say("IDFA", AldatroJava.IDFA);

        AldatroJava.ShowGoogleCMPPopup();
        say("Unity was sent", UnityPlayer.sentMessages);
        say("getInstallStore", AldatroJava.getInstallStore());
        AldatroJava.showRatePopup();
        say("review flows launched", com.google.android.play.core.review.ReviewManagerFactory.launchedFlows);
        AldatroJava.initializeFB();
        say("Facebook events flushed", AppEventsLogger.flushed);
    }

    private static void say(String what, Object value) {
        Log.i("Start", what + ": " + value);
    }
}
