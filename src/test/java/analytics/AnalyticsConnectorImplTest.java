/*
 * Checks how the analytics connector filters events and user properties by origin, name and
 * parameter before they reach a fake measurement SDK, and how it routes logged events to
 * registered listeners. Each test uses the connector from getInstance and reads its appMeasurement
 * field directly. setUp first empties the fake's recorded events and user properties and the
 * connector's listener map, so no test sees another's state.
 */
package analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import com.google.firebase.FirebaseApp;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.events.Event;
import com.google.firebase.events.Subscriber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
    /**
     * Static, so every setUp passes the same subscriber, and an event published on it reaches the
     * connector built in setUp.
     */
    private static final Subscriber subscriber = new Subscriber();
    private AnalyticsConnector connector;
    private AppMeasurementSdk measurement;

    @Before
    public void setUp() {
        connector = AnalyticsConnectorImpl.getInstance(new FirebaseApp(true, true), RuntimeEnvironment.getApplication(), subscriber);
        measurement = ((AnalyticsConnectorImpl) connector).appMeasurement;
        ((AnalyticsConnectorImpl) connector).listeners.clear();
        measurement.events.clear();
        measurement.userProperties.clear();
        // Called with true before each test; the data-collection test expects a later
        // DataCollectionDefaultChange(false) to leave collection disabled.
        measurement.zza(true);
    }

    @Test
    public void allowedEventReachesMeasurementAndTheOriginsListener() {
        List<String> heard = new ArrayList<>();
        // The listener joins the id with the "events" and "_o" extras, so one string shows all
        // three values it was given.
        assertNotNull(connector.registerListener("crash", (id, extras) -> heard.add(id + extras.getString("events") + extras.getString("_o"))));
        Bundle params = new Bundle();
        params.putLong("count", 3);
        connector.logEvent("crash", "app_exception", params);
        connector.setUserProperty("crash", "tier", "gold");

        assertEquals(1, measurement.events.size());
        assertTrue(measurement.events.get(0), measurement.events.get(0).startsWith("crash:app_exception"));
        assertEquals("gold", measurement.userProperties.get("tier"));
        // Traced: id 2, "events" = "app_exception" and "_o" = "crash" give "2app_exceptioncrash";
        // the user property call adds no listener entry, so the list has one item.
        assertEquals(List.of("2app_exceptioncrash"), heard);
    }

    @Test
    public void refusedOriginsNamesAndParametersAreStopped() {
        // Each call below is expected to be dropped: the "app" origin, a refused name, a name
        // starting with a digit, a bundle carrying its own "_o", "_cmp" from "clx", and user
        // properties from "am", with a reserved name, and with an overlong name.
        connector.logEvent("app", "level_up", new Bundle());
        connector.logEvent("fcm", "firebase_campaign", new Bundle());
        connector.logEvent("fcm", "3levels", new Bundle());
        Bundle origin = new Bundle();
        origin.putString("_o", "fiam");
        connector.logEvent("fcm", "level_up", origin);
        connector.logEvent("clx", "_cmp", new Bundle());
        connector.setUserProperty("am", "tier", "gold");
        connector.setUserProperty("clx", "_ln", "campaign");
        connector.setUserProperty("clx", "a_user_property_name_too_long", "x");

        assertTrue(measurement.events.toString(), measurement.events.isEmpty());
        assertTrue(measurement.userProperties.isEmpty());
        // The same "_cmp" name passes from "fdl", so the refusal depends on the origin as well as
        // the name.
        connector.logEvent("fdl", "_cmp", new Bundle());
        assertEquals(1, measurement.events.size());
    }

    @Test
    public void oneListenerAnOriginAndOnlyForOriginsWithAListenerType() {
        List<String> heard = new ArrayList<>();
        assertNotNull(connector.registerListener("fiam", (id, extras) -> heard.add("first")));
        // A second listener for an origin already taken gets null rather than replacing the first.
        assertNull(connector.registerListener("fiam", (id, extras) -> heard.add("second")));
        // "fcm" and "app" also get null, so only some origins can register at all.
        assertNull(connector.registerListener("fcm", (id, extras) -> heard.add("fcm")));
        assertNull(connector.registerListener("app", (id, extras) -> heard.add("app")));

        connector.logEvent("fiam", "impression", new Bundle());
        connector.logEvent("fcm", "impression", new Bundle());
        // Only the "fiam" listener hears its own origin's event; the "fcm" event calls nothing.
        assertEquals(List.of("first"), heard);
    }

    @Test
    public void dataCollectionChangeReachesTheMeasurement() {
        // Published on the shared subscriber the connector was built with.
        subscriber.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(false)));
        connector.logEvent("fcm", "level_up", new Bundle());
        assertFalse(measurement.isDataCollectionEnabled());
        // With collection disabled, an "fcm" event with an allowed name and empty bundle still
        // records nothing.
        assertTrue(measurement.events.isEmpty());
    }
}
