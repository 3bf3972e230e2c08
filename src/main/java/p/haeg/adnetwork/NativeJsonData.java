package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class NativeJsonData extends AdConfigHolder2 {

    public NativeJsonData(@Nullable JSONObject data) {
        // "native" selects this format's section of the JSON; data may be null.
        super(data, "native");
    }

}
