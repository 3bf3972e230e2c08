package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The analytics connector's example: gets the connector, logs events and sets user properties for an allowed and
 * a refused origin, registers listeners for "fiam" and "clx", and prints what passed and what the listeners heard.
 * Run it with: mvn -q test -Dtest=AnalyticsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    @Test
    public void example() {
        Context context = RuntimeEnvironment.getApplication();
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(new FirebaseApp(true, true), context, new Subscriber());
        AppMeasurementSdk measurement = ((AnalyticsConnectorImpl) connector).appMeasurement;

        System.out.println("fiam listener: " + connector.registerListener("fiam",
                (id, extras) -> System.out.println("fiam listener heard " + id + " " + extras)));
        System.out.println("clx listener: " + connector.registerListener("clx",
                (id, extras) -> System.out.println("clx listener heard " + id + " " + extras)));
        System.out.println("second fiam listener: " + connector.registerListener("fiam", (id, extras) -> { }));

        Bundle params = new Bundle();
        params.putString("campaign", "spring");
        connector.logEvent("fiam", "_cmp", params);
        connector.logEvent("clx", "level_up", new Bundle());
        connector.logEvent("app", "level_up", new Bundle());
        connector.logEvent("clx", "_cmp", new Bundle());
        connector.setUserProperty("fcm", "_ln", "campaign-1");
        connector.setUserProperty("am", "tier", "gold");

        System.out.println("measurement events: " + measurement.events);
        System.out.println("measurement user properties: " + measurement.userProperties);
    }
}
