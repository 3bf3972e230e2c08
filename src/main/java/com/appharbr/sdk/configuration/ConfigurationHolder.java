package com.appharbr.sdk.configuration;

/** Holds the configuration the publisher started the SDK with, until the SDK loads it. */
public final class ConfigurationHolder {
    private static volatile AHSdkConfiguration configuration;

    private ConfigurationHolder() {
    }

    public static AHSdkConfiguration get() {
        return configuration;
    }

    public static void set(AHSdkConfiguration value) {
        configuration = value;
    }
}
