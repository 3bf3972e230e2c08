// Replacement for the connector's crash-reporting and in-app-measurement listener link: the listener hears
// each event that the "crash" or "clx" origin logs, as id 2 with the event's name under "events".
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import analytics.AnalyticsConnectorListener;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class ClxListenerLink {
    public ClxListenerLink(AppMeasurementSdk appMeasurement, AnalyticsConnectorListener listener) {
        appMeasurement.registerOnMeasurementEventListener((origin, name, params) -> {
            if ("crash".equals(origin) || "clx".equals(origin)) {
                Bundle extras = new Bundle(params);
                extras.putString("events", name);
                listener.onMessageTriggered(2, extras);
            }
        });
    }
}
