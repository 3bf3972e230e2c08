package com.appharbr.sdk.adapter;

/** Why an ad was not verified. */
public enum DirectMediationAdNotVerifyReason {
    AD_NETWORK_NOT_SUPPORTED,
    TIMEOUT,
    AD_VALIDATED_ON_DISPLAY
}
