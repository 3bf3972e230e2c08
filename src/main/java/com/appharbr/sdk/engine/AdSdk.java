/*
 * Enumerates the known ad SDKs, each with a numeric id and a display name, plus lookups for its
 * name in several spellings.
 */
package com.appharbr.sdk.engine;

import java.util.Locale;

/** The ad SDKs the SDK knows, in the order its reports list them. */
public enum AdSdk {
    /**
     * NONE is what RefAdapterConfigDetails.getAdSdkByAdapterName answers when no adapter key
     * matches the class name.
     */
    NONE(0, "None"),
    ADCOLONY(1, "AdColony"),
    ADMOB(2, "AdMob"),
    ADMOST(3, "AdMost"),
    AMAZON(4, "Amazon"),
    APPLOVIN(5, "AppLovin"),
    APPODEAL(6, "Appodeal"),
    AUTOMATTIC(7, "Automattic"),
    BID_MACHINE(8, "BidMachine"),
    BIGO_ADS(9, "BigoAds"),
    CHARTBOOST(10, "Chartboost"),
    CUSTOM(11, "Custom"),
    FACEBOOK(12, "Facebook"),
    FYBER(13, "Fyber"),
    GAM(14, "GAM"),
    GRAVITE(15, "Gravite"),
    INMOBI(16, "InMobi"),
    IRONSOURCE(17, "IronSource"),
    MAX(18, "Max"),
    MESON(19, "Meson"),
    MINTEGRAL(20, "Mintegral"),
    MOLOCO(21, "Moloco"),
    MYTARGET(22, "MyTarget"),
    NIMBUS(23, "Nimbus"),
    PANGLE(24, "Pangle"),
    PREBID(25, "Prebid"),
    UNITY(26, "Unity"),
    VUNGLE(27, "Vungle"),
    XMEDIATOR(28, "XMediator"),
    YANDEX(29, "Yandex");

    /**
     * Ids run 0 to 29 in declaration order, so each id equals its constant's ordinal.
     */
    private final int id;
    private final String displayName;

    AdSdk(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives the constant name, such as BID_MACHINE, not the display name "BidMachine".
     */
    public String getName() {
        return name();
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Locale.US keeps the result the same on every device; RefBaseConfigAdNetworksDetails builds
     * "m_md" keys such as "admob_rewarded" from it.
     */
    public String getLowerCaseName() {
        return name().toLowerCase(Locale.US);
    }
}
