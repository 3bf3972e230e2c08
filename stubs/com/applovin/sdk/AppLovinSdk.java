// Stand-in for the AppLovin SDK's entry class (the ad service is not rebuilt): its version and shared instance.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static final String VERSION = "13.0.1";

    private static AppLovinSdk instance;

    private final Context context;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }
}
