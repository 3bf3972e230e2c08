// Stand-in for the Google Mobile Ads class RewardedAdLoadCallback (the ad service is not rebuilt).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
