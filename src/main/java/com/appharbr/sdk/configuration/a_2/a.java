package com.appharbr.sdk.configuration.a_2;

import com.appharbr.sdk.configuration.AHSdkConfiguration;

/** Holds the configuration the publisher started the SDK with, until the SDK loads it. */
public final class a {
    private static volatile AHSdkConfiguration configuration;

    private a() {
    }

    public static AHSdkConfiguration a() {
        return configuration;
    }

    public static void a(AHSdkConfiguration value) {
        configuration = value;
    }
}
