package p.haeg.adnetwork;

/** The kind of ad object the creative data was read from; reports send its id. */
public enum AdDataSource {
    INTERSTITIAL_AD_JSON(1),
    INTERSTITIAL_AD_JSON_2(2),
    INTERSTITIAL_VAST(3),
    REWARDED_AD_JSON(4),
    REWARDED_AD_JSON_2(5),
    REWARDED_AD_HTML(6),
    REWARDED_AD_MRAID(7),
    REWARDED_AD_VAST(8),
    REWARDED_INTERSTITIAL_AD_HTML(9),
    NATIVE_AD(10),
    NATIVE_VAST(11),
    NATIVE_BANNER_AD(12),
    NATIVE_CUSTOM_TEMPLATE_AD(13),
    NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO(14),
    UNIFIED_NATIVE_AD(15),
    UNIFIED_NATIVE_AD_WITH_VIDEO(16);

    private final int id;

    AdDataSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
