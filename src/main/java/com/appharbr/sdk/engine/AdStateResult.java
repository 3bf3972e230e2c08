package com.appharbr.sdk.engine;

/** Where the SDK's check of one ad stands. */
public enum AdStateResult {
    UNKNOWN,
    VERIFIED,
    BLOCKED,
    REPORTED
}
