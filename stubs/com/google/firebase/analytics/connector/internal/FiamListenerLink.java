// Replacement for the connector's in-app-messaging listener link: the listener hears each event that the
// "fiam" origin logs, as id 1 with the event's name under "events" and its parameters.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import analytics.AnalyticsConnectorListener;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class FiamListenerLink {
    public FiamListenerLink(AppMeasurementSdk appMeasurement, AnalyticsConnectorListener listener) {
        appMeasurement.registerOnMeasurementEventListener((origin, name, params) -> {
            if ("fiam".equals(origin)) {
                Bundle extras = new Bundle(params);
                extras.putString("events", name);
                listener.onMessageTriggered(1, extras);
            }
        });
    }
}
