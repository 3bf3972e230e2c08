// Stand-in for the Google Mobile Ads interface RewardItem (the ad service is not rebuilt).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();

    /** The reward every stand-in rewarded ad gives: 10 coins. */
    static RewardItem coins() {
        return new RewardItem() {
            @Override
            public int getAmount() {
                return 10;
            }

            @Override
            public String getType() {
                return "coins";
            }
        };
    }
}
