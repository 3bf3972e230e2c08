/*
 * Yandex banner configuration: it passes the SDK JSON to AdUnitConfig with the "banner" key.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class YandexBannerConfig extends AdUnitConfig {

    public YandexBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
