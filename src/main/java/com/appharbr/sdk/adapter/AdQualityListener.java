/*
 * Callbacks through which a direct mediation hears the SDK's verdict on each ad. Two methods
 * report incidents with both basic and advanced block reasons, one reports an ad left unverified
 * with its cause, and one reports a verified ad. Each receives the possibly null ad, its format, a
 * tool id and an origin.
 */
package com.appharbr.sdk.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/** A direct mediation's listener for the SDK's verdict on each ad. */
public interface AdQualityListener {
    void onAdIncident(@Nullable Object ad, @NonNull AdFormat adFormat, @Nullable String adId, int toolId, @NonNull String origin, @NonNull String detectorId, @NonNull AdBlockReason[] reasons, @NonNull AdBlockReason[] advancedReasons, long adTs);

    void onAdIncidentOnDisplay(@Nullable Object ad, @NonNull AdFormat adFormat, @Nullable String adId, int toolId, @NonNull String origin, @NonNull String detectorId, @NonNull AdBlockReason[] reasons, @NonNull AdBlockReason[] advancedReasons, long adTs);

    /**
     * The reason is one of three values: AD_NETWORK_NOT_SUPPORTED, TIMEOUT or
     * AD_VALIDATED_ON_DISPLAY.
     */
    void onAdNotVerified(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason, int toolId, @NonNull String origin, long eventTs);

    void onAdVerified(@Nullable Object ad, @NonNull AdFormat adFormat, int toolId, @NonNull String origin, long eventTs);
}
