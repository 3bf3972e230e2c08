package com.appharbr.sdk.adapter;

/** Whether the mediation should wait for the SDK's verdict before showing an ad. */
public enum VerificationStatus {
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING
}
