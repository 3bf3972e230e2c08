/*
 * Exercises the static AldatroJava bridge against fakes. Events are posted as JSON arrays to a
 * local EventReceiver, consent and review flows use static fakes whose error fields tearDown
 * resets, and Unity messages are read from UnityPlayer.sentMessages. setUp creates the activity
 * first, so each call below runs with it started.
 */
package com.Aldatro;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AldatroJavaTest {
    /**
     * Params with batch_mode true; batched events are held back until a send happens.
     */
    private static final String BATCHED = "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":true}";
    private Activity activity;
    private EventReceiver receiver;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AldatroActivity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        receiver = new EventReceiver();
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
        UserMessagingPlatform.updateError = null;
        ReviewManagerFactory.requestError = null;
        ReviewManagerFactory.launchedFlows = 0;
    }

    /**
     * The request text is method, path and header, then " body: " and the JSON; skipping the 7
     * characters of that marker leaves only the array.
     */
    private static JSONArray body(String request) throws Exception {
        return new JSONArray(request.substring(request.indexOf(" body: ") + 7));
    }

    @Test
    public void appStartIsPostedWithTokenToGamesEndpoint() throws Exception {
        AldatroJava.Init("token-1", "game-7");
        AldatroJava.SendEvent("app_start", "{\"bundle_id\":\"com.Aldatro\",\"batch_mode\":false}", "[60]");

        String request = receiver.next(5000);
        // Init's second argument becomes the path segment after /events/, its first the Bearer
        // token, and bundle_id from the params becomes the query.
        assertTrue(request, request.startsWith("POST /events/game-7?bundle_id=com.Aldatro Authorization: Bearer token-1 "));
        JSONArray events = body(request);
        assertEquals(1, events.length());
        assertEquals("app_start", events.getJSONObject(0).getString("event"));
        assertEquals(AldatroJava.getSessionId(), events.getJSONObject(0).getString("sid"));
        // The third SendEvent argument, a JSON array string, arrives as the event's "fps" array.
        assertEquals(60, events.getJSONObject(0).getJSONArray("fps").getInt(0));
    }

    @Test
    public void batchedEventsWaitForTheSendDelayOrAppStart() throws Exception {
        AldatroJava.Init("token", "game");
        AldatroJava.SendEvent("level_start", BATCHED, null);
        // A 300 ms wait with no request shows the batched event was held.
        assertNull(receiver.next(300));
        // app_start flushes the batch at once, with the held event first.
        AldatroJava.SendEvent("app_start", BATCHED, null);
        JSONArray first = body(receiver.next(5000));
        assertEquals("level_start", first.getJSONObject(0).getString("event"));
        assertEquals("app_start", first.getJSONObject(1).getString("event"));

        AldatroJava.SendEvent("level_end", BATCHED, null);
        assertNull(receiver.next(300));
        // Over a second passes before the next event, so it flushes level_end along with itself.
        Thread.sleep(1100);
        AldatroJava.SendEvent("level_start", BATCHED, null);
        JSONArray second = body(receiver.next(5000));
        assertEquals(2, second.length());
        // Traced: level_start 1, app_start 2, level_end 3, this level_start 4, so the sequence
        // continues across batches rather than restarting.
        assertEquals(4, second.getJSONObject(1).getInt("event_seq"));
    }

    @Test
    public void paramsWithoutBundleIdSendNothing() throws Exception {
        AldatroJava.Init("token", "game");
        AldatroJava.SendEvent("app_start", "{\"batch_mode\":false}", null);
        // Without bundle_id no request arrives within 500 ms.
        assertNull(receiver.next(500));
    }

    @Test
    public void consentAlwaysAnswersUnityDone() {
        AldatroJava.ShowGoogleCMPPopup();
        // The second call runs with the fake's update failing, yet a message is still sent and it
        // is Done, as after the first call.
        UserMessagingPlatform.updateError = new FormError(2, "offline");
        AldatroJava.ShowGoogleCMPPopup();
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertEquals("[Aldatro].GooleCMPCallback(Done)", UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void installStoreIsTheInstallingPackage() {
        // Both the installing and the initiating package are set to the store package.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
        assertEquals("com.android.vending", AldatroJava.getInstallStore());
    }

    @Test
    public void ratePopupLaunchesReviewFlowOnlyWhenTheStoreGivesATicket() {
        AldatroJava.showRatePopup();
        assertEquals(1, ReviewManagerFactory.launchedFlows);
        assertEquals("Did show review popup.", ShadowLog.getLogsForTag("Log").get(0).msg);
        // With the review request failing, the flow count stays at one.
        ReviewManagerFactory.requestError = new IllegalStateException("no store");
        AldatroJava.showRatePopup();
        assertEquals(1, ReviewManagerFactory.launchedFlows);
    }

    @Test
    public void facebookPingIsLoggedAndFlushed() {
        AppEventsLogger.flushed.clear();
        AldatroJava.initializeFB();
        // The fake's flushed list holding only "ping" shows the event was logged and then flushed.
        assertEquals("[ping]", AppEventsLogger.flushed.toString());
    }
}
