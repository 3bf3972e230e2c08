package com.appharbr.sdk.engine;

/** Why the SDK blocked an ad. */
public enum AdBlockReason {
    /** The creative matched an entry of the block list. */
    BLOCK_LIST,
    /** The fullscreen ad stayed open past its time limit and was closed. */
    APP_EXPERIENCE_FORCE_CLOSE_AD;

    /** The number the SDK's records and reports keep for the reason. */
    public int getId() {
        return ordinal() + 1;
    }
}
