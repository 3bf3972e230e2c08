package com.appharbr.unity.mediation;

/** The SDK's Unity bridge: the game's scripts hand it the Unity version they run on. */
public final class AHUnityMediators {
    private static volatile String unityVersion;

    private AHUnityMediators() {
    }

    public static void setUnityVersion(String version) {
        unityVersion = version;
    }

    public static String getUnityVersion() {
        return unityVersion;
    }
}
