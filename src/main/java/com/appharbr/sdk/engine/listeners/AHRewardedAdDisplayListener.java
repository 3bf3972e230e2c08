/*
 * Callbacks the SDK makes to the publisher when it displays a rewarded ad: one when the ad shows
 * in a dialog, one when it shows in an activity, each with the ad's network and an optional
 * placement.
 */
package com.appharbr.sdk.engine.listeners;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

/** The publisher's listener for rewarded ads that the SDK displays. */
public interface AHRewardedAdDisplayListener {
    void onRewardedAdDisplayedByDialog(@NonNull Dialog dialog, @NonNull AdSdk adSdk, @Nullable String placementId);

    void onRewardedAdDisplayedByActivity(@NonNull Activity activity, @NonNull AdSdk adSdk, @Nullable String placementId);
}
