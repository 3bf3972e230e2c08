package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/** The publisher's listener for the ads that the SDK watches. */
public interface AHListener {
    void onAdBlocked(@Nullable Object ad, @Nullable String unitId, @NonNull AdFormat adFormat, @NonNull AdBlockReason[] reasons);
}
