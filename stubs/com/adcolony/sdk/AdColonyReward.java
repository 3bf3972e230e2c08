// Stand-in for the AdColony SDK's reward (an ad service, not rebuilt): what a watched rewarded zone pays.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    public String getRewardName() {
        return "coins";
    }

    public int getRewardAmount() {
        return 1;
    }

    public boolean success() {
        return true;
    }
}
