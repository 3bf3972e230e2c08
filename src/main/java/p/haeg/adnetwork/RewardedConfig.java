/*
 * A Yandex config built from the given JSON with the key "rewarded".
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class RewardedConfig extends YandexAdConfig {
    public RewardedConfig(@Nullable JSONObject configObject) {
        super(configObject, "rewarded");
    }
}
