package com.appharbr.sdk.engine.listeners;

/** Told once when the SDK has loaded its configuration and started. */
public interface OnAppHarbrInitializationCompleteListener {
    void onSuccess();
}
