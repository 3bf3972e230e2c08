package com.appharbr.sdk.engine;

import android.content.Context;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

import p.haeg.adnetwork.AdQualitySdkManager;
import p.haeg.adnetwork.AppSettings;

/** The SDK's public entry: the app starts it with its configuration and asks it about its ads. */
public final class AppHarbr {
    private static volatile Context context;

    private AppHarbr() {
    }

    /** Starts the SDK: it loads its configs from its service and tells the listener once it runs. */
    public static void initialize(Context appContext, AHSdkConfiguration configuration,
            OnAppHarbrInitializationCompleteListener listener) {
        context = appContext.getApplicationContext();
        com.appharbr.sdk.configuration.a_2.a.a(configuration);
        AppSettings.INSTANCE.setAppKey(configuration.getApiKey());
        AdQualitySdkManager.INSTANCE.setConfiguration(configuration);
        AdQualitySdkManager.INSTANCE.initialize(System.currentTimeMillis(), listener);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return AdQualitySdkManager.INSTANCE.getInitializedFlag().get();
    }

    /** The direct-mediation manager, when a publisher's mediation integrates the SDK; else null. */
    public static AdQualityAdapterManager useAsDirectMediation() {
        return AdQualitySdkManager.INSTANCE.getIntegratedAdQualityManager();
    }
}
