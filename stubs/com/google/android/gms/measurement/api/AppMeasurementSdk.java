// Replacement for the Analytics measurement's API: it keeps the events and user properties it is given
// (none while data collection is off) and tells each event listener of every event it keeps.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMeasurementSdk {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Map<String, Object> userProperties = new ConcurrentHashMap<>();
    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean dataCollectionEnabled;

    public AppMeasurementSdk(boolean dataCollectionEnabled) {
        this.dataCollectionEnabled = dataCollectionEnabled;
    }

    public void logEvent(String origin, String name, Bundle params) {
        if (!dataCollectionEnabled) {
            return;
        }
        events.add(origin + ":" + name + params);
        for (OnEventListener listener : listeners) {
            listener.onEvent(origin, name, params);
        }
    }

    public void setUserProperty(String origin, String name, Object value) {
        if (dataCollectionEnabled) {
            userProperties.put(name, value);
        }
    }

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        listeners.add(listener);
    }

    /** Data collection on or off. */
    public void zza(boolean enabled) {
        dataCollectionEnabled = enabled;
    }

    public boolean isDataCollectionEnabled() {
        return dataCollectionEnabled;
    }

    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params);
    }
}
