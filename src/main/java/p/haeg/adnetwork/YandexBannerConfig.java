/*
 * Yandex banner configuration: it passes the SDK JSON to YandexAdConfig with the "banner" key.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class YandexBannerConfig extends YandexAdConfig {

    public YandexBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
