package com.appharbr.sdk.configuration.model.adnetworks;

/** Gson timing of a dynamic poller: first delay, overall timeout and the step at which the delay doubles. */
public class RefDynamicPollerConfigAdNetworksDetails {

    private long initialDelayMS = 100;
    private long timeoutMS = 5000;
    private int delayMultiplayer = 3;

    public long getInitialDelayMS() {
        return initialDelayMS;
    }

    public long getTimeoutMS() {
        return timeoutMS;
    }

    public int getDelayMultiplayer() {
        // DynamicPoller divides by this value, so it is never 0.
        return delayMultiplayer > 0 ? delayMultiplayer : 1;
    }

    // Destructuring in Kotlin: (initialDelayMS, timeoutMS, delayMultiplayer).
    public long component1() {
        return getInitialDelayMS();
    }

    public long component2() {
        return getTimeoutMS();
    }

    public int component3() {
        return getDelayMultiplayer();
    }
}
