// Stand-in for Facebook's app-events logger (a sign-in/ad service's SDK, not rebuilt): logged events wait
// until flush, which hands them to the flushed list in place of Facebook's server.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    public static final List<String> flushed = new CopyOnWriteArrayList<>();
    private final List<String> pending = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        pending.add(eventName);
    }

    public void flush() {
        flushed.addAll(pending);
        pending.clear();
    }
}
