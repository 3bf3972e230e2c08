package com.appharbr.sdk.configuration.model;

/** How an integrated ad SDK's version stands against what the SDK supports. */
public enum AdapterStatus {
    COMPATIBLE,
    VERSION_MISMATCH,
    NOT_SUPPORTED
}
