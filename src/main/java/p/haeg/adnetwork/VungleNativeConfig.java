/*
 * Reads the "native" section of a possibly null Vungle config through AdWebViewConfigHolder.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class VungleNativeConfig extends AdWebViewConfigHolder {

    public VungleNativeConfig(@Nullable JSONObject data) {
        super(data, "native");
    }

}
