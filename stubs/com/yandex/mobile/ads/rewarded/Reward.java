// Stand-in for the Yandex Mobile Ads SDK's reward (an ad service, not rebuilt).
package com.yandex.mobile.ads.rewarded;

public class Reward {
    public int getAmount() {
        return 1;
    }

    public String getType() {
        return "coins";
    }
}
